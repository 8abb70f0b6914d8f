package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of check_version: the latest version, where to download it and what it brings.
 */
public class VersionUpdateRes {
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("version_name")
    private String versionName;
    private String url;
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
