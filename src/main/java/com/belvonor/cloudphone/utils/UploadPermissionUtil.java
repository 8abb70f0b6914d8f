package com.belvonor.cloudphone.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The user's upload rights as the heartbeat reports them: files, media (pictures and videos) and
 * apps. hasPermissionForFile answers for a file suffix whether the user may upload it.
 */
public class UploadPermissionUtil {

    private static final UploadPermissionUtil INSTANCE = new UploadPermissionUtil();
    private static final List<String> MEDIA = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp",
            "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb");

    private boolean filePermission;
    private boolean mediaPermission;
    private boolean apkUploadPermission;

    public static UploadPermissionUtil getInstance() {
        return INSTANCE;
    }

    public void setSuffix(boolean filePermission, boolean mediaPermission) {
        this.filePermission = filePermission;
        this.mediaPermission = mediaPermission;
    }

    public void setApkUploadPermission(boolean apkUploadPermission) {
        this.apkUploadPermission = apkUploadPermission;
    }

    public boolean hasApkUploadPermission() {
        return apkUploadPermission;
    }

    public boolean hasMediaPermission() {
        return mediaPermission;
    }

    public boolean hasPermissionForFile(String suffix) {
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT);
        if (MEDIA.contains(s)) {
            return mediaPermission;
        }
        if ("apk".equals(s)) {
            return apkUploadPermission;
        }
        return filePermission;
    }
}
