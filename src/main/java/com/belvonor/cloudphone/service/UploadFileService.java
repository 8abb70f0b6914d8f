/*
 * A foreground service that uploads locally stored APK files one at a time, then links each
 * uploaded file to the signed-in user and asks the server to install it on cloud phones.
 * onStartCommand copies new records with status 0 from PhoneApp.hasTransportRecordApks into
 * mNeedUploadApks and starts the first one. UploadThread runs on a single-thread pool: it copies
 * the APK into the cache directory, hashes it, skips the transfer when the server already knows
 * that MD5, and otherwise hands off to FileUtil.uploadFile. Successful uploads go through
 * mNeedBindApkQueue to a bind thread that binds, installs and calls handlerUploadResult to start
 * the next task. A response with no uuid in that queue acts as a stop marker, and isUploadFile
 * ensures only one upload is active at a time.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.ApkBindUserReq;
import com.belvonor.cloudphone.data.ApkIsUploadReq;
import com.belvonor.cloudphone.data.ApkIsUploadRes;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.net.BaseObj;
import com.belvonor.cloudphone.net.ConnectTokenObj;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.upload.TransportListActivity;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadFileService extends Service {

    /**
     * Suffix added to the app name to build the file name of the cached copy.
     */
    private static final String APK = ".apk";
    private static final String TAG = "UploadFileService";
    /**
     * Runs upload tasks one after another in submission order. A retry puts the same UploadThread
     * object on this pool again and runs it as a plain Runnable.
     */
    private static final Executor POOL = Executors.newSingleThreadExecutor();

    /**
     * Set in onCreate to <cacheDir>/cache/. The whole directory is deleted after each handled
     * result, on removal and on destroy, so it only ever holds the current copy.
     */
    private String APK_PATH = "";
    private UploadThread mUploadThread;
    private String phoneIds;
    private Handler mHandler;
    private volatile UpdateProgressRunnable mUpdateProgressRunnable;
    /**
     * True from runNewUploadRunnable until a result is handled or the task is removed. It blocks a
     * second upload from starting, and the bind thread reads it to decide whether the service may
     * stop.
     */
    public volatile boolean isUploadFile = false;
    private volatile boolean isStartService = false;
    /**
     * Only ever reset to zero, when a result is handled without retry.
     */
    private int mRetryDelayedTime = 0;
    /**
     * Pending uploads keyed by packageName + appVersion with no separator. Insertion order decides
     * which task starts next, because callers always take the first entry.
     */
    private LinkedHashMap<String, AppInfo> mNeedUploadApks;
    /**
     * Passes finished uploads from the upload callbacks to the bind thread. A response with no
     * uuid (the placeholder built with a null first argument) asks that thread to consider
     * stopping.
     */
    private final LinkedBlockingQueue<UploadResponse> mNeedBindApkQueue = new LinkedBlockingQueue<>();
    private boolean isBind = false;
    private final LinkedBlockingQueue<String> mInstallApkQueue = new LinkedBlockingQueue<>();
    private Thread mBindApkThread;
    /**
     * The task being copied, hashed or uploaded. It is null when nothing is active or the active
     * task was removed.
     */
    private AppInfo mCurrentUploadApk;

    public UploadFileService() {
        Log.d("UploadDebug","create UploadFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service runs in the foreground with notification id 1 for its whole life, so it can
        // keep uploading while the app is in the background.
        Notification notification = getNotification(this, "文件上传中...", "请勿关闭APP!");
        startForeground(1, notification);
        LogUtils.iTag(TAG, "onCreate");
        APK_PATH = getCacheDir() + File.separator + "cache" + File.separator;
        isStartService = true;
        // Progress refreshes and the 500 ms delayed restarts run on this dedicated looper rather
        // than the main thread.
        HandlerThread handlerThread = new HandlerThread("upload_handler");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mNeedUploadApks = new LinkedHashMap<>();
        // Must be true before the bind thread starts, otherwise its while loop exits at once.
        isBind = true;
        handlerUploadSuccessApk();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.iTag(TAG, "upload_apk onStartCommand: this = " + this.hashCode());
        //获取新增的上传任务
        for (Map.Entry<String, AppInfo> entry : PhoneApp.hasTransportRecordApks.entrySet()) {
            AppInfo info = entry.getValue();
            // Example: package "com.a.b" and version "1.2" give the key "com.a.b1.2". An entry
            // already queued under that key is not added twice, and only records with status 0 are
            // taken.
            if (!mNeedUploadApks.containsKey(info.packageName + info.appVersion) && info.status == 0) {
                LogUtils.iTag(TAG, "upload_apk onStartCommand: 添加需要上传的: " + info.packageName + info.appVersion);
                mNeedUploadApks.put(info.packageName + info.appVersion, info);
            }
        }

        // Posts the current task's state again so that a newly opened list screen can show the
        // upload already in progress.
        if (mCurrentUploadApk != null) {
            LogUtils.iTag(TAG, "upload_apk 有上传任务：" + mCurrentUploadApk.toString());
            EventMessageInfo<AppInfo> eventMessageInfo = new EventMessageInfo<>(mCurrentUploadApk, CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_CURRENT_UPLOAD);
            //主动刷新正在上传的apk状态
            EventBus.getDefault().post(eventMessageInfo);
            //主动刷新loading状态
            EventBus.getDefault().post(new EventMessageInfo<AppInfo>(mCurrentUploadApk, CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_PROGRESS));
        }
        LogUtils.iTag(TAG, "upload_apk onStartCommand: isUploadFile == " + isUploadFile);
        // The loop breaks after its first pass, so at most the first pending task is started.
        if (!isUploadFile) {
            for (Map.Entry<String, AppInfo> entry : mNeedUploadApks.entrySet()) {
                LogUtils.iTag(TAG, "upload_apk onStartCommand: 上传: " + entry.getValue().appName);
                runNewUploadRunnable(entry.getValue());
                break;
            }
        }
        LogUtils.iTag(TAG, "onStartCommand: end");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        LogUtils.iTag(TAG, "upload_apk onDestroy()");
        // Removes any partial or complete cached copy left by an interrupted upload.
        if (APK_PATH != null) {
            FileUtil.deleteDirectory(APK_PATH);
        }

        // The listener is cleared first so that callbacks arriving after destruction no longer
        // reach this service.
        if (isUploadFile) {
            if (mUploadThread != null) {
                mUploadThread.clearListener();
                if (!mUploadThread.isInterrupted()) {
                    mUploadThread.interrupt();
                }
            }
        }
        // Puts the stop marker so the bind thread, blocked in poll, wakes before its 10 second
        // timeout and ends its loop.
        isBind = false;
        try {
            mNeedBindApkQueue.put(new UploadResponse(null, new UploadResponse.ApkInfoBean()));
        } catch (Exception e) {
            LogUtils.eTag(TAG, " 添加空数据，停止线程。" + e.getMessage());
            e.printStackTrace();
        }
        if (mBindApkThread != null) {
            mBindApkThread = null;
        }
        // Clears the app's reference to this service, so a later upload request has to start it
        // again.
        PhoneApp.setUploadServiceIntent(null);
        if (mHandler != null) {
            // quitSafely lets messages already due run but drops delayed ones, ending the 2 s
            // progress refresh chain and any pending 500 ms restart.
            mHandler.getLooper().quitSafely();
        }
        mHandler = null;
        isStartService = false;
        isUploadFile = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //绑定应用--->安装应用
    private void handlerUploadSuccessApk() {
        // At most one bind thread is created per service instance.
        if (mBindApkThread == null) {
            mBindApkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isBind) {
                        //第一步：绑定应用
                        try {
                            // The 10 second timeout makes the loop re-check isBind regularly even
                            // when nothing arrives.
                            UploadResponse uploadResponse = mNeedBindApkQueue.poll(10, TimeUnit.SECONDS);
                            // A null result means the wait timed out. Entries without apkInfo are
                            // skipped without handling an upload result.
                            if (uploadResponse == null || uploadResponse.getApkInfo() == null) {
                                continue;
                            }
                            LogUtils.iTag(TAG, "handlerUploadSuccessApk: 读取应用，关闭服务。");
                            // A marker only stops the service when no upload is running and none
                            // are pending. Otherwise it is ignored and the thread keeps waiting
                            // for real results.
                            if (uploadResponse.getUuid() == null) {
                                if (!isUploadFile && mNeedUploadApks.size() == 0) {
                                    LogUtils.iTag(TAG, "handlerUploadSuccessApk: 停止线程，关闭服务。");
                                    isBind = false;
                                    stopSelf(-1);
                                    return;
                                }
                                continue;
                            }
                            LogUtils.iTag(TAG, "handlerUploadSuccessApk: 绑定应用 " + uploadResponse.getApkInfo().application);
                            // Blocking network call that runs on this thread. A null result means
                            // binding failed, and in that case installation is skipped.
                            ApkIsUploadRes sendApkUpload = sendApkUpload(uploadResponse);
                            //第二步：去安装
                            if (isBind && sendApkUpload != null) {
                                try {
                                    UploadResponse.ApkInfoBean apkInfo = uploadResponse.getApkInfo();
                                    AppInfo appInfo = PhoneApp.hasTransportRecordApks
                                            .get(apkInfo.packageName + apkInfo.versionName);
                                    // With no local record, null phone ids make installApk use
                                    // PhoneApp.getSelectPhoneListId().
                                    if (appInfo == null) {
                                        //第一次安装到所有可用机器(当前运行服务的可用机器)
                                        installApk(sendApkUpload.getFileServerUrl(), null);
                                    } else {
                                        //安装到指定ID的机器上(手动上传的时候)
                                        if (appInfo.phoneType == 2) {
                                            installApkForPartner(sendApkUpload, appInfo.phonesIds);
                                        } else {
                                            installApk(sendApkUpload.getFileServerUrl(), appInfo.phonesIds);
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "应用绑定成功,安装接口失败。" + Log.getStackTraceString(e));
                                    ToastUtils.showToast("应用绑定成功,安装失败。");
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, Log.getStackTraceString(e));
                        }
                        //上传完成，上传下一个app
                        handlerUploadResult(false);
                        // Stops the service only when no upload is active, none are pending and no
                        // results are still waiting to be bound.
                        if (!isUploadFile && mNeedUploadApks.size() == 0 && mNeedBindApkQueue.size() == 0) {
                            LogUtils.iTag(TAG, "handlerUploadSuccessApk: 没有上传任务，关闭服务。");
                            isBind = false;
                            stopSelf(-1);
                        }
                    }
                }
            });
            mBindApkThread.start();
        }
    }

    /**
     * Does nothing unless an upload thread has been created. It removes the record from the
     * pending map and, if it is the active task, detaches that thread and schedules the next task.
     */
    private synchronized void removeAppInfo(AppInfo info) {
        LogUtils.iTag(TAG, "upload_apk 移除上传任务, isStartService = " + isStartService);
        if (mUploadThread == null) {
            return;
        }
        LogUtils.iTag(TAG, "upload_apk 移除apk: " + info.appName);
        // Deletes the whole cache directory, including the copy of any task still uploading.
        FileUtil.deleteDirectory(APK_PATH);
        //取消刷新进度的任务
        removeUpdateProgressRunnable();
        //将当前的上传任务移出
        mNeedUploadApks.remove(info.packageName + info.appVersion, info);
        // The active task is matched by appName and appVersion, not by the map key.
        if (mCurrentUploadApk != null && TextUtils.equals(mCurrentUploadApk.appName, info.appName)
                && TextUtils.equals(mCurrentUploadApk.appVersion, info.appVersion)) {
            LogUtils.iTag(TAG, "upload_apk 移除正在上传的apk: " + info.appName);
            //如果当前上传的参数存在，停止上传
            if (mUploadThread != null) {
                mUploadThread.clearListener();
                mUploadThread = null;
            }
            mCurrentUploadApk = null;
            isUploadFile = false;
            // The next task starts 500 ms later on the handler thread rather than inside this
            // synchronized call.
            for (Map.Entry<String, AppInfo> entry : mNeedUploadApks.entrySet()) {
                mHandler.postDelayed(() -> {
                    runNewUploadRunnable(entry.getValue());
                }, 500);
                break;
            }
        }
    }

    /**
     * 开启新的上传任务
     *
     * @param info AppInfo
     */
    private synchronized boolean runNewUploadRunnable(AppInfo info) {
        // Returns false without changing anything while another upload is active. The caller's
        // task stays pending until a later result or restart picks it up.
        if (isUploadFile) {
            LogUtils.eTag(TAG, "upload_apk runNewUploadRunnable：正在上传。");
            return false;
        }
        isUploadFile = true;
        LogUtils.iTag(TAG, "upload_apk runNewUploadRunnable: 开始上传:" + info.appName + ", info: " + info.hashCode());
        info.status = 1;
        mCurrentUploadApk = info;
        // Listener callbacks come from FileUtil's upload code and from copyFile. Each one checks
        // whether the user removed the task before acting on it.
        mUploadThread = new UploadThread(mCurrentUploadApk, new FileUtil.OnUploadListener() {

            @Override
            public void onCutError(IOException e) {
                LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable(mCurrentUploadApk.appName + "，切片失败。")));
                mCurrentUploadApk.status = 2;
                handlerUploadResult(false);

            }

            @Override
            public void onUploadSuccess(String result, UploadResponse uploadResponse) {
                // The task counts as cancelled once its record is gone from
                // PhoneApp.hasTransportRecordApks.
                if (isStopUploadApk()) {
                    LogUtils.iTag(TAG, "upload_apk 用户主动关闭正在上传的任务, " + mCurrentUploadApk.appName);
                    // 避免界面刷新时，任务已经移除，导致执行不到动画回调
                    info.progress = 0;
                    isUploadFile = false;
                    removeAppInfo(info);
                } else {
                    LogUtils.iTag(TAG, uploadResponse.getApkInfo().packageName + "上传成功：" + result);
                    // 会在loading界面，显示安装动画
                    mCurrentUploadApk.status = 3;
                    mCurrentUploadApk.time = System.currentTimeMillis();
                    try {
                        //塞入绑定队列，等待绑定应用，广播应用信息。
                        mNeedBindApkQueue.put(uploadResponse);
                    } catch (InterruptedException e) {
                        LogUtils.eTag(TAG, "添加需要发送广播安装的应用信息。");
                    }
                }
            }

            @Override
            public void onUploadFail() {
                LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable(mCurrentUploadApk.appName + "，上传失败。")));
                mCurrentUploadApk.status = 2;
                handlerUploadResult(false);
            }

            @Override
            public void onUploadProgress(double progress) {
                // Logs only near completion so that each chunk does not flood the log.
                if (progress > 99.5) {
                    LogUtils.iTag(TAG, "当前上传进度: " + progress);
                }
                if (mCurrentUploadApk == null || !isUploadFile) {
                    LogUtils.iTag(TAG, "任务已经移除。");
                    return;
                }
                if (isStopUploadApk()) {
                    LogUtils.iTag(TAG, "upload_apk 用户主动关闭正在上传的任务, " + mCurrentUploadApk.appName);
                    // 避免界面刷新时，任务已经移除，导致执行不到动画回调
                    info.progress = 0;
                    removeAppInfo(info);
                    return;
                }
                // Progress only ever increases, so a late callback with a smaller value cannot
                // move the UI bar backwards.
                if (info.progress < progress) {
                    info.progress = progress;
                }
            }
        });
        // Makes sure a refresh runnable exists. UploadThread.run is what posts it to the handler.
        if (mUpdateProgressRunnable == null) {
            mUpdateProgressRunnable = new UpdateProgressRunnable();
        }
        // If an earlier UploadThread is still running on the pool, for example after its task was
        // removed, this one waits behind it.
        POOL.execute(mUploadThread);
        return true;
    }

    private boolean isStopUploadApk() {
        LinkedHashMap<String, AppInfo> hasTransportRecordApks = PhoneApp.hasTransportRecordApks;
        // Uses the same packageName + appVersion key as onStartCommand.
        return mCurrentUploadApk == null
                || !hasTransportRecordApks.containsKey(mCurrentUploadApk.packageName + mCurrentUploadApk.appVersion);
    }

    /**
     * 绑定已上传的应用
     *
     * @param uploadResponse 上传结果
     */
    public ApkIsUploadRes sendApkUpload(UploadResponse uploadResponse) {
        //第三步： 请求绑定接口
        LogUtils.iTag(TAG, "发送上传本地应用：" + uploadResponse.getDownloadLink());
        // appInfo may be null when the record was already removed. The file size is then sent as
        // 0.
        UploadResponse.ApkInfoBean apkInfo = uploadResponse.getApkInfo();
        AppInfo appInfo = PhoneApp.hasTransportRecordApks.get(apkInfo.packageName + apkInfo.versionName);
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        ApkIsUploadRes apkIsUploadRes = null;
        // With no valid token, TOKEN_UN_VALID is posted and closeService clears all pending work
        // and stops the service.
        if (token != null && token.isValid()) {
            int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
            ApkBindUserReq req = new ApkBindUserReq(1, apkInfo.packageName, apkInfo.application,
                    apkInfo.versionName, apkInfo.iconPath, uploadResponse.getFileMd5(),
                    uploadResponse.getDownloadLink(), userId, apkInfo.versionCode, appInfo == null ? 0 : appInfo.appSize_B);
            LogUtils.iTag(TAG, "向WEb端发送“应用数据关联”接口, " + req.toString());
            Call<BaseObj<ApkIsUploadRes>> call = ApiClient.getClient().create(PhoneService.class).bindApk(token.getJWT(), req);
            try {
                // Synchronous request, so it must not run on the main thread. The bind thread
                // calls it.
                Response<BaseObj<ApkIsUploadRes>> response = call.execute();
                int responseCode = response.code();
                LogUtils.iTag(TAG, "收到web端“应用数据关联”接口响应: response code == " + responseCode);
                BaseObj<ApkIsUploadRes> body = response.body();
                // A bind result is returned only when HTTP is 200 and the body code is 200 or 201.
                // Every other case returns null after a toast.
                if (responseCode == 200 && body != null) {
                    if (body.getCode() == 200 || body.getCode() == 201) {
                        apkIsUploadRes = body.getData();
                        LogUtils.iTag(TAG, "应用绑定成功。 code == " + body.getCode());
                    } else {
                        LogUtils.eTag(TAG, "服务器异常，应用绑定失败。 code == " + body.getCode());
                        ToastUtils.showToast("应用绑定失败");
                    }
                } else {
                    LogUtils.eTag(TAG, "接口响应异常，应用绑定失败。");
                    ToastUtils.showToast("应用绑定失败");
                }
            } catch (IOException e) {
                LogUtils.eTag(TAG, "绑定应用接口哦请求失败：" + Log.getStackTraceString(e));
                ToastUtils.showToast("应用绑定失败");
            }
        } else {
            LogUtils.eTag(TAG, "token 无效,绑定上传失败。");
            EventBus.getDefault().post(new EventMessageInfo<UploadResponse>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            closeService();
        }
        return apkIsUploadRes;
    }

    /**
     * 第四步： 安装应用
     */
    private void installApkForPartner(ApkIsUploadRes apkIsUploadRes, String[] phoneListId) {
        // The request is queued asynchronously and the method returns at once. The outcome is only
        // logged, and the caller's flow does not wait for it.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            // The file server URL is only checked for a non-empty value with a slash. The file
            // name actually sent is the Baidu file name from the bind result.
            if (!TextUtils.isEmpty(apkIsUploadRes.getFileServerUrl()) && apkIsUploadRes.getFileServerUrl().lastIndexOf("/") != -1) {
                String baiduFileName = apkIsUploadRes.getBaidu_file_name();
                HashMap<String, Object> req = new HashMap<>();
                HashMap<String, String> paramsMap = new HashMap<>();
                // Request body: scriptCode, params holding md5 and fileName, fileUid, and the
                // target phone codes.
                req.put("scriptCode", "appInstall");
                paramsMap.put("md5", apkIsUploadRes.getMd5());
                paramsMap.put("fileName", baiduFileName);
                req.put("params", paramsMap);
                req.put("fileUid", apkIsUploadRes.getFileUid());
                req.put("codes", phoneListId);
                ApiClient.getClient().create(PhoneService.class)
                        .baiduPhoneOperation(token.getJWT(), req)
                        .enqueue(new Callback<ConnectTokenObj>() {

                            @Override
                            public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {
                                if (response.isSuccessful()) {
                                    ConnectTokenObj body = response.body();
                                    if (body.getCode() == 200) {
                                        LogUtils.iTag(TAG, " installApkForPartner：分发成功: " + apkIsUploadRes.getAppName() + ",id:" + phoneListId);
                                    } else {
                                        LogUtils.iTag(TAG, " installApkForPartner：分发失败: " + apkIsUploadRes.getAppName() + ",id:" + phoneListId);
                                        LogUtils.iTag(TAG, " installApkForPartner：code: " + response.body().getCode());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                                LogUtils.iTag(TAG, " installApkForPartner: " + t.getMessage());
                            }
                        });
            } else {
                LogUtils.eTag(TAG, "数据异常，下载路径错误。");
                ToastUtils.showToast("文件安装路径异常。");
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<UploadResponse>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 第四步：安装应用(通用)
     *
     * @param apkFileServerUrl file 服务器路径
     */
    private void installApk(String apkFileServerUrl, String[] phoneIds) throws Exception {
        //phoneIds == null 代表安装到所有可用机器，反之，安装到指定机器
        String phoneIdResult;
        // When ids are given, they are joined by text replacement. For example, ["a","b"] prints
        // as "[a, b]", becomes "[a,b]" after removing spaces, then "a,b]" and finally "a,b,",
        // leaving a trailing comma before the JSON is appended.
        if (phoneIds == null) {
            //安装到所有可用机器
            phoneIdResult = PhoneApp.getSelectPhoneListId();
        } else {
            //安装到指定机器
            phoneIdResult = Arrays.toString(phoneIds).replace(" ", "").replace("[", "").replace("]", ",");
        }
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            if (!TextUtils.isEmpty(apkFileServerUrl) && apkFileServerUrl.lastIndexOf("/") != -1) {
                // The file name is the part after the last slash, so "dir/sub/x.apk" gives
                // "x.apk".
                String baiduFileName = apkFileServerUrl.substring(apkFileServerUrl.lastIndexOf("/") + 1);
                LogUtils.iTag(TAG, "向web端发送批量安装应用接口，用户：" + phoneIdResult + "， 安装应用： " + baiduFileName);
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 5);
                map.put("apkfile", new String[]{baiduFileName});
                // The command string is the id list followed directly by the JSON, for example
                // "a,b,{\"type\":5,\"apkfile\":[\"x.apk\"]}". execute blocks and throws on IO
                // errors, and the caller catches these.
                Response<ResponseBody> execute = ApiClient.getClient().create(PhoneService.class)
                        .sendActionToCloudPhone(token.getJWT(), new CloudPhoneCmd(phoneIdResult + new Gson().toJson(map)))
                        .execute();
                int responseCode = execute.code();
                LogUtils.iTag(TAG, "安装应用接口请求返回，responseCode == " + responseCode);
                // Success requires HTTP 200 and a JSON code of 200. Every other outcome is logged
                // and the method returns normally.
                if (responseCode == 200) {
                    try {
                        byte[] bytes = execute.body().bytes();
                        String result = new String(bytes);
                        LogUtils.iTag(TAG, "安装应用接口，ResponseBody = " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            LogUtils.iTag(TAG, "安装应用接口, 调用成功。");
                            return;
                        } else {
                            LogUtils.eTag(TAG, "安装应用请求失败。 code == " + code);
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "安装应用请求，数据解析异常。" + Log.getStackTraceString(e));
                    }
                }
                LogUtils.eTag(TAG, "安装应用请求失败。 responseCode == " + responseCode);
            } else {
                LogUtils.eTag(TAG, "数据异常，下载路径错误。");
                ToastUtils.showToast("文件安装路径异常。");
            }
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<UploadResponse>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    /**
     * 上传结果处理
     *
     * @param retry 是否再次上传
     */
    private synchronized void handlerUploadResult(boolean retry) {
        // Expects mCurrentUploadApk to be set, because it is dereferenced before any check.
        LogUtils.iTag(TAG, "upload_apk handlerUploadResult() 上传结果: " + mCurrentUploadApk.toString()
                + (retry ? "，需要重新上传." : ""));
        // The retry path resets progress and runs the same mUploadThread again, which repeats the
        // copy, hash and existence check.
        if (retry) {
            // 需要再次上传
            LogUtils.iTag(TAG, " upload_apk handlerUploadResult() 重新上传: " + mCurrentUploadApk.toString());
            mCurrentUploadApk.progress = 0;
            EventMessageInfo<AppInfo> eventMessageInfo = new EventMessageInfo<>(mCurrentUploadApk, CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_PROGRESS);
            //主动刷新正在上传的apk状态
            EventBus.getDefault().post(eventMessageInfo);
            POOL.execute(mUploadThread);
            return;
        }
        mRetryDelayedTime = 0;
        isUploadFile = false;
        // Clears the cached copy and stops the progress refresh before the final result event is
        // posted.
        FileUtil.deleteDirectory(APK_PATH);
        removeUpdateProgressRunnable();
        EventBus.getDefault().post(new EventMessageInfo<AppInfo>(mCurrentUploadApk, CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_APK_RESULT));
        LogUtils.iTag(TAG, "upload_apk handlerUploadResult() 从需要上传的列表中移除: " + mCurrentUploadApk.appName);
        mNeedUploadApks.remove(mCurrentUploadApk.packageName + mCurrentUploadApk.appVersion);
        // If another task is pending it is started and the method returns, so no stop marker is
        // queued.
        for (Map.Entry<String, AppInfo> entry : mNeedUploadApks.entrySet()) {
            runNewUploadRunnable(entry.getValue());
            return;
        }

        // With no pending uploads and nothing waiting to be bound, a placeholder wakes the bind
        // thread so it can stop the service.
        if (mNeedBindApkQueue.size() == 0) {
            LogUtils.iTag(TAG, "没有上传任务，停止服务");
            PhoneApp.setUploadServiceIntent(null);
            try {
                //塞入绑定队列，等待绑定应用，广播应用信息。
                mNeedBindApkQueue.put(new UploadResponse(null, new UploadResponse.ApkInfoBean()));
            } catch (Exception e) {
                LogUtils.eTag(TAG, " 添加空数据，停止线程。" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field also ends the self-rescheduling chain, because UpdateProgressRunnable only
     * posts itself again while this field is non-null.
     */
    private void removeUpdateProgressRunnable() {
        if (mUpdateProgressRunnable != null) {
            //删除刷新队列
            mHandler.removeCallbacks(mUpdateProgressRunnable);
            mUpdateProgressRunnable = null;
        }
    }

    /**
     * 停止服务，手动or自动
     */
    private synchronized void closeService() {
        try {
            // Wakes the bind thread with a placeholder before pending work is dropped.
            mNeedBindApkQueue.put(new UploadResponse(null, new UploadResponse.ApkInfoBean()));
        } catch (Exception e) {
            LogUtils.eTag(TAG, " 添加空数据，停止线程。" + e.getMessage());
            e.printStackTrace();
        }
        mNeedUploadApks.clear();
        isUploadFile = false;
        // stopSelf(-1) is the same call that stopSelf() makes, so the service stops regardless of
        // later start ids.
        stopSelf(-1);
    }


    private Notification getNotification(Context context, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, TransportListActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or later.
        // Tapping the notification opens TransportListActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String channelId = "upload_service";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Android 8.0 and later require a channel before a notification can be shown. Creating a
        // channel that already exists does not fail.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "AkaPhone", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * 用于刷新UI界面
     */
    private class UpdateProgressRunnable implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new EventMessageInfo<AppInfo>(mCurrentUploadApk, CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_PROGRESS));
            if (mUpdateProgressRunnable != null && mHandler != null) {
                mHandler.postDelayed(mUpdateProgressRunnable, 2000);
            }
        }
    }

    /**
     * Runs on POOL as a Runnable. It copies, hashes, checks for a duplicate on the server and
     * starts the chunked upload, reporting through uploadListener.
     */
    private class UploadThread extends Thread {
        AppInfo uploadApk;
        FileUtil.OnUploadListener uploadListener;
        /**
         * Holds the pool returned by FileUtil.uploadFile so that clearListener can clear the
         * upload's requests.
         */
        private DefaultDisposablePoolImpl mUploadFileDisposablePoolImpl;

        public UploadThread(AppInfo uploadApk, FileUtil.OnUploadListener uploadListener) {
            this.uploadApk = uploadApk;
            this.uploadListener = uploadListener;
        }

        /**
         * After this call, copyFile failures and the run method stop reporting, and the run method
         * skips starting an upload.
         */
        public void clearListener() {
            LogUtils.iTag(TAG, "clearListener() 清除上传进度回调");
            uploadListener = null;
            if (mUploadFileDisposablePoolImpl != null) {
                mUploadFileDisposablePoolImpl.clearPool();
            }
        }

        @Override
        public void run() {
            //开启通知
            EventBus.getDefault().post(new EventMessageInfo<AppInfo>(uploadApk, CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_CURRENT_UPLOAD));
            // Any pending refresh is removed before one is posted at once, so only one 2 s refresh
            // chain runs at a time.
            if (mUpdateProgressRunnable != null) {
                //删除刷新队列
                mHandler.removeCallbacks(mUpdateProgressRunnable);
            }
            if (mUpdateProgressRunnable == null) {
                mUpdateProgressRunnable = new UpdateProgressRunnable();
            }
            mHandler.post(mUpdateProgressRunnable);
            LogUtils.iTag(TAG, "上传线程 run()");
            String fileMd5 = "";
            String appName = uploadApk.appName;
            // Spaces become underscores, so "My App" is cached as <cacheDir>/cache/My_App.apk.
            if (!TextUtils.isEmpty(appName)) {
                appName = appName.replace(" ", "_");
            }
            String mAppFilePath = APK_PATH + appName + APK;
            // 拷贝文件
            boolean copy = copyFile(mAppFilePath);
            if (copy) {
                fileMd5 = FileUtil.getFileMD5(new File(mAppFilePath));
                LogUtils.iTag(TAG, "fileMd5: " + fileMd5);
                //检测参数是否合法
                int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
                LogUtils.iTag(TAG, "向web端发送请求,应用是否存在");
                try {
                    Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
                    if (token == null || !token.isValid()) {
                        LogUtils.eTag(TAG, "token 无效。");
                        EventBus.getDefault().post(new EventMessageInfo<UploadResponse>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                        closeService();
                        return;
                    }
                    // Asks the server whether a file with this MD5 already exists for the user, so
                    // that the transfer can be skipped.
                    Call<BaseObj<ApkIsUploadRes>> call = ApiClient.getClient().create(PhoneService.class).isApkUpload(token.getJWT(),
                            new ApkIsUploadReq(fileMd5, userId));
                    Response<BaseObj<ApkIsUploadRes>> execute = call.execute();
                    BaseObj<ApkIsUploadRes> apkIsUploadRes = execute.body();
                    LogUtils.iTag(TAG, "body" + apkIsUploadRes.toString());
                    // Body code 201 is the case the log treats as "already present". Any other
                    // code falls through to a normal upload.
                    if (execute.code() == 200 && apkIsUploadRes != null && apkIsUploadRes.getCode() == 201) {
                        LogUtils.iTag(TAG, "应用是否存在接口响应，应用已存在。");
                        FileUtil.deleteFile(APK_PATH);
                        ApkIsUploadRes data = apkIsUploadRes.getData();
                        // A null listener means the task was removed. The upload is then not
                        // marked done here, and run returns below before uploading.
                        if (uploadListener != null && data != null) {
                            mCurrentUploadApk.status = 3;
                            mCurrentUploadApk.time = System.currentTimeMillis();
                            if (uploadApk.phoneType == 2) {
                                //指定安装
                                installApkForPartner(data, uploadApk.phonesIds);
                            } else {
                                //全部安装
                                installApk(data.getFileServerUrl(), uploadApk.phonesIds);
                            }
                            fileMd5 = null;
                            //上传完成，上传下一个app
                            handlerUploadResult(false);
                            return;
                        }
                        LogUtils.eTag(TAG, "数据异常，继续上传。");
                    } else {
                        LogUtils.eTag(TAG, "应用是否存在接口响应，Code == " + apkIsUploadRes.getCode()
                                + (apkIsUploadRes.getCode() == 202 ? "该应用不存在" : "接口异常") + "，继续上传。");
                    }
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "isApkUpload 查询apk是否已经上传，" + Log.getStackTraceString(e));
                }
            }
            // 开始上传
            if (!copy || TextUtils.isEmpty(fileMd5)) {
                synchronized (UploadFileService.this) {
                    isUploadFile = false;
                    for (Map.Entry<String, AppInfo> entry : mNeedUploadApks.entrySet()) {
                        mHandler.postDelayed(() -> {
                            runNewUploadRunnable(entry.getValue());
                        }, 500);
                        return;
                    }
                }
                if (mNeedBindApkQueue.size() == 0) {
                    try {
                        //塞入绑定队列，等待绑定应用，广播应用信息。
                        mNeedBindApkQueue.put(new UploadResponse(null, new UploadResponse.ApkInfoBean()));
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, " 添加空数据，停止线程。" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                return;
            }
            if (uploadListener == null) {
                return;
            }
            // Starts the chunked upload. Progress and result arrive through uploadListener.
            mUploadFileDisposablePoolImpl = FileUtil.uploadFile(getApplicationContext(), fileMd5, mAppFilePath, uploadListener);
        }

        // 拷贝文件
        private boolean copyFile(String mAppFilePath) {
            // Returns false when the source file is missing, the task is cancelled or an exception
            // occurs. Only the exception case reports onUploadFail.
            FileInputStream fis = null;
            FileOutputStream fos = null;
            boolean copySuccess = true;
            LogUtils.iTag(TAG, "开始复制");
            try {
                File file = new File(mAppFilePath);
                // Creates the cache directory when it is missing. Otherwise any stale copy is
                // deleted, and then an empty file is created.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                } else if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                // appUrl is read as a local file path.
                File sourceFile = new File(uploadApk.appUrl); // 源文件
                // A missing source file drops the task from the pending map but leaves its status
                // unchanged.
                if (!sourceFile.exists()) {
                    LogUtils.eTag(TAG, uploadApk.packageName + uploadApk.appVersion + "源文件不存在：" + uploadApk.appUrl);
                    removeUpdateProgressRunnable();
                    AppInfo remove;
                    synchronized (UploadFileService.this) {
                        remove = mNeedUploadApks.remove(mCurrentUploadApk.packageName + mCurrentUploadApk.appVersion);
                    }
                    LogUtils.iTag(TAG, "upload_apk 停止复制文件,是否删除成功：" + (remove != null));
                    return false;
                }
                fis = new FileInputStream(sourceFile);
                fos = new FileOutputStream(file);
                FileChannel inChannel = fis.getChannel();
                FileChannel outChannel = fos.getChannel();
                while (true) {
                    // Checked before every chunk, so removing a task stops the copy within one
                    // chunk of at most 100 MB.
                    if (isStopUploadApk()) {
                        LogUtils.iTag(TAG, "upload_apk 上传任务已删除，停止复制文件。");
                        removeUpdateProgressRunnable();
                        AppInfo remove;
                        synchronized (UploadFileService.this) {
                            remove = mNeedUploadApks.remove(mCurrentUploadApk.packageName + mCurrentUploadApk.appVersion);
                        }
                        LogUtils.iTag(TAG, "upload_apk 停止复制文件,是否删除成功：" + (remove != null));
                        return false;
                    }

                    long position = inChannel.position();
                    long size = inChannel.size();
                    if (position == size) {
                        inChannel.close();
                        outChannel.close();
                        break;
                    }
                    // 每次最多复制 100MB
                    int fileSize;
                    long diff = size - position;
                    if (diff < 100 * 1024 * 1024) {
                        fileSize = (int) (size - position);
                    } else {
                        fileSize = 100 * 1024 * 1024;
                    }
                    // transferTo may move fewer bytes than asked for. The position advances by the
                    // actual count and the loop repeats until it reaches the size.
                    long transferred = inChannel.transferTo(position, fileSize, outChannel);
                    position += transferred;
                    inChannel.position(position);
                }
                LogUtils.iTag(TAG, "复制完成");
            } catch (Exception e) {
                // A failed copy reports through the listener, which marks the task failed and
                // moves on via handlerUploadResult.
                if (uploadListener != null) {
                    uploadListener.onUploadFail();
                }
                copySuccess = false;
                LogUtils.eTag(TAG, "复制失败" + Log.getStackTraceString(e));
            } finally {
                // Closes both streams even when the channels were already closed after the last
                // chunk.
                CloseUtils.closeIOQuietly(fis, fos);
            }
            return copySuccess;
        }
    }
}
