package com.belvonor.cg.android.core.message.pojo;

import com.google.gson.annotations.SerializedName;

public class PushTokenObj {
    /**
     * JSON keys are the annotated names. The lower-case field names never appear in the JSON.
     */
    @SerializedName("PushToken")
    String pushToken;
    @SerializedName("ClientDevice")
    String clientDevice;

    public PushTokenObj(String pushToken, String clientDevice) {
        this.pushToken = pushToken;
        this.clientDevice = clientDevice;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getClientDevice() {
        return clientDevice;
    }

    public void setClientDevice(String clientDevice) {
        this.clientDevice = clientDevice;
    }
}
