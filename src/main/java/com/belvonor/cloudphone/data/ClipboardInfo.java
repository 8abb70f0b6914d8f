package com.belvonor.cloudphone.data;

/**
 * One clipboard entry. The field names are the JSON keys that PreferenceUtil.getCutString reads.
 */
public class ClipboardInfo {
    private String content;
    private boolean isLock;
    private double time;

    public ClipboardInfo(String content, boolean isLock, double time) {
        this.content = content;
        this.isLock = isLock;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }
}
