/*
 * Holds a list of phone ids, sent as "phone_id_list"; the constructor stores the caller's array
 * reference as it is, so later changes to that array show up here.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class BatchOperationPhoneRes {
    @SerializedName("phone_id_list")
    String[] phoneIdList;

    public BatchOperationPhoneRes(String[] phoneIdList) {
        this.phoneIdList = phoneIdList;
    }

    @Override
    public String toString() {
        return "RequestBatchOperationPhoneBody{" +
                "phoneIdList=" + Arrays.toString(phoneIdList) +
                '}';
    }
}
