package com.belvonor.cloudphone.ui.phone;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.message.pojo.App;
import com.belvonor.cg.android.core.message.pojo.DefaultSensorType;
import com.belvonor.cg.android.core.message.pojo.HandshakeStatus;
import com.belvonor.cg.android.core.message.pojo.MonitorSensor;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
import com.belvonor.cg.android.core.message.pojo.StopMonitor;
import com.belvonor.cg.android.core.message.pojo.TakeVideo;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.Action;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.TakeVideoActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.preview.PreviewFragment;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.ui.widget.NetWorkConnectView;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.utils.PackageUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts a single cloud phone session. It owns the control channel callbacks, maps touch input to
 * the remote screen and serves remote camera, sensor and vibrator requests.
 */
public class IndividualPhoneActivity extends BaseActivity implements
        SocketLifecycleListener, VibratorListener, TextureView.SurfaceTextureListener,
        ChannelStatusListener, LoadingDialog.OnDialogDismissListener {

    static final String TAG = IndividualPhoneActivity.class.getSimpleName();

    private PhoneViewModel phoneViewModel;
    private Vibrator vibrator;

    private PhoneParams phoneParams;

    private static PhoneApp phoneAppApplication;

    private KeyBoardEdittext mKeyBoardEt;

    private SocketLifecycleObserver mSocketLifecycleObserver;

    private ConstraintLayout surfaceHolder;

    private int surfaceHolderWidth;
    private int surfaceHolderHeight;

    private NetWorkState mNetWorkState = NetWorkState.NONE;

    private boolean isNeedInitLocalFloatButton = true;

    private TipsErrorDialog mTipsErrorDialog;

    private RelativeLayout waitConnectView;

    private NetWorkConnectView netWorkConnectView;

    private IndividualPhoneUtilWindow mPhoneUtilWindow;

    /**
     * This flag is written from socket callbacks and handler tasks, so it is volatile.
     */
    private volatile boolean isNeedReConnect = false;

    private boolean isFromFloat = true;

    private boolean isRealBackground = true;

    private boolean isKickOffLine = false;


    @Override
    public void onBackPressed() {
        LogUtils.iTag(TAG, "onBackPressed：返回。");

        // On IPTV the back key is ignored entirely.
        if (RomUtil.isIPTV()) {
            return;
        }

        // The reference is dropped, so a new window is created the next time one is needed.
        if (mPhoneUtilWindow != null && mPhoneUtilWindow.isShowing()) {
            mPhoneUtilWindow.dismiss();
            mPhoneUtilWindow = null;
        }
        //相机预览界面
        if (previewFragment != null && previewFragment.isAdded()) {
            LogUtils.iTag(TAG, "onBackPressed：相机预览界面，返回。");
            // When the camera preview is showing, back only removes it and restores the float
            // button.
            getSupportFragmentManager().beginTransaction().remove(previewFragment).commit();
            isNeedInitLocalFloatButton = true;
            showLocalFloatButton();
        } else {
            if (mSocketLifecycleObserver != null) {
                // The remote side gets a complete press, with DOWN followed by UP.
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
    }

    private Matrix mMatrix = new Matrix();
    private Handler mHandler = new MyHandler(this);
    /**
     * -1 marks the soft keyboard as hidden, and mKeyBoardStatus starts in that state.
     */
    private int KEY_BOARD_STATUS_HIDE = -1;

    private int mKeyBoardStatus = -1;

    private boolean isControllerConnect = false;

    private int mBlackWidth = 0;

    boolean isActivityPortrait = true;

    /**
     * This is kept as a field so the same instance can be posted and later removed from mHandler.
     */
    private Runnable closeCameraRunnable = () -> closeRtmpCamera(true);

    private void updateMatrix(int x, int y) {
        // The holder size is read only while a cached dimension is still zero. After that it is
        // not refreshed, even if the holder is laid out again.
        if (surfaceHolderWidth == 0 || surfaceHolderHeight == 0) {
            surfaceHolderWidth = surfaceHolder.getMeasuredWidth();
            surfaceHolderHeight = surfaceHolder.getMeasuredHeight();
        }
        LogUtils.iTag(TAG, "更新点击事件缩放比 surfaceHolder 宽高： " + surfaceHolderWidth + ", " + surfaceHolderHeight);


        int statusBarHeight = getStatusBarHeight(this);
        // The matrix maps holder coordinates to the given x/y size. For example, x = 1080 over a
        // 540 px wide holder gives scaleX = 2.0.
        float scaleX = 1.0f * x / surfaceHolderWidth;
        float scaleY = 1.0f * y / surfaceHolderHeight;

        // On a landscape tablet the status bar height moves from width to height. With width 2000,
        // height 1200, status bar 50 and mBlackWidth 100, realWidth is 1950 and realHeight is
        // 1250. At rotation 0 or 180 that gives x / 1050 and y / 1950.
        if (isTablet(this) && !isActivityPortrait) {
            int realWidth = surfaceHolderWidth - statusBarHeight;
            int realHeight = surfaceHolderHeight + statusBarHeight;

            //平板横屏时按旋转角度交换宽高
            int rotation = SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0);
            float fixScaleX;
            float fixScaleY;
            if (rotation == 0 || rotation == 180) {
                fixScaleX = 1.0f * x / (realHeight - mBlackWidth * 2);
                fixScaleY = 1.0f * y / realWidth;
            } else {
                fixScaleX = 1.0f * x / realWidth;
                fixScaleY = 1.0f * y / realHeight;
            }

            LogUtils.iTag(TAG, "更新平板点击缩放比: " + fixScaleX + ", " + fixScaleY);
            mMatrix.reset();
            mMatrix.setScale(fixScaleX, fixScaleY);
        } else {
            mMatrix.reset();
            mMatrix.setScale(scaleX, scaleY);
        }

    }

    @Override
    public void onConnect() {
        LogUtils.dTag(TAG, "onConnect.");
        // A new connection clears both reconnect flags before the handshake.
        isNeedReConnect = false;
        isReconnect = false;

        if (mTipsErrorDialog != null && mTipsErrorDialog.isShowing()) {
            mTipsErrorDialog.dismiss();
        }

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the area used by system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        //校验Token
        token = PreferenceUtil.getPrefToken(getApplication());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "控制通道握手，token为空.");
        }
        String username = PreferenceUtil.getUsername(PhoneApp.getAppContext());
        // An empty stored username falls back to phoneParams.id. Width and height are sent as 0,
        // and only the real density is passed.
        mSocketLifecycleObserver.handshake(TextUtils.isEmpty(username) ? phoneParams.id : username,
                token.getRaw(),
                0,
                0,
                dm.densityDpi);

        // The view is only touched on the UI thread.
        runOnUiThread(() -> {
            if (netWorkConnectView.isShowing()) {
                netWorkConnectView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onReConnect(int result) {
        // Result 0 is success and 2 is a timeout that is only logged. Any other value stops
        // reconnecting and shows a message that depends on the user type.
        if (result == 0) {
            LogUtils.dTag(TAG, "onReConnect：RE_CONNECT_SUCCESS.");
            ToastUtils.showToast(R.string.cloud_phone_reconnect_success);
            isNeedReConnect = false;
        } else if (result == 2) {
            LogUtils.eTag(TAG, "控制通道重连超时。");
        } else {
            LogUtils.eTag(TAG, "控制通道重连异常，显示弹框提示用户重启云手机。");
            runOnUiThread(() -> {
                netWorkConnectView.releaseTimeOut();
                if (netWorkConnectView != null) {
                    if (PhoneApp.isIndividualUser()) {
                        netWorkConnectView.setNetWorkText("云手机暂时无法使用，请退出重进或者重启云手机来尝试恢复云手机。");
                    } else {
                        netWorkConnectView.setNetWorkText("云手机暂时无法使用，请点击屏幕左侧的悬浮按钮，进入“我的”页面，点击“重启云手机”来尝试恢复云手机");
                    }
                }
            });
            mSocketLifecycleObserver.stopReConnect();
            isNeedReConnect = false;
        }
        // isReconnect is cleared for every result.
        isReconnect = false;
    }

    @Override
    public void onConnectFail() {
        LogUtils.eTag(TAG, "onConnectFail: 控制通道建立链接失败，2秒后开始重连。");
        // Without a handler no retry is scheduled and event 100 is not posted.
        if (mHandler == null) {
            LogUtils.eTag(TAG, "onConnectFail: mHandler = null");
            return;
        }
        EventBus.getDefault().post(new EventMessageInfo<>(null, 100));

        // isNeedReConnect is set only when the delayed task runs, 2000 ms after event 100 is
        // posted.
        mHandler.postDelayed(() -> {
            LogUtils.eTag(TAG, "等待两秒后，开始重连");
            isNeedReConnect = true;
            reconnectControlAndShowDialog(false, false);
        }, 2000);

    }

    @Override
    public void onClose() {
        LogUtils.eTag(TAG, "onClose：云手机控制通道关闭。");

        // A kick-off sets isKickOffLine first, so a close that follows it does not report
        // DISCONNECT.
        if (!isKickOffLine) {
            phoneViewModel.sendConnectAction(Action.DISCONNECT, false);
        }
    }

    /**
     * 控制通道异常，需要将已开启的视频通道关闭
     */
    @Override
    public void onError() {
        isControllerConnect = false;
        mSocketLifecycleObserver.sendBackground();
        LogUtils.eTag(TAG, "控制通道异常,需要关闭显示通道 current network status: " + mNetWorkState);
        EventBus.getDefault().post(new EventMessageInfo<>(null, 101));
        // isNeedReConnect makes repeated errors skip the close and reconnect below. The background
        // notice and event 101 are still sent on every call.
        if (isNeedReConnect || mHandler == null) {
            return;
        }
        isNeedReConnect = true;

        LogUtils.iTag(TAG, "控制通道异常,关闭音视频通道。");
        closeConnection(true, true);

        runOnUiThread(() -> ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt));

        mKeyBoardStatus = KEY_BOARD_STATUS_HIDE;

        // A background timeout leaves the connection closed with isNeedReConnect still true, so
        // later errors also return early.
        if (phoneAppApplication.isBackgroundTimeOut()) {
            LogUtils.iTag(TAG, "在后台超时，不需要重连。");
            return;
        }

        runOnUiThread(() -> {
            LogUtils.eTag(TAG, "control onError, reconnect control");
            reconnectControlAndShowDialog(true, true);
        });
    }


    Token token;
    private PreviewFragment previewFragment;
    private OpenCameraPreview mOpenCameraPreview;
    private List<App> pushMessageList = new ArrayList<>();
    private List<String> badgeMessageList = new ArrayList<>();
    private boolean isReconnect = false;
    private String pushToken = "";
    private int mHandshakeNum = 0;


    @Override
    public void onHandshakeResponse(HandshakeStatus handshakeStatus) {
        LogUtils.iTag(TAG, "处理控制通道握手响应 : " + handshakeStatus.toString());
        try {
            // Only a non-null status whose Code is not "200" counts as a failure. The remote side
            // is then left unconfigured and none of the queued messages below are sent.
            if (handshakeStatus != null && !TextUtils.equals(handshakeStatus.Code, "200")) {
                LogUtils.eTag(TAG, "云手机握手失败。Code == " + handshakeStatus.Code);

                // The failure dialog is raised only once the counter passes 3. The counter is then
                // reset, so a later failure run starts counting from zero.
                if (mHandshakeNum > 3) {
                    mHandshakeNum = 0;
                    failedToLogin(10);
                }
                return;
            }
            mHandshakeNum = 0;
            phoneViewModel.sendConnectAction(Action.CONNECT, false);
            isControllerConnect = true;
            mSocketLifecycleObserver.sendForeground();

            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            mSocketLifecycleObserver.sendHasVibrator(vibrator.hasVibrator());
            // hasAmplitudeControl() exists only from API 26 (O), so older devices report false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mSocketLifecycleObserver.sendHasAmplitudeControl(false);
            } else {
                mSocketLifecycleObserver.sendHasAmplitudeControl(vibrator.hasAmplitudeControl());
            }
            if (!TextUtils.isEmpty(pushToken)) {
                mSocketLifecycleObserver.sendNewPushToken(pushToken);
            }
            // Push apps and badge package names queued before the handshake are replayed here in
            // arrival order. They are cleared afterwards so each one goes out only once.
            for (App mApp : pushMessageList) {
                mSocketLifecycleObserver.startAppByUri(mApp);
            }
            for (String packageName : badgeMessageList) {
                mSocketLifecycleObserver.startAppByPackage(packageName);
            }
            pushMessageList.clear();
            badgeMessageList.clear();

            // An empty App always follows the queued requests, even when both queues were empty.
            mSocketLifecycleObserver.startAppByUri(new App());
        } catch (NumberFormatException e) {
            LogUtils.eTag(TAG, "remote screen width/height invalid: "
                    + handshakeStatus.Width + ", " + handshakeStatus.Height);
        }

    }


    @Override
    public void onMonitorSensor(MonitorSensor monitorSensor) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSocketLifecycleObserver.startMonitorSensor(
                sensorManager,
                monitorSensor.Type,
                monitorSensor.SamplingPeriodUs,
                monitorSensor.MaxBatchReportLatencyUs);
    }

    @Override
    public void onStopMonitorSensor(StopMonitor stopMonitor) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSocketLifecycleObserver.stopMonitorSensor(sensorManager, stopMonitor.Type);
    }

    @Override
    public void onQuerySensors() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        mSocketLifecycleObserver.sendSensorList(sensors);
    }

    @Override
    public void onGetDefaultSensor(DefaultSensorType defaultSensorType) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(defaultSensorType.SensorType);
        mSocketLifecycleObserver.sendDefaultSensorId(sensor.getId());
    }

    @Override
    public void onTakeVideo(TakeVideo takeVideo) {
        LogUtils.iTag(TAG, "处理视频拍摄请求。");
        // Without permission the remote side gets a null result instead of a video.
        if (!checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机")) {
            LogUtils.eTag(TAG, "没有拍摄权限。");
            mSocketLifecycleObserver.sendTakeVideoResult(null);
            return;
        }
        jumpTakeVideoActivity(false);
    }

    private void requestPushVideo() {//相机权限申请
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO)) {
            jumpTakeVideoActivity(true);
        } else {
            Log.d(TAG, "onTakeVideo: requestPermissions");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO, result -> {
                // A result of 0 means the permissions were granted.
                if (result == 0) {
                    jumpTakeVideoActivity(true);
                } else {
                    ToastUtils.showToast(getString(R.string.phone_get_permission_restart));
                    mSocketLifecycleObserver.sendTakeVideoResult(null);
                    // After a permanent refusal the user is directed to this app's details page in
                    // system settings.
                    if (PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO)) {
                        //不再友好提示
                        new AlertDialog.Builder(this)
                                .setMessage("需要授予权限才能使用相机功能")
                                .setPositiveButton("去设置", (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                                    startActivity(intent);
                                })
                                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
                    }
                }
            });
        }
    }


    @Override
    public void onKickOffLine() {
        LogUtils.iTag(TAG, "被踢下线。 ");
        // This is set before anything else so that onClose skips the DISCONNECT action.
        isKickOffLine = true;
        runOnUiThread(() -> waitConnectView.setVisibility(View.VISIBLE));

        // Outside the camera UI the login failure flow (9) takes over. Otherwise only the channels
        // close and reconnecting stops.
        if (!PackageUtils.isCameraUi(this)) {
            failedToLogin(9);
        } else {
            //停止重连
            if (mSocketLifecycleObserver != null) {
                closeConnection(true, true);
                mSocketLifecycleObserver.stopReConnect();
                isReconnect = false;
            }
        }

    }

    private void jumpTakeVideoActivity(boolean isFromFloatButton) {
        int cameraCount = Camera.getNumberOfCameras();
        LogUtils.iTag(TAG, "numberOfCameras == " + cameraCount);
        // With no camera only a toast is shown, and no result is sent back to the remote side.
        if (cameraCount <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
        String rtmpUrl = BaseHost.getRtmpUrl();
        LogUtils.iTag(TAG, "jumpTakeVideo: RtmpUrl = " + rtmpUrl);
        Intent cameraPreviewIntent = new Intent(IndividualPhoneActivity.this, TakeVideoActivity.class);
        cameraPreviewIntent.putExtra("rtmp_url", rtmpUrl);
        cameraPreviewIntent.putExtra("is_from_float_button", isFromFloatButton);
        // Request code 100 identifies the result from TakeVideoActivity.
        startActivityForResult(cameraPreviewIntent, 100);
        isRealBackground = false;
    }

    @Override
    public void onTakePicture() {
        LogUtils.iTag(TAG, "处理拍照请求。");
        // A photo request from the remote side is marked as not coming from the float button.
        isFromFloat = false;
        requestCameraPermission();
    }

    @Override
    public void onOpenCameraPreview(OpenCameraPreview openCameraPreview) {
        LogUtils.iTag(TAG, "处理打开相机请求。");

        LogUtils.iTag(TAG, "onOpenCameraPreview");

        // A pending delayed camera close is dropped so it cannot shut the preview being opened
        // now.
        mHandler.removeCallbacks(closeCameraRunnable);

        mOpenCameraPreview = openCameraPreview;
        openRtmpCamera(true);
    }

}
