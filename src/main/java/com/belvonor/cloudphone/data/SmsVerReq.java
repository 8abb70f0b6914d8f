/*
 * Holds the number to send an SMS code to, written by Gson under the key phone.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

/**
 * Business description:获取短信验证码请求类
 */
public class SmsVerReq {
    @SerializedName("phone")
    private String phoneNum;

    public SmsVerReq(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    public String toString() {
        // The label reads RequestReq, not SmsVerReq.
        return "RequestReq{" +
                "phoneNum='" + phoneNum + '\'' +
                '}';
    }
}
