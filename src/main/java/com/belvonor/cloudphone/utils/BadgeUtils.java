package com.belvonor.cloudphone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;

/**
 * Sets the unread count on the app's launcher icon. Huawei and Honor launchers take it through
 * their badge provider; on other systems a remote app's count shows through the notification
 * (MyNotificationUtils), whose tap starts that app on the remote phone.
 */
public class BadgeUtils {

    private static final String TAG = "BadgeUtils";

    /**
     * @param count       unread messages, 0 clears the badge
     * @param packageName the remote app the messages belong to, or this app's own name for the
     *                    status bar count (its caller shows that notification)
     */
    public static void setBadgeCount(Context context, int count, String packageName) {
        LogUtils.iTag(TAG, "setBadgeCount: " + count + " from " + packageName);
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"honor".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (count > 0 && !context.getPackageName().equals(packageName)) {
                MyNotificationUtils.getInstance().showCloudMsgNotification(count, packageName);
            }
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launch.getComponent().getClassName());
            extra.putInt("badgenumber", Math.max(0, count));
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "setBadgeCount: " + e);
        }
    }
}
