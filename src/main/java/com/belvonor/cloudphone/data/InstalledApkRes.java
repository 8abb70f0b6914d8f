package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The apps installed on the user's phones (apps/install_list).
 */
public class InstalledApkRes {
    private List<InstalledApkInfo> list;

    public List<InstalledApkInfo> getList() {
        return list;
    }

    public static class InstalledApkInfo {
        @SerializedName("package_name")
        private String packageName;
        @SerializedName("app_name")
        private String appName;
        @SerializedName("icon_url")
        private String iconUrl;
        public transient boolean isSelect;

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
