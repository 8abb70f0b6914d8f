/*
 * Reads a response's code and msg, with Gson filling Message from msg; absent keys leave 0 and
 * null.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class ResponseCode {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    public String Message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return Message;
    }
}
