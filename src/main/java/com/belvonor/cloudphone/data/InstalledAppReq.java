/*
 * Request body that names a user by type and id, which Gson sends under user_type and user_id.
 * Both values are set once in the constructor.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class InstalledAppReq {

    @SerializedName("user_type")
    private int userType;
    @SerializedName("user_id")
    private int userId;

    /**
     * Argument order is the user type first, then the user id, both plain ints.
     */
    public InstalledAppReq(int userType, int userId) {
        this.userType = userType;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "InstalledAppReq{" +
                "userType=" + userType +
                ", userId=" + userId +
                '}';
    }
}
