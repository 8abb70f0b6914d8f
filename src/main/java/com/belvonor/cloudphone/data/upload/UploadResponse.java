package com.belvonor.cloudphone.data.upload;

import com.google.gson.annotations.SerializedName;

/**
 * The file server's answer to an upload; apk_info is filled for APK files.
 */
public class UploadResponse {
    private String uuid;
    @SerializedName("file_md5")
    private String fileMd5;
    @SerializedName("download_link")
    private String downloadLink;
    @SerializedName("apk_info")
    private ApkInfoBean apkInfo;

    public UploadResponse(String uuid, ApkInfoBean apkInfo) {
        this.uuid = uuid;
        this.apkInfo = apkInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public ApkInfoBean getApkInfo() {
        return apkInfo;
    }

    public static class ApkInfoBean {
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("version_name")
        public String versionName;
        public String application;
        @SerializedName("icon_path")
        public String iconPath;
        @SerializedName("version_code")
        public String versionCode;
    }
}
