/*
 * Request body carrying an uploaded package's metadata together with a user id. Gson writes each
 * annotated field under its @SerializedName key rather than its Java name, so packageName goes out
 * as "package_name" and userId as "userid". There are no setters, so every value has to be
 * supplied through the constructor. The class implements Serializable, so an instance can also be
 * written with Java serialization.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApkBindUserReq implements Serializable {
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("app_name")
    private String appName;
    private String version;
    @SerializedName("icon_url")
    private String iconUrl;
    private String md5;
    @SerializedName("version_code")
    private String versionCode;
    @SerializedName("file_size")
    private double fileSize;
    @SerializedName("fileserver_url")
    private String fileServerUrl;
    @SerializedName("userid")
    private int userId;
    /**
     * With no annotation, Gson uses the field name itself, so this is sent as "is_inside".
     */
    private int is_inside;

    /**
     * The parameter order differs from the field order, with is_inside first and versionCode and
     * fileSize last; swapping any of the several String arguments still compiles and silently
     * sends the wrong values.
     */
    public ApkBindUserReq(int is_inside, String packageName, String appName, String version, String iconUrl,
                          String md5, String fileServerUrl, int userId, String versionCode, double fileSize) {
        this.is_inside = is_inside;
        this.packageName = packageName;
        this.appName = appName;
        this.version = version;
        this.iconUrl = iconUrl;
        this.md5 = md5;
        this.fileServerUrl = fileServerUrl;
        this.userId = userId;
        this.versionCode = versionCode;
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // versionCode and fileSize are left out of this text, so log output does not show them.
        return "ApkBindUserReq{" +
                "is_inside=" + is_inside +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileServerUrl='" + fileServerUrl + '\'' +
                ", userId=" + userId +
                '}';
    }
}
