package com.belvonor.cg.android.core.message.pojo;

/**
 * Unread notifications in the remote phone's status bar.
 */
public class StateBarUnreadMsgNumObj {
    public int UnreadMsgNum;
}
