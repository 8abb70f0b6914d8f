/*
 * Keeps the app in the foreground with an ongoing, high-priority notification telling the user
 * that the newest install package is downloading and not to close the app. onCreate builds the
 * notification through getNotification and posts it with startForeground, and onDestroy removes
 * it. The service returns no binder and keeps the default start handling.
 */
package com.belvonor.cloudphone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.upload.TransportListActivity;

public class DownloadService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForeground(1, getNotification(this, "最新版安装包下载中...", "请勿关闭APP!"));
    }

    private Notification getNotification(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //点击通知的pendingIntent
        Intent notificationIntent = new Intent(context, TransportListActivity.class);
        // Tapping the notification opens TransportListActivity. FLAG_IMMUTABLE keeps the intent
        // fixed, and the same request code 0 with the same intent gives back one shared
        // PendingIntent on repeated calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String id = "download_service";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_MAX);

        // Channels exist only from API 26. The channel is created before build() so the
        // notification can be posted under id download_service, and creating an existing channel
        // again does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, "AkaPhone", NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //最后在notificationmanager中创建该通知渠道
            manager.createNotificationChannel(channel);
            builder.setChannelId(id);
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

}
