/*
 * Wraps one user id, which Gson writes under the lowercase key userid instead of the field name
 * userId.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class RequestUserId {
    @SerializedName("userid")
    int userId;

    public RequestUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "RequestUserId{" +
                "userId=" + userId +
                '}';
    }
}
