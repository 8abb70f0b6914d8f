package com.belvonor.cloudphone.data;

/**
 * This device's push token, sent to notification_push/machine_token.
 */
public class MachineInfo {
    private String machine_token;

    public MachineInfo(String machineToken) {
        this.machine_token = machineToken;
    }
}
