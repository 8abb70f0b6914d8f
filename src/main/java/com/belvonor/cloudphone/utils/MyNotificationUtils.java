package com.belvonor.cloudphone.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.push.HWPushHandlerActivity;

/**
 * The notification of the remote phone's unread messages (cloud) and the push notifications shown
 * for this app (local).
 */
public class MyNotificationUtils {

    private static final int CLOUD_MSG_ID = 1001;
    private static final String CHANNEL = "cloud_msg";
    private static final MyNotificationUtils INSTANCE = new MyNotificationUtils();

    public static MyNotificationUtils getInstance() {
        return INSTANCE;
    }

    private NotificationManager manager() {
        return (NotificationManager) PhoneApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showCloudMsgNotification(int num) {
        showCloudMsgNotification(num, null);
    }

    /**
     * @param packageName the remote app the unread messages belong to: a tap then starts it on the
     *                    remote phone (HWPushHandlerActivity); null opens this app only. Nothing is
     *                    posted while the settings' 消息通知 is off.
     */
    public void showCloudMsgNotification(int num, String packageName) {
        if (!PhoneApp.isNotice) {
            return;
        }
        Context context = PhoneApp.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.cloud_msg_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = packageName == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent("com.belvonor.notification.click").setClass(context, HWPushHandlerActivity.class)
                        .putExtra("package", packageName);
        PendingIntent pi = launch == null ? null : PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.cloud_msg_unread, num))
                .setNumber(num)
                .setContentIntent(pi)
                .setAutoCancel(true);
        manager().notify(CLOUD_MSG_ID, builder.build());
    }

    public void clearCloudNotification() {
        manager().cancel(CLOUD_MSG_ID);
    }

    /**
     * Clears the push notifications the app shows, the cloud message one included.
     */
    public void clearLocalNotification() {
        manager().cancelAll();
    }
}
