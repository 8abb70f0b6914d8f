package com.belvonor.cloudphone.ui.phone;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.widget.FloatingDraftButton;
import com.belvonor.cloudphone.ui.widget.NetWorkConnectView;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ScreenShotManager;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;

public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener, VibratorListener,
        TextureView.SurfaceTextureListener, ChannelStatusListener, LoadingDialog.OnDialogDismissListener {

    static final String TAG = IndividualPhoneActivity.class.getSimpleName();
    private static PhoneApp phoneAppApplication;
    private Bitmap bitmap;
    private Runnable dismissTipRunnable;
    private FloatingDraftButton localFloatButton;
    private Runnable mDelayRunnable;
    private OrientationEventListener mOrientationEventListener;
    private IndividualPhoneUtilWindow mPhoneUtilWindow;

    private SocketLifecycleObserver mSocketLifecycleObserver;

    private TextureView mTextureView;
    private NetWorkConnectView netWorkConnectView;

    private PhoneParams phoneParams;
    private PhoneViewModel phoneViewModel;
    private ScreenShotManager screenShotManager;
    private ConstraintLayout surfaceHolder;
    private int surfaceHolderHeight;
    private int surfaceHolderWidth;
    private RelativeLayout waitConnectView;
    private NetWorkState mNetWorkState = NetWorkState.NONE;
    private String mDefinition = "HD";

    /**
     * The fixed stream size is used for the holder layout and all scale ratios.
     */
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;

    private volatile boolean isAudioOpen = false;
    private volatile boolean isVideoOpen = false;
    private volatile boolean isNeedReConnect = false;
    private boolean isRealBackground = true;
    private Matrix mMatrix = new Matrix();
    private Handler mHandler = new MyHandler(this);
    private boolean isRestartActivity = false;
    private boolean isControllerConnect = false;
    private boolean isDelayRunning = false;
    private int mOldOriental = 0;
    private int mBlackWidth = 0;
    boolean isActivityPortrait = true;

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.iTag(TAG, "onStart()");
        EventBus.getDefault().register(this);

        showLocalFloatButton();
        // This is read before setPhoneBackground(false), so the decision uses the state left from
        // the background period.
        boolean isBackgroundTimeOut = phoneAppApplication.isBackgroundTimeOut();

        phoneAppApplication.setPhoneBackground(false);
        //如果超时,需要重新连接。
        if (isBackgroundTimeOut) {
            LogUtils.iTag(TAG, "onStart:在后台超时，需要重连。");
            waitConnectView.setVisibility(View.VISIBLE);
            if (netWorkConnectView.isShowing()) {
                netWorkConnectView.setVisibility(View.GONE);
            }

            boolean networkConnected = NetWorkMonitorManager.getInstance().isNetworkConnected(this);
            LogUtils.iTag(TAG, "onStart: networkConnected = " + networkConnected);
            if (networkConnected) {
                if (PhoneApp.isIndividualUser() && mSocketLifecycleObserver != null) {
                    LogUtils.iTag(TAG, "个人用户直接建立链接");
                    mSocketLifecycleObserver.controlOpen();
                } else if (phoneViewModel != null) {
                    LogUtils.iTag(TAG, "正在获取云手机数据");
                    phoneViewModel.refreshPhoneList();
                }
            } else {
                LogUtils.iTag(TAG, getResources().getString(R.string.net_work_unconnect));
                // Marks a pending reconnect. A later onStart after onRestart with this flag set
                // reconnects the control channel instead of only the video.
                isNeedReConnect = true;
                ToastUtils.showToast(R.string.net_work_unconnect);
            }

        } else {
            LogUtils.iTag(TAG, "onStart: 后台没有超时，需要重连控制通道。"
                    + " isRestartActivity = " + isRestartActivity
                    + ", isNeedReConnect = " + isNeedReConnect);

            String definition = (String) PreferenceUtil.get(getApplicationContext(), "definition", "HD");
            if (isRestartActivity && isNeedReConnect) {
                reconnectControlAndShowDialog(true, false);
            } else if (!TextUtils.equals(definition, mDefinition)) {
                if (!isVideoOpen) {
                    LogUtils.iTag(TAG, "onStart() 显示通道断开，重连显示通道。");
                } else {
                    LogUtils.iTag(TAG, "onStart() 修改清晰度重连显示通道。");
                }
                mDefinition = definition;
                LogUtils.iTag(TAG, " onStart() 清晰度为 " + mDefinition);
                waitConnectView.setVisibility(View.VISIBLE);

                // The video channel is not reconnected on its own while a full reconnect is
                // pending.
                if (!isNeedReConnect && !phoneAppApplication.isBackgroundTimeOut()) {
                    videoChannelReconnect();
                }

            } else {
                LogUtils.iTag(TAG, "onStart: 音视频通道链接状态，isVideoOpen == " + isVideoOpen
                        + "，isAudioOpen == " + isAudioOpen);

                if (isRestartActivity) {
                    LogUtils.iTag(TAG, "onStart 控制通道是否链接：" + isControllerConnect);
                    if (phoneParams == null || !isControllerConnect) {
                        LogUtils.iTag(TAG, "onStart 用户重新打开云手机界面，phoneParams 为空，重新获取云手机数据。");
                        phoneViewModel.refreshPhoneList();
                    }
                }
            }
        }
        // The foreground message is sent only when the control channel is up. isRealBackground is
        // reset to true afterwards on every start.
        if (isRealBackground) {
            if (mSocketLifecycleObserver != null && isControllerConnect) {
                LogUtils.iTag(TAG, "发送切前台报文");
                MyNotificationUtils.getInstance().clearCloudNotification();
                mSocketLifecycleObserver.sendForeground();
            }
        }

        isRealBackground = true;

        initLocation();

        dismissTipRunnable = () -> dismissTipDialog();

        screenShotManager.startListen(); //开启截屏监听

        // A new listener is created on every start but enabled only on tablets.
        mOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int rotationAngle;
                // Only readings within 5 degrees of a right angle count; anything in between is
                // ignored so small tilts cause no relayout. A sensor reading near 90 maps to 270,
                // and one near 270 maps to 90.
                if (orientation > 85 && orientation < 95) {
                    rotationAngle = 270;
                } else if (orientation > 175 && orientation < 185) {
                    rotationAngle = 180;
                } else if (orientation > 265 && orientation < 275) {
                    rotationAngle = 90;
                } else if (orientation > 355 || orientation < 5) {
                    rotationAngle = 0;
                } else {
                    return;
                }

                if (!ScreenUtil.isAutoRotateOn(IndividualPhoneActivity.this)) {
                    LogUtils.eTag(TAG, "不支持自动旋转屏幕。");
                    return;
                }

                // The scale ratios below divide by these sizes, so nothing is done until the
                // holder has been measured.
                if (surfaceHolderHeight == 0 || surfaceHolderWidth == 0) {
                    LogUtils.eTag(TAG, "surfaceHolder的宽高为0。");
                    return;
                }
                // mOldOriental is updated only after the auto-rotate and size checks pass, so an
                // angle rejected there is retried on the next sensor event. It starts at 0, so the
                // first upright reading is ignored.
                if (mOldOriental == rotationAngle) {
                    return;
                }
                mOldOriental = rotationAngle;
                int setRotation = SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0);
                // 云手机设为横屏且角度未变时不处理
                if ((setRotation == 90 || setRotation == 270) && setRotation == rotationAngle) {
                    return;
                }
                LogUtils.iTag(TAG, "屏幕角度发生变化：" + rotationAngle);
                // 云手机设为横屏而本机转回竖屏时，发送返回键
                if ((setRotation == 90 || setRotation == 270) && (rotationAngle == 0 || rotationAngle == 180)) {
                    if (mSocketLifecycleObserver != null) {
                        mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    return;
                }

                int textureViewParentWidth = surfaceHolderWidth;
                int textureViewParentHeight = surfaceHolderHeight;

                if ((rotationAngle == 0) || (rotationAngle == 180)) {
                    //竖屏显示竖的视频
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isActivityPortrait = true;
                    // The measured size is still the old orientation, so width and height are
                    // swapped with a status bar correction. Example with 1920x1200 and a 50 px
                    // bar: width becomes 1250 and height 1870.
                    if (textureViewParentHeight < textureViewParentWidth) {
                        int temp = textureViewParentHeight + getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentHeight = textureViewParentWidth - getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentWidth = temp;
                    }
                }
                if ((rotationAngle == 90) || (rotationAngle == 270)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isActivityPortrait = false;
                    if (textureViewParentHeight > textureViewParentWidth) {
                        int temp = textureViewParentHeight + getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentHeight = textureViewParentWidth - getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentWidth = temp;
                    }
                }
                LogUtils.iTag(TAG, "屏幕角度发生变化,surfaceHolder的大小，textureViewParentWidth: " + textureViewParentWidth + ", textureViewParentHeight: " + textureViewParentHeight
                        + ", 旋转后是否是竖屏： isActivityPortrait == " + isActivityPortrait);

                // These are the stream-to-view ratios. They stay in the matrix when no branch
                // below overwrites them, for example portrait with a landscape cloud phone.
                float x = (float) VIDEO_WIDTH / textureViewParentWidth;
                float y = (float) VIDEO_HEIGHT / textureViewParentHeight;
                if (isActivityPortrait) {
                    //竖屏 0 180
                    if (setRotation == 0 || setRotation == 180) {
                        float height = (float) VIDEO_HEIGHT / textureViewParentHeight;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();

                        params.width = VIDEO_WIDTH;
                        params.height = VIDEO_HEIGHT;
                        surfaceHolder.setScaleX(height);
                        surfaceHolder.setScaleY(height);
                        surfaceHolder.invalidate();

                        // The final scale is parent/stream on each axis. The earlier setScale
                        // calls are overwritten. Example: 1250x1870 gives about 1.736 and 1.461
                        // over the fixed 720x1280 layout.
                        float x1 = ((float) textureViewParentWidth * 1) / VIDEO_WIDTH;
                        float y1 = ((float) textureViewParentHeight * 1) / VIDEO_HEIGHT;
                        surfaceHolder.setScaleX(x1);
                        surfaceHolder.setScaleY(y1);
                        surfaceHolder.setLayoutParams(params);
                        mTextureView.invalidate();
                    }
                } else {
                    //横屏 由于云手机的横屏是宽高竖屏显示的反过来
                    if (setRotation != 0 && setRotation != 180) {
                        LogUtils.iTag(TAG, "横屏显示横向视频流。");
                        // The landscape stream has width and height swapped relative to
                        // VIDEO_WIDTH/VIDEO_HEIGHT, so the view is scaled by parent/(height,
                        // width). The matrix ratios below still use VIDEO_WIDTH/VIDEO_HEIGHT.
                        x = ((float) textureViewParentWidth * 1) / VIDEO_HEIGHT;
                        y = ((float) textureViewParentHeight * 1) / VIDEO_WIDTH;
                        surfaceHolder.setScaleX(x);
                        surfaceHolder.setScaleY(y);
                        surfaceHolder.invalidate();

                        x = ((float) VIDEO_WIDTH * 1) / textureViewParentWidth;
                        y = ((float) VIDEO_HEIGHT * 1) / textureViewParentHeight;
                        LogUtils.iTag(TAG, "横屏显示横向视频流, 缩放比: " + x + ", " + y);
                    } else {
                        LogUtils.iTag(TAG, "横屏显示竖屏流。");
                        x = ((float) VIDEO_WIDTH * 1) / textureViewParentWidth;
                        y = ((float) VIDEO_HEIGHT * 1) / textureViewParentHeight;
                        LogUtils.dTag(TAG, "屏幕角度发生变化, surfaceHolder,x需要先缩小: " + x);
                        LogUtils.dTag(TAG, "屏幕角度发生变化, surfaceHolder,Y需要先缩小: " + y);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();
                        params.width = VIDEO_WIDTH;
                        params.height = VIDEO_HEIGHT;

                        surfaceHolder.setScaleX(x);
                        surfaceHolder.setScaleY(y);
                        surfaceHolder.setLayoutParams(params);

                        // From here the stream is scaled uniformly by the height ratio, which
                        // keeps the portrait aspect and leaves black bars on the left and right.
                        // Any earlier scale is overwritten.
                        int surfaceFrameWidth = VIDEO_WIDTH;
                        x = ((float) textureViewParentHeight * 1) / VIDEO_HEIGHT;
                        y = ((float) textureViewParentHeight * 1) / VIDEO_HEIGHT;

                        surfaceHolder.setScaleX(x);
                        surfaceHolder.setScaleY(y);
                        surfaceHolder.invalidate();

                        float currentTextureWidth = x * VIDEO_WIDTH;
                        float currentTextureHeight = textureViewParentHeight;
                        x = ((float) VIDEO_WIDTH * 1) / currentTextureWidth;
                        y = ((float) VIDEO_HEIGHT * 1) / textureViewParentHeight;
                        LogUtils.iTag(TAG, "角度发生变化重新刷新后的Surface宽高, currentTextureWidth: " + currentTextureWidth + ", currentTextureHeight: " + currentTextureHeight);

                        // Worked example with a 1920x1200 parent and a 720x1280 stream: the scale
                        // is 1200/1280 = 0.9375, so the width is 675 and each black bar is (1920 -
                        // 675) / 2 = 622 px. mBlackWidth is only set on this path.
                        mBlackWidth = (int) ((textureViewParentWidth - currentTextureWidth) / 2);
                        LogUtils.iTag(TAG, "平板的黑边宽度 blackWidth：" + mBlackWidth);
                    }
                }


                // mMatrix keeps the last x/y ratios computed above. It is replaced on every
                // accepted rotation.
                mMatrix.reset();
                mMatrix.setScale(x, y);
            }
        };
        if (isTablet(this)) {
            mOrientationEventListener.enable();
        }
    }


    private void initPing() {
        if (mDelayRunnable == null) {
            // Created once. It reposts itself every 3000 ms while mDelayRunnable is non-null, so
            // setting it to null stops the loop. -1 is passed to the window when there is no
            // network.
            mDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "initPing: ");
                    if (mNetWorkState.equals(NetWorkState.NONE) && !NetWorkMonitorManager.getInstance().isNetworkConnected(getApplicationContext())) {
                        if (mPhoneUtilWindow != null) {
                            Log.d(TAG, "initPing: -1");
                            mPhoneUtilWindow.setNetworkInfo(-1L);
                        }
                    } else {
                        if (mPhoneUtilWindow != null) {
                            long delay = mSocketLifecycleObserver.getHeartbeatDelay();
                            Log.d(TAG, "initPing:" + delay);
                            mPhoneUtilWindow.setNetworkInfo(delay);
                        }
                    }
                    if (mDelayRunnable != null) {
                        mHandler.postDelayed(mDelayRunnable, 3000);
                    }
                }
            };
            // isDelayRunning keeps the loop from being posted twice.
            if (!isDelayRunning) {
                isDelayRunning = true;
                mHandler.post(mDelayRunnable);
            }
        }
        LogUtils.iTag(TAG, "DelayRunnable:不显示网速");
        // The float button icon is reset on every call, even when the ping loop already exists.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.float_button_icon_torrofen);
        localFloatButton.setBitmap(bitmap);
        localFloatButton.setmText("");
        localFloatButton.invalidate();
    }

    @Override
    protected void onRestart() {
        // This is set before super so that the onStart which follows a restart sees it.
        isRestartActivity = true;
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
