/*
 * Sends a phone model together with a display name, which Gson writes as phone_model and
 * phone_model_name.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class UploadModelReq {
    @SerializedName("phone_model_name")
    String phoneModelName;
    /**
     * phoneModel is a single string, so a structured model must be turned into text before it is
     * passed in.
     */
    @SerializedName("phone_model")
    String phoneModel;

    public UploadModelReq(String phoneModelName, String phoneModel) {
        this.phoneModelName = phoneModelName;
        this.phoneModel = phoneModel;
    }

    @Override
    public String toString() {
        return "UploadModelReq{" +
                "phoneModelName='" + phoneModelName + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                '}';
    }
}
