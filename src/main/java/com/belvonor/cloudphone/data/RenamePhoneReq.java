/*
 * Wraps a new phone name, serialized by Gson under the key name.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class RenamePhoneReq {
    @SerializedName("name")
    String name;

    public RenamePhoneReq(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The label reads RequestBodyRenamePhone, not the class name.
        return "RequestBodyRenamePhone{" +
                "name='" + name + '\'' +
                '}';
    }
}
