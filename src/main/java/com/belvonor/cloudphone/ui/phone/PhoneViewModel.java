package com.belvonor.cloudphone.ui.phone;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.Action;
import com.belvonor.cloudphone.data.BelvonorPhone;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.CloudPhone;
import com.belvonor.cloudphone.data.CloudPhoneList;
import com.belvonor.cloudphone.data.MachineInfo;
import com.belvonor.cloudphone.data.Phone;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.phone.UserPermission;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.net.ResultHelper;
import com.belvonor.cloudphone.ui.widget.CameraCustomMenu;
import com.belvonor.cloudphone.utils.ContactUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.github.faucamp.simplertmp2.RtmpHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pedro.encoder.input.video.CameraHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the cloud phone connection state reported to the web side, the phone list, contact
 * upload and RTMP camera publishing. It is its own surface callback and encode, record and RTMP
 * listener.
 */
public class PhoneViewModel extends AndroidViewModel implements SurfaceHolder.Callback,
        SrsEncodeHandler.SrsEncodeListener, SrsRecordHandler.SrsRecordListener,
        RtmpHandler.RtmpListener {
    private static final String TAG = PhoneViewModel.class.getName();
    private final Context mApplicationContext;
    private OpenCameraPreview mOpenCameraPreview;
    private ViewGroup mSurfaceViewGroup;
    private SrsCameraView mCameraView;
    private SrsPublisher mPublisher;
    private Thread mRebuildPhoneThread;
    // 摄像头方向，默認後置
    private CameraHelper.Facing currentCameraFacing = CameraHelper.Facing.BACK;
    // 手电筒
    private boolean isOpenLight;
    // 开始切换摄像头
    private boolean isStartSwitch;
    // 云手机参数
    private PhoneParams phoneParams;
    private MutableLiveData<IndividualPhoneActivity.TempState> tempMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isRestartCloudPhone = new MutableLiveData<>();
    // RTMP 推流状态
    private final MutableLiveData<PhoneRtmpCameraState> mRtmpCameraState = new MutableLiveData<>();
    // 用户权限数据
    private final MutableLiveData<UserPermission> mUserPermissionData = new MutableLiveData<>();
    private CameraCustomMenu mCameracustomMenu;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private boolean isSendingClose = false;
    private RequestPhoneCallBack requestPhoneCallBack = null;
    // 是否正在发送重连请求
    private volatile boolean isChecking = false;
    // 是否正在请求云手机列表
    private boolean isRequestPhoneList = false;
    private String mContactsMd5Str = null; // 联系人文件MD5 字符串
    private File mContactsFile = null; // 联系人文件
    DefaultDisposablePoolImpl reconnectDisposablePool = new DefaultDisposablePoolImpl();
    /**
     * Holds only the current heartbeat timer.
     */
    private final DefaultDisposablePoolImpl heartDisposablePool;

    public PhoneViewModel(@NonNull Application application) {
        super(application);
        mApplicationContext = application.getApplicationContext();
        heartDisposablePool = new DefaultDisposablePoolImpl();
    }

    public void setRequestPhoneCallBack(RequestPhoneCallBack requestPhoneCallBack) {
        this.requestPhoneCallBack = requestPhoneCallBack;
    }

    public MutableLiveData<UserPermission> getUserPermissionData() {
        return mUserPermissionData;
    }

    public MutableLiveData<Boolean> getIsRestartCloudPhone() {
        return isRestartCloudPhone;
    }

    public PhoneParams getPhoneParams() {
        return phoneParams;
    }

    public MutableLiveData<PhoneRtmpCameraState> getRtmpCameraState() {
        return mRtmpCameraState;
    }

    public void setPhoneParams(PhoneParams phoneParams) {
        this.phoneParams = phoneParams;
    }

    public LiveData<IndividualPhoneActivity.TempState> getTempState() {
        return tempMutableLiveData;
    }

    public void updateTempState() {
        // postValue allows a background thread to set the value. Observers receive null and must
        // handle it.
        new Thread(() -> tempMutableLiveData.postValue(null)).start();
    }

    /**
     * Dropping requestPhoneCallBack means phone-list responses that arrive later call no callback.
     * Only the heartbeat pool is cleared here.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        LogUtils.iTag(TAG, "onCleared:");
        mContactsFile = null;
        mContactsMd5Str = null;
        requestPhoneCallBack = null;
        clearPool();
    }

    /**
     * Stops the heartbeat timer.
     */
    private void clearPool() {
        if (heartDisposablePool != null) {
            heartDisposablePool.clearPool();
        }
    }

    /**
     * 向WEB端上报与哪台云手机正常连接了，以及断开连接
     */
    protected void sendConnectAction(Action disconnect, boolean killProcess) {
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken != null && prefToken.isValid()) {
            if (phoneParams == null) {
                LogUtils.eTag(TAG, "sendConnectAction:云手机数据为空。"
                        + new Throwable("云手机数据为空"));
                return;
            }
            LogUtils.dTag(TAG, "send connect action: " + disconnect.toString());
            ApiClient.getClient()
                    .create(PhoneService.class)
                    .reportStatus(prefToken.getJWT(),
                            phoneParams.id, disconnect)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            int code = response.code();
                            // A CONNECT response starts the heartbeat whatever its HTTP code.
                            if (disconnect.equals(Action.CONNECT)) {
                                LogUtils.iTag(TAG, "向WEB端发送链接成功的状态: " +
                                        disconnect.toString() + ", code == " + code);
                                sendHeart();
                            } else if (disconnect.equals(Action.HEARTBEAT)) {
                                JsonObject json = null;
                                try {
                                    byte[] bytes = response.body().bytes();
                                    Gson gson = new Gson();
                                    json = gson.fromJson(new String(bytes), JsonObject.class);
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "sendConnectAction fromJson: "
                                            + e.getMessage());
                                    e.printStackTrace();
                                }
                                // 解析心跳是否更新权限,200返回正确
                                if (json != null && json.getAsJsonObject("permission") != null) {
                                    // Any missing or unparsable permission data resets upload
                                    // permissions to false and clears mUserPermissionData, and the
                                    // failure branch does the same.
                                    try {
                                        JsonObject jsonObject = json.getAsJsonObject("permission");
                                        Gson gson = new Gson();
                                        UserPermission permission =
                                                gson.fromJson(jsonObject.toString(), UserPermission.class);
                                        LogUtils.dTag(TAG, "user permission " + permission.toString());
                                        // Retrofit delivers Android callbacks on the main thread,
                                        // which is why setValue can be used here.
                                        mUserPermissionData.setValue(permission);
                                        UploadPermissionUtil.getInstance()
                                                .setSuffix(
                                                        permission.isFileUpload(),
                                                        permission.isMediaUpload());
                                        UploadPermissionUtil.getInstance()
                                                .setApkUploadPermission(permission.isUploadApp());
                                    } catch (JsonSyntaxException e) {
                                        mUserPermissionData.setValue(null);
                                        UploadPermissionUtil.getInstance().setSuffix(false, false);
                                        LogUtils.eTag(TAG, "send heartbeat " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                } else {
                                    UploadPermissionUtil.getInstance().setSuffix(false, false);
                                    mUserPermissionData.setValue(null);
                                }

                                // 到期时间
                                if (json != null && json.get("today_expire_time") != null) {
                                    // The expiry check runs on every heartbeat that returns
                                    // "today_expire_time".
                                    String dueTime =
                                            json.get("today_expire_time").getAsString();
                                    LogUtils.iTag(TAG, "到期时间：" + dueTime);
                                    if (PhoneApp.isExpire(dueTime)) {
                                        // Stops the heartbeat before posting event 504, so no more
                                        // heartbeats are sent once the phone has expired.
                                        heartDisposablePool.clearPool();
                                        EventMessageInfo<Void> eventMessageInfo =
                                                new EventMessageInfo<>(null, 504);
                                        EventBus.getDefault().post(eventMessageInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogUtils.eTag(TAG,
                                    "向WEB端发送链接状态失败，onFailure: " +
                                            t.getMessage());
                            if (disconnect.equals(Action.HEARTBEAT)) {
                                UploadPermissionUtil.getInstance().setSuffix(false, false);
                                mUserPermissionData.setValue(null);
                            }
                        }
                    });
        }
        // 断开连接时停止心跳
        if (disconnect.equals(Action.DISCONNECT)) {
            // This runs even when the token is invalid, but it is skipped when phoneParams is null
            // because of the early return above.
            clearPool();
        }

        // 是否需要杀掉进程
        if (killProcess) {
            ((PhoneApp) mApplicationContext).stopCurrentService();
            // The service is stopped before the process is killed. The cast above requires the
            // application context to be a PhoneApp.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    protected void sendReconnectPhone() {
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken != null && prefToken.isValid()) {
            if (phoneParams == null) {
                LogUtils.eTag(TAG, "sendRestartCheckPhone:云手机数据为空。"
                        + new Throwable("云手机数据为空"));
                return;
            }

            // Only one reconnect check at a time. The flag is cleared in both the success and the
            // error handlers below, but it is never set when the token is invalid or phoneParams
            // is null.
            if (isChecking) {
                LogUtils.eTag(TAG,
                        Log.getStackTraceString(new Throwable("重复发送重连请求")));
                return;
            }
            isChecking = true;
            LogUtils.iTag(TAG, "向WEB端发送云手机重连请求，查询云手机状态。");
            Call<CloudPhone> call = ApiClient.getClient()
                    .create(PhoneService.class)
                    .restartCheckPhone(prefToken.getJWT(), phoneParams.id);
            Request request = call.request();
            LogUtils.iTag(TAG, "重连请求 headers: " + request.headers() + ", url: " + request.url());
            // Wraps the Retrofit callback in an Observable so the pending check can be disposed
            // through reconnectDisposablePool.
            Observable<Response<CloudPhone>> observable = Observable.create(emitter -> call.enqueue(new Callback<CloudPhone>() {
                @Override
                public void onResponse(Call<CloudPhone> call, Response<CloudPhone> response) {
                    emitter.onNext(response);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Call<CloudPhone> call, Throwable t) {
                    emitter.onError(t);
                }
            }));
            // Disposes any earlier subscription before subscribing, so the pool only ever holds
            // the current check.
            reconnectDisposablePool.clearPool();
            observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> reconnectDisposablePool.addDisposable(disposable))
                    .subscribe(response -> {
                        int code = response.code();
                        IndividualPhoneActivity.TempState tempState = new IndividualPhoneActivity.TempState();
                        // phoneStatus means different things for the two user kinds. Individual
                        // users get -1 for status 8 or 1, otherwise the raw status. Other users
                        // get 0 for "connected", 1 for "waiting" and 2 for anything else.
                        if (code == 200) {
                            LogUtils.iTag(CHANNEL_TAG, "接收WEB端响应，云手机重连请求发送成功，code == "
                                    + code);
                            CloudPhone body = response.body();
                            if (body != null) {
                                if (PhoneApp.isIndividualUser()) {
                                    int status = body.getStatus();
                                    if (status != CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_USING && status != CloudPhoneContents.CloudPhoneStatus.CLOUD_PHONE_RUNNING) {
                                        tempState.phoneStatus = status;
                                    } else {
                                        LogUtils.iTag(CHANNEL_TAG,
                                                "云手机状态为" + status + "，可以正常使用。");
                                        tempState.phoneStatus = -1;
                                    }

                                } else {
                                    String current_connection_status =
                                            body.getCurrent_connection_status();
                                    if (TextUtils.equals(current_connection_status,
                                            "connected")) {
                                        LogUtils.iTag(CHANNEL_TAG,
                                                "云手机状态为" + current_connection_status + "，可以正常使用。");
                                        tempState.phoneStatus = 0;
                                    } else if (TextUtils.equals(current_connection_status,
                                            "waiting")) {
                                        LogUtils.iTag(CHANNEL_TAG,
                                                "云手机状态为" + current_connection_status);
                                        tempState.phoneStatus = 1;
                                    } else {
                                        LogUtils.iTag(CHANNEL_TAG,
                                                "云手机状态为" + current_connection_status + "，" +
                                                        "云手机状态异常，提示重启。");
                                        tempState.phoneStatus = 2;
                                    }
                                }
                                // Rebuilds phoneParams from the response but keeps kbox_name and
                                // host_type from the previous params, and passes "" in place of
                                // the trial end date.
                                phoneParams = new PhoneParams(String.valueOf(body.getId()),
                                        body.getExtranet_ip(),
                                        body.getControl_port(),
                                        body.getData_port(),
                                        body.getName(),
                                        body.getGateway_address(),
                                        body.getGateway_port(),
                                        body.getRoot(),
                                        body.getWidth(),
                                        body.getHeight(),
                                        body.getInside(), "",
                                        phoneParams.kbox_name,
                                        phoneParams.host_type,
                                        body.getExtranet_ip());
                            }
                        } else {
                            LogUtils.iTag(TAG, "接收WEB端响应，云手机重连请求。code == " + code);
                        }
                        // Observers get the HTTP code here, including for non-200 responses, where
                        // phoneStatus is left at its default.
                        tempState.restartCheckPhoneResult = code;
                        isChecking = false;
                        tempMutableLiveData.setValue(tempState);
                        LogUtils.iTag(TAG, "云手机重连请求结束。");
                    }, throwable -> {
                        isChecking = false;
                        LogUtils.iTag(CHANNEL_TAG,
                                "云手机重连请求发送失败，" +
                                        throwable.getMessage() +
                                        ", url: " + request.url());
                        IndividualPhoneActivity.TempState tempState = new IndividualPhoneActivity.TempState();
                        // 199 marks a failed request rather than an HTTP response, so observers
                        // can tell the two apart.
                        tempState.restartCheckPhoneResult = 199;
                        tempMutableLiveData.setValue(tempState);
                    });
        } else {
            // With no valid token, no request is made and event 500 is posted instead.
            LogUtils.eTag(TAG, "不发送重连请求，token失效。");
            EventMessageInfo<Void> eventMessageInfo =
                    new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID);
            EventBus.getDefault().post(eventMessageInfo);
        }
    }

    /**
     * 立即发送一次心跳，之后每30秒发送一次
     */
    public void sendHeart() {
        sendConnectAction(Action.HEARTBEAT, false);
        // Disposes any running timer before starting a new one, so repeated calls never stack
        // heartbeats. The first heartbeat was already sent just above, so the interval only covers
        // later ones (30 s, 60 s, and so on).
        heartDisposablePool.clearPool();
        Observable.interval(30, TimeUnit.SECONDS, Schedulers.io())
                .compose(ResultHelper.io_main())
                .doOnSubscribe(disposable -> heartDisposablePool.addDisposable(disposable))
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        sendConnectAction(Action.HEARTBEAT, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void refreshPhoneList() {
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken != null && prefToken.isValid()) {
            // Ignores calls while a list request is pending. The flag is cleared on both response
            // and failure.
            if (isRequestPhoneList) {
                return;
            }
            isRequestPhoneList = true;
            LogUtils.iTag(TAG, "向WEB端发送请求，获取云手机列表数据。");
            PhoneService belvonorPhoneService = ApiClient.getClient()
                    .create(PhoneService.class);
            Call<CloudPhoneList> belvonorPhoneService_phoneList =
                    belvonorPhoneService.getPhoneList(prefToken.getJWT());
            Request request = belvonorPhoneService_phoneList.request();
            LogUtils.iTag(TAG,
                    "getPhoneList onResponse headers: " +
                            request.headers() + ", url: " + request.url());
            belvonorPhoneService_phoneList.enqueue(new Callback<CloudPhoneList>() {
                @Override
                public void onResponse(@NonNull Call<CloudPhoneList> call,
                                       @NonNull Response<CloudPhoneList> response) {
                    int code = response.code();
                    // failCode stays 4 for a 204, for any other non-200 code and for an empty
                    // list. It is 13 for an unexpected connection status, and -1 means onFail is
                    // not called.
                    int failCode = 4;
                    if (code == 200) {
                        LogUtils.iTag(TAG, "WEB服务器成功，获取云手机列表数据code == 200。");
                        List<Phone> phones = new ArrayList<>();
                        CloudPhoneList body = response.body();
                        // On 200 both the body and both lists are used without null checks.
                        List<BelvonorPhone> belvonorPhones = body.getBelvonorPhones();
                        for (BelvonorPhone belvonorPhone : belvonorPhones) {
                            // phoneType 1 marks an BelvonorPhone and 2 marks a BaiduPhone. Later
                            // code casts on this value.
                            belvonorPhone.setPhoneType(1);
                            belvonorPhone.setLastTrialEndTime(belvonorPhone.lastTrialEndTime);
                            belvonorPhone.setTrialEndDate(belvonorPhone.trialEndDate);
                            belvonorPhone.setCity(belvonorPhone.city);
                            belvonorPhone.setCountry(belvonorPhone.country);
                            belvonorPhone.setPhone_status(belvonorPhone.phone_status);
                            belvonorPhone.setVm_id(belvonorPhone.vm_id);
                            belvonorPhone.setVm_info(belvonorPhone.vm_info);
                            phones.add(belvonorPhone);
                        }
                        List<BaiduPhone> baiduPhones = body.getBaiduPhones();
                        for (BaiduPhone baiduPhone : baiduPhones) {
                            baiduPhone.setPhoneType(2);
                            baiduPhone.setLastTrialEndTime(baiduPhone.lastTrialEndTime);
                            baiduPhone.setCity(baiduPhone.city);
                            baiduPhone.setCountry(baiduPhone.country);
                            // A Baidu phone fills the common Phone fields from its own ones:
                            // status from getStatusonline, vm_id from the numeric id, and vm_info
                            // from phoneName.
                            baiduPhone.setPhone_status(baiduPhone.getStatusonline());
                            baiduPhone.setVm_id(baiduPhone.id + "");
                            baiduPhone.setVm_info(baiduPhone.phoneName);
                            phones.add(baiduPhone);
                        }
                        if (phones.size() <= 0) {
                            LogUtils.iTag(CHANNEL_TAG, "服务器返回的云手机列表数据异常. body==null ");
                        } else {
                            // Only the first phone is used. Belvonor phones are added before Baidu
                            // ones, so an Belvonor phone is picked whenever the list has one.
                            int defNum = 0;
                            Phone phone = phones.get(defNum);
                            if (phone.phoneType == 1) {
                                BelvonorPhone belvonorPhone = (BelvonorPhone) phone;
                                PhoneApp.setAllPhoneListId(belvonorPhone.vm_id);
                                PreferenceUtil.put(PhoneApp.getAppContext(),
                                        "current_phone_id",
                                        belvonorPhone.vm_id);
                                PreferenceUtil.put(PhoneApp.getAppContext(),
                                        "current_phone_root",
                                        belvonorPhone.enableRoot);
                                phoneParams = new PhoneParams(belvonorPhone.vm_id,
                                        belvonorPhone.vm_ip,
                                        belvonorPhone.vm_port,
                                        belvonorPhone.vm_display_port,
                                        belvonorPhone.vm_info,
                                        belvonorPhone.gatewayAddress,
                                        belvonorPhone.gatewayPort,
                                        belvonorPhone.enableRoot,
                                        belvonorPhone.width,
                                        belvonorPhone.height,
                                        belvonorPhone.inside,
                                        belvonorPhone.trialEndDate,
                                        belvonorPhone.kbox_name,
                                        belvonorPhone.host_type,
                                        belvonorPhone.vm_control_ip);
                                LogUtils.iTag(CHANNEL_TAG, "云手机: " + belvonorPhone.toString());
                                String currentConnectionStatus =
                                        belvonorPhone.currentConnectionStatus;
                                if (TextUtils.equals(currentConnectionStatus, "connected")) {
                                    LogUtils.iTag(CHANNEL_TAG, "云手机状态为：" +
                                            currentConnectionStatus + ", 状态正常，可以直接连接。");
                                    if (requestPhoneCallBack != null) {
                                        requestPhoneCallBack.onConnected();
                                    }
                                    failCode = -1;
                                } else if (TextUtils.equals(currentConnectionStatus,
                                        "waiting")) {
                                    LogUtils.iTag(CHANNEL_TAG,
                                            "云手机状态为：" + currentConnectionStatus);
                                    if (requestPhoneCallBack != null) {
                                        requestPhoneCallBack.onWaitConnect();
                                    }
                                    failCode = -1;
                                } else {
                                    LogUtils.eTag(CHANNEL_TAG,
                                            "云手机状态为：" + currentConnectionStatus
                                                    + ",云手机状态异常。");
                                    failCode = 13;
                                }
                            } else {
                                // A Baidu phone first in the list calls no callback at all and
                                // leaves phoneParams unchanged.
                                failCode = -1;
                            }
                        }
                    } else if (code == 204) {
                        LogUtils.eTag(CHANNEL_TAG, "用户没有绑定云手机，退出登录。code==" + code);
                    } else {
                        LogUtils.eTag(CHANNEL_TAG, "获取云手机列表失败，服务异常。 code=" + code);
                    }
                    // Exactly one callback per response: onConnected, onWaitConnect, or onFail.
                    if (requestPhoneCallBack != null && failCode != -1) {
                        requestPhoneCallBack.onFail(failCode);
                    }
                    LogUtils.iTag(TAG, "get phone list, end");
                    isRequestPhoneList = false;

                }

                @Override
                public void onFailure(@NonNull Call<CloudPhoneList> call,
                                      @NonNull Throwable t) {
                    LogUtils.eTag(CHANNEL_TAG,
                            "请求云手机参数失败，url: " +
                                    request.url() + ", onFailure: " + t.getMessage());
                    isRequestPhoneList = false;
                    // A network failure always reports 8.
                    if (requestPhoneCallBack != null) {
                        requestPhoneCallBack.onFail(8);
                    }
                }
            });
        } else {
            LogUtils.eTag(TAG, "refreshPhoneList: token == null.");
            EventMessageInfo<Void> eventMessageInfo =
                    new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID);
            EventBus.getDefault().post(eventMessageInfo);
        }
    }

    public void uploadPushToken(String token) {
        LogUtils.iTag(TAG, "uploadPushToken: ");
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken != null && prefToken.isValid()) {
            // An empty push token returns without posting any event, unlike the invalid-token
            // case.
            if (TextUtils.isEmpty(token)) {
                LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("推送token为空。")));
                return;
            }
            LogUtils.iTag(TAG, "向web端上报推送 token,机型：" +
                    Build.MANUFACTURER.toUpperCase());
            ApiClient.getClient()
                    .create(PhoneService.class)
                    .uploadPushToken(prefToken.getJWT(), new MachineInfo(token))
                    .enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            int code = response.code();
                            if (code == 200) {
                                LogUtils.iTag(TAG, "推送token上传成功，返回码：" + code);
                            } else {
                                LogUtils.eTag(TAG, "推送token上传失败，返回码：" + code);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("上传推送token请求失败")));
                        }
                    });
        } else {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("token 失效。")));
            EventMessageInfo<Void> eventMessageInfo =
                    new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID);
            EventBus.getDefault().post(eventMessageInfo);
        }
    }

    public void showControlNotification() {
        LogUtils.iTag(TAG, "showControlNotification: ");
    }

    /**
     * 在手机生成一个通讯录文件并返回通讯录MD5.判断完联系人是否上传成功后，回调上传结果
     *
     * @param isReadContacts  云手机是否支持上传联讯录
     * @param isCloudTryPhone 为 true 时总是上传联系人
     * @param md5 云端联系人MD5
     * @param callBack        结果回调
     */
    public void uploadContacts(boolean isReadContacts,
                               final boolean isCloudTryPhone,
                               String md5,
                               UploadContactsCallBack callBack) {
        // When the cloud phone cannot read contacts, a JSON file with empty "name" and "tel"
        // arrays is always uploaded, and no MD5 comparison is made.
        if (!isReadContacts) {
            Map<String, String[]> dicts = new HashMap<>();
            dicts.put("name", new String[0]);
            dicts.put("tel", new String[0]);
            mContactsFile = getMd5Contacts(new Gson().toJson(dicts));
            uploadContactsFile(callBack);
            return;
        }
        // 云端支持联系人权限
        // 检测联系人是否需要更新
        if (!isNeedQueryContacts(md5)) {
            // Cloud and stored MD5 match, so nothing is queried or uploaded, and the callback gets
            // (null, null).
            if (callBack != null) {
                callBack.onUploadResult(null, null);
            }
            return;
        }
        ContactUtils.getInstance().queryContacts(mApplicationContext, contacts -> {
            // Capture the previous MD5 first, because getMd5Contacts overwrites mContactsMd5Str.
            // Before this runs, isNeedQueryContacts has loaded that field from the stored
            // "contacts_md5". If neither condition below holds, callBack is never called.
            String md5Str = mContactsMd5Str;
            mContactsFile = getMd5Contacts(contacts);
            // A cloud trial phone uploads even when the local MD5 has not changed.
            if (isCloudTryPhone || !TextUtils.equals(md5Str, mContactsMd5Str)) {
                // 联系人MD5改变，需要上传
                uploadContactsFile(callBack);
            }
        });
    }

    /**
     * 检查联系人MD5是否改变（内容改变），同时是否需要检测云端
     *
     * @param md5 接收云端联系人MD5
     */
    private boolean isNeedQueryContacts(String md5) {
        // Side effect: this loads the stored MD5 into mContactsMd5Str, and uploadContacts reads it
        // afterwards as the previous value.
        mContactsMd5Str = (String) PreferenceUtil.get(PhoneApp.getAppContext(),
                "contacts_md5", "");
        LogUtils.iTag(TAG, "云端联系人MD5: " + md5 + ", Sp: " + mContactsMd5Str);
        // An empty cloud MD5 or an empty stored MD5 always forces a fresh query of the local
        // contacts.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        if (TextUtils.isEmpty(mContactsMd5Str)) {
            return true;
        }
        return !TextUtils.equals(md5, mContactsMd5Str);
    }

    // 上传联系人
    private void uploadContactsFile(UploadContactsCallBack callBack) {
        if (mContactsFile == null) {
            LogUtils.eTag(TAG, "没有获取到联系人数据。");
            if (callBack != null) {
                callBack.onUploadResult(null, null);
            }
            return;
        }
        // An empty file uploads nothing, and callBack is not called.
        if (mContactsFile.length() > 0) {
            String path = mContactsFile.getPath();
            FileUtil.uploadFile(mApplicationContext, path, new FileUtil.OnUploadListener() {
                @Override
                public void onUploadProgress(double progress) {
                }

                @Override
                public void onUploadSuccess(String downloadPath, UploadResponse response) {
                    LogUtils.iTag(TAG, "联系人数据下载路径：" + downloadPath);
                    if (callBack != null) {
                        // Reports the MD5 of the data just uploaded, so it can be compared with
                        // the cloud MD5 next time.
                        callBack.onUploadResult(downloadPath, mContactsMd5Str);
                    }
                }

                @Override
                public void onUploadFail() {
                    LogUtils.eTag(TAG, "联系人上传失败");
                    if (callBack != null) {
                        callBack.onUploadResult(null, null);
                    }
                }

                @Override
                public void onCutError(IOException e) {
                }
            });
        }
    }

    // 联系人MD5
    private File getMd5Contacts(String data) {
        // Empty data gives a null MD5 and a null file, so uploadContactsFile then reports (null,
        // null).
        if (TextUtils.isEmpty(data)) {
            mContactsMd5Str = null;
            LogUtils.eTag(TAG, "通讯录数据为空。");
            return null;
        }
        // The MD5 is taken over the UTF-8 bytes, the same bytes written to the file below.
        byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
        //获取联系人数据的MD5
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(dataBytes, 0, dataBytes.length);
            mContactsMd5Str = FileUtil.bytesToHexString(mDigest.digest());
            LogUtils.iTag(TAG, "本地联系人MD5: " + mContactsMd5Str);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "获取MD5失败，e: " + e);
            mContactsMd5Str = null;
            e.printStackTrace();
        }
        File contactFile = null;
        FileOutputStream fos = null;
        try {
            // The same contacts.txt is reused, and FileOutputStream truncates it, so each call
            // replaces the previous contents.
            File file = new File(PathUtils.getExternalAppFilesPath(), "contacts.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(dataBytes);
            // The MD5 is stored only after the write succeeds, so a failed write leaves the
            // previous stored MD5 in place.
            PreferenceUtil.put(PhoneApp.getAppContext(), "contacts_md5", mContactsMd5Str);
            contactFile = file;
        } catch (Exception e) {
            LogUtils.eTag(TAG, "联系人数据存储失败：" + Log.getStackTraceString(e));
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return contactFile;
    }


    /**
     * Sets up RTMP publishing from the camera. Publishing starts in surfaceCreated, once the view
     * is attached.
     */
    public void initRtpm(ViewGroup surfaceViewGroup, OpenCameraPreview openCameraPreview, boolean isOpenCameraMenu) {
        mOpenCameraPreview = openCameraPreview;
        mSurfaceViewGroup = surfaceViewGroup;
        if (isOpenCameraMenu) {
            // Opening from the camera menu always starts on the back camera. Otherwise the last
            // facing is kept.
            currentCameraFacing = CameraHelper.Facing.BACK;
        }
        mCameraView = new SrsCameraView(surfaceViewGroup.getContext());
        mCameraView.setCameraId(currentCameraFacing == CameraHelper.Facing.BACK ?
                Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        mPublisher = new SrsPublisher(mCameraView);
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        //设置状态回调
        mCameraView.getHolder().addCallback(this);

        // The callback registered just above is in place before the view is added, so
        // surfaceCreated reaches this class. At 1×1 the view is almost invisible but still gets a
        // surface.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
        mSurfaceViewGroup.addView(mCameraView, lp);
    }

    public void onCameraButtonClick(View v) {
        if (v.getId() == R.id.replace_camera) {
            LogUtils.iTag(TAG, "initData: Click toggleCamera");
            currentCameraFacing = currentCameraFacing == CameraHelper.Facing.BACK
                    ? CameraHelper.Facing.FRONT : CameraHelper.Facing.BACK;
            isStartSwitch = true;
            // Moves to the next camera id, wrapping around. With 2 cameras, id 1 becomes 0.
            // currentCameraFacing is toggled separately, so the two stay in step only with two
            // cameras.
            mPublisher.switchCameraFace((mPublisher.getCameraId() + 1) % Camera.getNumberOfCameras());
            isStartSwitch = false;
            // 切换到前置
            if (currentCameraFacing == CameraHelper.Facing.FRONT) {
                // The torch is turned off on a switch to the front camera. A switch back to the
                // back camera posts no state.
                isOpenLight = false;
                mRtmpCameraState.setValue(new PhoneRtmpCameraState(isOpenLight,
                        CameraHelper.Facing.FRONT));
            }
        } else if (v.getId() == R.id.flash_light) {
            // The torch is only offered on the back camera.
            if (currentCameraFacing == CameraHelper.Facing.FRONT) {
                ToastUtils.showToast(R.string.take_video_not_light);
                return;
            }
            if (isOpenLight) {
                isOpenLight = false;
                mCameraView.stopTorch();
            } else {
                isOpenLight = true;
                mCameraView.startTorch();
            }
            mRtmpCameraState.setValue(new PhoneRtmpCameraState(isOpenLight));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated: camera");
        // Falls back to 1280×720 while no preview size has been set. The same size is used for
        // output.
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            mPublisher.setPreviewResolution(mPreviewWidth, mPreviewHeight);
            mPublisher.setOutputResolution(mPreviewWidth, mPreviewHeight);
        } else {
            mPublisher.setPreviewResolution(1280, 720);
            mPublisher.setOutputResolution(1280, 720);
        }
        // Orientation 0, and video only, with no audio.
        mPublisher.setOrientation(0);
        mPublisher.setVideoHDMode();
        mPublisher.setSendVideoOnly(true);
        mPublisher.startCamera();

        // Needs mOpenCameraPreview from initRtpm. The URL is the RTMP live base followed by the
        // rtmpid.
        String url = BaseHost.getRtmpLiveUrl() + mOpenCameraPreview.getRtmpid();
        Log.d(TAG, "surfaceCreated: url:" + url);
        mPublisher.startPublish(url);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        LogUtils.iTag(TAG, "RTMP camera changed.");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtils.iTag(TAG, "RTMP camera destroyed: ");
        // Stops publishing but leaves the view attached. closeRtpm removes it.
        releaseCamera();
    }

    /**
     * Also resets the torch flag and posts it, so the UI shows the torch as off.
     */
    private void releaseRtmpCamera() {
        isOpenLight = false;
        mRtmpCameraState.setValue(new PhoneRtmpCameraState(isOpenLight));
        releaseCamera();
    }

    private void releaseCamera() {
        // 未开启推流
        if (mCameraView == null) {
            return;
        }
        // stopPublish is only called while encoding.
        if (mCameraView.ismIsEncoding()) {
            mPublisher.stopPublish();
        }
    }

    private void setErrorCode(int errorCode) {
        // setValue must run on the main thread, so the error is handed over there. The view is
        // removed after the error state is set.
        Observable.create(emitter -> emitter.onNext(errorCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    mRtmpCameraState
                            .setValue(new PhoneRtmpCameraState(errorCode));
                    removeSurfaceView();
                });
    }

    /**
     * Does nothing unless both the view and its parent are still set.
     */
    private void removeSurfaceView() {
        if (mCameraView != null && mSurfaceViewGroup != null) {
            // Nulling mCameraView makes later releaseCamera calls return early, and makes a second
            // removal a no-op.
            mSurfaceViewGroup.removeView(mCameraView);
            mSurfaceViewGroup = null;
            mCameraView = null;
        }
    }

    public void closeRtpm() {
        LogUtils.iTag(TAG, "closeRtpm: ");
        // Stop publishing first. After removeSurfaceView, releaseCamera can no longer reach the
        // publisher.
        releaseRtmpCamera();
        removeSurfaceView();
    }

    public void requestUserPermission() {
        LogUtils.iTag(TAG, " start request user permission");
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken != null && prefToken.isValid()) {
            ApiClient.getClient()
                    .create(PhoneService.class)
                    .checkUserPermissions(prefToken.getJWT())
                    .enqueue(new Callback<UserPermission>() {
                        @Override
                        public void onResponse(@NonNull Call<UserPermission> call,
                                               @NonNull Response<UserPermission> response) {
                            int code = response.code();
                            LogUtils.iTag(TAG, "checkUserPermissions: response code " + code);
                            // Any code other than 200, or a failure, clears the permission data.
                            if (code == 200) {
                                UserPermission userPermission = response.body();
                                mUserPermissionData.setValue(userPermission);
                            } else {
                                mUserPermissionData.setValue(null);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<UserPermission> call,
                                              @NonNull Throwable t) {
                            LogUtils.eTag(TAG,
                                    "checkUserPermissions onFailure: " +
                                            t.getMessage());
                            mUserPermissionData.setValue(null);
                        }

                    });
            // Logged right after enqueue, before any response arrives.
            LogUtils.iTag(TAG, " end request user permission");
        } else {
            LogUtils.eTag(TAG, "refreshPhoneList: token == null.");
            EventMessageInfo<Void> eventMessageInfo =
                    new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID);
            EventBus.getDefault().post(eventMessageInfo);
        }
    }

    public DefaultDisposablePoolImpl uploadFile(File file,
                                                FileUtil.OnUploadListener onUploadListener) {
        // The returned pool lets the caller cancel the upload.
        return FileUtil.uploadFile(mApplicationContext,
                file.getPath(),
                onUploadListener);
    }

    /**
     * 请求回调接口
     */
    interface RequestPhoneCallBack {

        /**
         * Called only when the first phone is an BelvonorPhone whose status is "connected".
         */
        void onConnected();

        void onWaitConnect();

        /**
         * Codes: 4 for a non-200 response or an empty list, 13 for an unexpected connection
         * status, 8 for a network failure.
         */
        void onFail(int code);
    }

    interface UploadContactsCallBack {

        /**
         * (null, null) means nothing was uploaded: no data, no change needed, or a failed upload.
         */
        void onUploadResult(String downloadPath, String md5);
    }

    /**
     * ********************************************** 推流回调接口 *****************************************************************************
     */
    @Override
    public void onNetworkWeak() {
        Log.d(TAG, "onNetworkWeak: ");
    }

    @Override
    public void onNetworkResume() {
        Log.d(TAG, "onNetworkResume: ");
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        Log.d(TAG, "onEncodeIllegalArgumentException: ");
    }

    @Override
    public void onRecordPause() {
        Log.d(TAG, "onRecordPause: ");
    }

    @Override
    public void onRecordResume() {
        Log.d(TAG, "onRecordResume: ");
    }

    @Override
    public void onRecordStarted(String msg) {
        Log.d(TAG, "onRecordStarted: " + msg);
    }

    @Override
    public void onRecordFinished(String msg) {
        Log.d(TAG, "onRecordFinished: " + msg);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        Log.d(TAG, "onRecordIllegalArgumentException: " + e.getMessage());
    }

    @Override
    public void onRecordIOException(IOException e) {
        Log.d(TAG, "onRecordIOException: " + e.getMessage());
    }

    @Override
    public void onRtmpConnecting(String msg) {
        Log.d(TAG, "onRtmpConnecting: " + msg);
    }

    @Override
    public void onRtmpConnected(String msg) {
        Log.d(TAG, "onRtmpConnected: " + msg);
        // new Handler() binds to the calling thread's Looper. Observers see state 0 only 2000 ms
        // after the connection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRtmpCameraState.setValue(new PhoneRtmpCameraState(0));
            }
        }, 2000);
    }

    @Override
    public void onRtmpVideoStreaming() {
    }

    @Override
    public void onRtmpAudioStreaming() {
    }

    @Override
    public void onRtmpStopped() {
        Log.d(TAG, "onRtmpStopped: ");
    }

    @Override
    public void onRtmpDisconnected() {
        Log.d(TAG, "onRtmpDisconnected: ");
    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Log.d(TAG, "onRtmpVideoFpsChanged: ");
    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        Log.d(TAG, "onRtmpVideoBitrateChanged: ");
    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {
        Log.d(TAG, "onRtmpAudioBitrateChanged: ");
    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        Log.d(TAG, "onRtmpSocketException: " + e.getMessage());
        // Socket and IO errors both report 1002 and tear down the camera view.
        setErrorCode(1002);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        Log.d(TAG, "onRtmpIOException: " + e.getMessage());
        setErrorCode(1002);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        Log.d(TAG, "onRtmpIllegalArgumentException: " + e.getMessage());
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        Log.d(TAG, "onRtmpIllegalStateException: " + e.getMessage());
    }
    public static final String CHANNEL_TAG = "channel_tag";
}
