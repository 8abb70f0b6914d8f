/*
 * Request body pairing a list of phone ids with a root flag, sent as "phone_id_list" and "root".
 * Both are set once in the constructor and have no setters. A boolean field is always written, so
 * false is sent explicitly rather than dropped.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class BatchRootReq {

    @SerializedName("phone_id_list")
    String[] phoneIdList;
    @SerializedName("root")
    boolean isRoot;

    public BatchRootReq(String[] phoneIdList, boolean isRoot) {
        this.phoneIdList = phoneIdList;
        this.isRoot = isRoot;
    }

    @Override
    public String toString() {
        return "RequestBatchRoot{" +
                "phoneIdList=" + Arrays.toString(phoneIdList) +
                ", isRoot=" + isRoot +
                '}';
    }
}
