/*
 * Runs a foreground service that checks every 500 ms whether this app's own task is in front, and
 * switches a floating button and the app's background flag to match. onStartCommand posts a
 * low-priority notification, calls startForeground, runs one check at once and then starts an
 * RxJava interval whose ticks repeat the check on the main thread. The interval's Disposable is
 * kept in mDisposable, so a later start replaces the old poll and onDestroy stops it.
 */
package com.belvonor.cloudphone.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppTaskListenerService extends Service {

    private static final String TAG = AppTaskListenerService.class.getName();
    private static final boolean DBG = false;
    public String mCloudChannelId = "cloud_phone_service";
    Notification notification = null;
    private Context mApplicationContext;
    /**
     * Holds only the Disposable of the current polling interval and is rebuilt on each
     * onStartCommand.
     */
    private CompositeDisposable mDisposable;
    private NotificationManager mNotificationManager;
    /**
     * True from the first startForeground until onDestroy; read through isStart().
     */
    private boolean isStart = false;

    public boolean isStart() {
        return isStart;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.iTag(TAG, "PhoneApp onStartCommand: ");
        mApplicationContext = getApplicationContext();

        // IMPORTANCE_MIN and VISIBILITY_SECRET keep the required foreground notification low
        // priority and hidden on the lock screen.
        NotificationChannel channel = new NotificationChannel(
                mCloudChannelId,
                "CloudPhoneService",
                NotificationManager.IMPORTANCE_MIN
        );
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mNotificationManager = getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(channel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, mCloudChannelId)
                    .setChannelId(mCloudChannelId)
                    .setSound(null)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this, mCloudChannelId)
                    .setChannelId(mCloudChannelId)
                    .build();
        }

        startForeground(1, notification);
        isStart = true;

        // Runs one check right away because the first interval tick only fires after 500 ms.
        showRoDismissButton();
        // Re-check the foreground task every 500 ms
        Observable.interval(500, TimeUnit.MILLISECONDS, Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Throwable {
                        // Disposing the previous subscription before storing the new one means
                        // repeated start commands leave only one polling loop running.
                        if (mDisposable != null) {
                            mDisposable.dispose();
                        }
                        mDisposable = new CompositeDisposable(disposable);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Throwable {
                        // Ticks come from the io scheduler and are moved to the main thread before
                        // this call because it shows and hides a window.
                        showRoDismissButton();
                    }
                });
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing without overlay permission. When checkPackage finds this app in front, it sets
     * the app's background flag to 1 and hides the floating button if it is showing. Otherwise it
     * shows the button and sets the flag to 0.
     */
    private void showRoDismissButton() {
        if (Settings.canDrawOverlays(mApplicationContext)) {
            if (checkPackage()) {
                ((PhoneApp) getApplication()).setRealBackground(1);
                if (FloatWindowManager.getInstance().isButtonShowing()) {
                    FloatWindowManager.getInstance().dismissFloatButton(mApplicationContext);
                }
            } else {
                FloatWindowManager.getInstance().showFloatButton(mApplicationContext);
                ((PhoneApp) getApplication()).setRealBackground(0);
            }


        }
    }

    /**
     * 判断栈顶部的应用是否是当前包名的应用
     */
    private boolean checkPackage() {
        // Looks only at the top running task. It returns true when this package owns the task's
        // base activity or its top activity, or, on API 29 and later, the component of its base
        // intent. An empty task list returns false, which showRoDismissButton handles like another
        // app being in front.
        String currentPackageName = "";
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.size() == 0) {
            LogUtils.eTag(TAG, "查询正在运行的任务失败。");
            return false;
        }
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        String packageName = getPackageName();
        if (TextUtils.equals(packageName, info.baseActivity.getPackageName())) {
            return true;
        } else if (TextUtils.equals(info.topActivity.getPackageName(), packageName)) {
            return true;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            currentPackageName = info.baseIntent.getComponent().getPackageName();
        }
        return TextUtils.equals(currentPackageName, packageName);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        LogUtils.iTag(TAG, "PhoneApp onDestroy: ");
        isStart = false;
        // clear() disposes the polling subscription so no tick runs after destruction;
        // stopForeground(true) also removes the notification.
        if (mDisposable != null) {
            mDisposable.clear();
        }

        stopForeground(true);
        super.onDestroy();
    }
}
