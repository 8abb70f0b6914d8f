package com.belvonor.cloudphone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.net.ApiService;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.net.ResultHelper;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.yd.yunapp.gameboxlib.CloudPhoneManager;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class PhoneApp extends Application {
    private static final String TAG = "PhoneApp";
    /**
     * 切到后台后多久断开云手机
     */
    private static final long BACKGROUND_TIME_OUT = 5 * 60 * 1000;
    /**
     * token刷新间隔（分钟）
     */
    private static final long REFRESH_TOKEN_PERIOD = 30;

    private static Context appContext;
    private static String selectPhoneListId = "";
    private static String selectBaiduPhoneListId = "";
    private static String allPhoneListId = "";
    private static Intent uploadServiceIntent;
    private static int startedActivities;

    /**
     * 正在上传的应用，key为包名+版本名
     */
    public static LinkedHashMap<String, AppInfo> hasTransportRecordApks = new LinkedHashMap<>();
    public static boolean isRepeatLocation;
    public static boolean isUseSpeaker;
    public static boolean isRoot;
    public static boolean isWifiNotice;
    public static boolean isNotice = true;
    public static boolean isAppForeground;

    private final AppObservable observable = new AppObservable();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultDisposablePoolImpl refreshTokenPool = new DefaultDisposablePoolImpl();
    private final Runnable backgroundTimeOutRunnable = () -> {
        LogUtils.iTag(TAG, "后台超时");
        backgroundTimeOut = true;
        observable.notifyChanged(Boolean.TRUE);
    };
    private boolean isPhoneBackground;
    private boolean backgroundTimeOut;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        CloudPhoneManager.getInstance(this).init(false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                isAppForeground = ++startedActivities > 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                isAppForeground = --startedActivities > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 个人用户：user_type 为 1、2、4
     */
    public static boolean isIndividualUser() {
        int userType = (int) PreferenceUtil.get(appContext, PreferenceUtil.PREF_USER_TYPE, -1);
        return userType == 1 || userType == 2 || userType == 4;
    }

    /**
     * @param time yyyy-MM-dd HH:mm:ss
     * @return true when the time has passed; false when it can't be read
     */
    public static boolean isExpire(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() < System.currentTimeMillis();
        } catch (Exception e) {
            LogUtils.eTag(TAG, "isExpire: " + time);
            return false;
        }
    }

    public static String getSelectPhoneListId() {
        return selectPhoneListId;
    }

    public static void setSelectPhoneListId(String ids) {
        selectPhoneListId = ids;
    }

    public static String getSelectBaiduPhoneListId() {
        return selectBaiduPhoneListId;
    }

    public static void setSelectBaiduPhoneListId(String ids) {
        selectBaiduPhoneListId = ids;
    }

    public static void setAllPhoneListId(String ids) {
        allPhoneListId = ids;
    }

    public static void setUploadServiceIntent(Intent intent) {
        uploadServiceIntent = intent;
    }

    /**
     * 停止正在运行的上传服务
     */
    public void stopCurrentService() {
        if (uploadServiceIntent != null) {
            stopService(uploadServiceIntent);
            uploadServiceIntent = null;
        }
    }

    public void initBaiduMap() {
        SDKInitializer.initialize(this);
    }

    /**
     * 定时刷新token，新token保存后通知观察者
     */
    public void startRefreshToken() {
        refreshTokenPool.clearPool();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        refreshTokenPool.addDisposable(io.reactivex.rxjava3.core.Observable
                .interval(0, REFRESH_TOKEN_PERIOD, TimeUnit.MINUTES, Schedulers.io())
                .filter(tick -> PreferenceUtil.getPrefToken(appContext) != null)
                .flatMap(tick -> apiService.refreshToken(PreferenceUtil.getPrefToken(appContext))
                        .onErrorResumeNext(throwable -> {
                            LogUtils.eTag(TAG, "刷新token失败，" + throwable.getMessage());
                            return io.reactivex.rxjava3.core.Observable.empty();
                        }))
                .compose(ResultHelper.io_main())
                .subscribe(response -> {
                    Token token = response.body();
                    if (response.code() == 200 && token != null) {
                        PreferenceUtil.savePreToken(appContext, token);
                        observable.notifyChanged(token);
                    } else {
                        LogUtils.eTag(TAG, "刷新token失败，code == " + response.code());
                    }
                }));
    }

    /**
     * @param state 0 后台，1 前台
     */
    public void setRealBackground(int state) {
        observable.notifyChanged(state);
    }

    /**
     * 云手机界面进入后台时开始计时，超时后通知观察者；回到前台时取消计时
     */
    public void setPhoneBackground(boolean isBackground) {
        if (isBackground && !isPhoneBackground) {
            handler.postDelayed(backgroundTimeOutRunnable, BACKGROUND_TIME_OUT);
        } else if (!isBackground) {
            handler.removeCallbacks(backgroundTimeOutRunnable);
        }
        isPhoneBackground = isBackground;
    }

    public boolean isBackgroundTimeOut() {
        return backgroundTimeOut;
    }

    public void setBackgroundTimeOut(boolean backgroundTimeOut) {
        this.backgroundTimeOut = backgroundTimeOut;
    }

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    private static class AppObservable extends Observable {
        void notifyChanged(Object arg) {
            setChanged();
            notifyObservers(arg);
        }
    }
}
