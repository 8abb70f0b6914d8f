package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

/**
 * Body of check_version: the version this app runs (UpdateUtils).
 */
public class VersionUpdateReq {
    @SerializedName("version_code")
    private final int versionCode;
    @SerializedName("version_name")
    private final String versionName;

    public VersionUpdateReq(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
