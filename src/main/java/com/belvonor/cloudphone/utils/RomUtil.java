package com.belvonor.cloudphone.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.belvonor.cloudphone.PhoneApp;

import java.lang.reflect.Method;

/**
 * Which system the app runs on: a TV box (IPTV), MIUI or EMUI.
 */
public class RomUtil {

    /**
     * A television device (leanback), driven by a remote control instead of touch.
     */
    public static boolean isIPTV() {
        return PhoneApp.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getProp("ro.build.version.emui"))
                || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String getProp(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
