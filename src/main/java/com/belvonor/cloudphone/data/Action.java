package com.belvonor.cloudphone.data;

/**
 * What the app reports to my_phones/{id}/action; sent as {"action": "connect"} and so on.
 */
public class Action {
    public static final Action CONNECT = new Action("connect");
    public static final Action HEARTBEAT = new Action("heartbeat");
    public static final Action DISCONNECT = new Action("disconnect");

    private final String action;

    private Action(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
