/*
 * Serializable holder for one app's metadata and transfer state: name, package, version, size,
 * URLs, icon, selection flag, target phone ids, and the progress, status and time of an upload or
 * download. Callers read and set the public fields directly.
 */
package com.belvonor.cloudphone.db.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
    /**
     * A fixed serial version stops the runtime from computing a different id each time the field
     * set changes.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public String appName;
    public String packageName;//应用包名
    public String appVersion;
    public int versionCode;
    public String appDir;
    public double appSize;
    public double appSize_B;
    public String appUrl;
    public String iconUrl;
    public Drawable image;  //应用的APP图标
    public boolean isSelected;
    public String[] phonesIds;
    public double progress = 0.0;//进度
    /**
     * Starts at -1 until a transfer sets it, while progress and time start at 0.
     */
    public int status = -1;// 上传或者下载状态
    public double time = 0.0;// 上传或者下载所用的时间
    public int type;
    public String md5;
    public int phoneType;
    public String baidu_file_uid;
    public String baidu_file_name;
    public String fileServerUrl;

    @Override
    public String toString() {
        // Only some fields are printed; id, versionCode, md5, type, phonesIds and the file fields
        // are left out.
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appDir='" + appDir + '\'' +
                ", appSize=" + appSize +
                ", appUrl='" + appUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", image=" + image +
                ", isSelected=" + isSelected +
                ", progress=" + progress +
                ", status=" + status +
                '}';
    }
}
