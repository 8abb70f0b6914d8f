/*
 * Request body carrying one email address, which Gson sends under the key email.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class EmailReq {

    /**
     * 邮箱
     */
    @SerializedName("email")
    private String email;

    /**
     * The only way to set the address, since the class has no setter.
     */
    public EmailReq(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "EmailReq{" +
                "phoneNum='" + email + '\'' +
                '}';
    }
}
