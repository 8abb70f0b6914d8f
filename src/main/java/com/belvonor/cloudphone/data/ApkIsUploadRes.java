/*
 * Response model that Gson fills from JSON describing a previously uploaded package, mapping
 * snake_case keys onto camelCase fields through @SerializedName. Fields whose keys are missing
 * keep Java defaults: 0 for id and isInside, and null for every String. Getters and setters expose
 * each value. The class implements Serializable, so an instance can be written with Java
 * serialization.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApkIsUploadRes implements Serializable {
    private int id;
    @SerializedName("is_inside")
    private int isInside;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("app_name")
    private String appName;
    private String version;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("container_file_path")
    private String containerFilePath;
    private String md5;
    @SerializedName("fileserver_url")
    private String fileServerUrl;

    /**
     * The annotation repeats the field's own name, so the key, the field and its accessor names
     * all keep the same spelling; renaming the field alone leaves the JSON key unchanged.
     */
    @SerializedName("baidu_file_name")
    private String baidu_file_name;

    public String getBaidu_file_name() {
        return baidu_file_name;
    }

    public void setBaidu_file_name(String baidu_file_name) {
        this.baidu_file_name = baidu_file_name;
    }

    /**
     * Reads fileUid, a field declared further down; Java lets a field be declared anywhere in the
     * class.
     */
    public String getFileUid() {
        return fileUid;
    }

    public void setFileUid(String fileUid) {
        this.fileUid = fileUid;
    }

    /**
     * Declared after its accessors, yet Gson binds it by the annotation wherever it sits, filling
     * it from "baidu_file_uid".
     */
    @SerializedName("baidu_file_uid")
    private String fileUid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsInside() {
        return isInside;
    }

    public void setIsInside(int isInside) {
        this.isInside = isInside;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContainerFilePath() {
        return containerFilePath;
    }

    public void setContainerFilePath(String containerFilePath) {
        this.containerFilePath = containerFilePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    /**
     * baidu_file_name and fileUid are left out of this text, so log output does not show them.
     */
    @Override
    public String toString() {
        return "ApkIsUploadRes{" +
                "id=" + id +
                ", isInside=" + isInside +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", containerFilePath='" + containerFilePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileServerUrl='" + fileServerUrl + '\'' +
                '}';
    }
}
