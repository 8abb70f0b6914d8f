/*
 * Queries the ActivityManager and PackageManager to find which activity is on top, whether a named
 * process is in the foreground and which channel string the manifest meta-data holds, and moves
 * this app's task to the front. Every method is static and keeps no state. Each one takes a
 * Context only to reach a system service, so the methods can be called in any order.
 */
package com.belvonor.cloudphone.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

/**
 * 包工具类
 */

public class PackageUtils {
    /**
     * isAppOnForeground compares process names with this exact string; it does not use
     * context.getPackageName().
     */
    private static final String PACKAGE_NAME = "com.torrofen.cloudphone";
    private static final String TAG = "PackageUtils";
    /**
     * isCameraUi tests for a substring, not a suffix, so any top package name that contains
     * ".camera" anywhere, such as "a.camera.b", counts as the camera.
     */
    public static final String CAMERA_NAME = ".camera";
    public static final String CHANNEL_NAME_AKY_PHONE = "torrofen";
    public static final String CHANNEL_NAME_NB_PHONE = "chuangli";
    public static final String CHANNEL_NAME_BELVONOR_PHONE = "belvonor";

    // 判断相机是否在顶层
    public static boolean isCameraUi(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        // Only one task is requested, the most recent, whose topActivity is the activity now on
        // screen; a null or empty list gives false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            LogUtils.iTag(TAG, "isCameraUi:" + componentName.getPackageName());
            return componentName.getPackageName().contains(CAMERA_NAME);
        }
        return false;
    }

    // 获取getClassName
    public static String getClassName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runs = am.getRunningTasks(1);
            ComponentName topComponent = runs.get(0).topActivity;
            LogUtils.dTag(TAG, "checkPackageName: topComponent.getClassName = " + topComponent.getPackageName());
            return topComponent.getClassName();
        } catch (SecurityException e) {
            LogUtils.eTag(TAG, "isCameraFromPhone: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A null list means no process information is available, and the app is then reported as
        // not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // Returns true at the first process whose name equals PACKAGE_NAME and whose importance is
        // exactly IMPORTANCE_FOREGROUND; visible or service importance levels count as not in the
        // foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(PACKAGE_NAME)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将自己的app提到前台
     */
    public static void setTopApp(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Before Lollipop, scans up to 100 running tasks and moves to the front the first one
        // whose top activity belongs to this package; the 0 flag asks for no extra move options.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                    manager.moveTaskToFront(info.id, 0);
                    return;
                }
            }
        } else {
            // From Lollipop on, getAppTasks lists only this app's own tasks, so the first one is
            // moved to the front and the loop stops there; with no tasks nothing happens.
            List<ActivityManager.AppTask> list = manager.getAppTasks();
            for (ActivityManager.AppTask task : list) {
                task.moveToFront();
                return;
            }
        }
    }

    /**
     * Returns null when the meta-data bundle is missing, when the key is absent, or when the
     * package lookup throws NameNotFoundException.
     */
    public static String getChannelName(Context ctx) {
        String channelName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA is needed for applicationInfo.metaData to be filled in; without it
                // the bundle is null and the method would always return null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL_VALUE");
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channelName;
    }

}
