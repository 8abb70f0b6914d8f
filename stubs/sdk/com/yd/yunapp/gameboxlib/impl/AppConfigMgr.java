// Stand-in for the vendor cloud-phone SDK's AppConfigMgr: the SDK's stored tokens and camera settings.
package com.yd.yunapp.gameboxlib.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfigMgr {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gameboxlib", Context.MODE_PRIVATE);
    }

    public static void setAccessToken(Context context, String token) {
        prefs(context).edit().putString("access_token", token).apply();
    }

    /** Caches a device's JSON under its key (the vmcode). */
    public static void setAccessToken(Context context, String key, String json) {
        prefs(context).edit().putString("device_" + key, json).apply();
    }

    static String getAccessToken(Context context, String key) {
        return prefs(context).getString("device_" + key, null);
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString("access_token", "");
    }

    public static void setRefreshToken(Context context, String token) {
        prefs(context).edit().putString("refresh_token", token).apply();
    }

    public static String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", "");
    }

    /** Keys cameraWidth, cameraHeight, cameraGop, cameraFrame: what the remote phone's camera is fed with. */
    public static void setCameraMenu(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
