package com.belvonor.cg.android.core.message.pojo;

/**
 * Unread count of one app on the remote phone, for the local badge.
 */
public class ShowUnreadMessageObj {
    int UnreadMsgNum;
    String PackageName;

    public int getUnreadMsgNum() {
        return UnreadMsgNum;
    }

    public String getPackageName() {
        return PackageName;
    }
}
