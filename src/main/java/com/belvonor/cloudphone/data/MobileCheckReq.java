/*
 * Carries the boolean "result" JSON field, read through isResult; false if absent.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class MobileCheckReq {
    @SerializedName("result")
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
