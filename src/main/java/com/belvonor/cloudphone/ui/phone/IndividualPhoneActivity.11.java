package com.belvonor.cloudphone.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.pojo.ScreenChange;
import com.belvonor.cg.android.core.message.pojo.VibratorMsgObj;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.preview.PreviewFragment;
import com.belvonor.cloudphone.ui.setting.MineActivity;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

import java.io.File;

/**
 * Shows the remote phone's video in a TextureView, forwards touch and key input through the socket
 * observer, and plays vibration messages from the remote side.
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener,
        VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener,
        LoadingDialog.OnDialogDismissListener{

    static final String TAG;
    private PhoneParams phoneParams;
    private Vibrator vibrator;

    private SocketLifecycleObserver mSocketLifecycleObserver;
    private NetWorkState mNetWorkState = NetWorkState.NONE;
    private ConstraintLayout surfaceHolder;
    private TextureView mTextureView;
    private int surfaceHolderWidth;
    private int surfaceHolderHeight;
    private File file;
    /**
     * The holder's layout size is always set to these video dimensions, and screen fitting is done
     * by scaling.
     */
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;
    private volatile boolean isVideoOpen = false;
    private boolean isNeedInitLocalFloatButton = true;
    private boolean isScreenChange = false;
    private volatile boolean isNeedReConnect = false;
    private boolean isFromFloat = true;
    private PreviewFragment previewFragment;
    private Matrix mMatrix = new Matrix();

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private int mSendReconnectRequestNum = -1;
    private boolean isControllerConnect = false;
    private int mOldOriental = 0;
    private int mBlackWidth = 0;

    boolean isActivityPortrait = true;
    boolean isRemotePortrait = true;

    /**
     * Jump to the preview screen for the selected file.
     */
    private void startPreview(Boolean isVideo){
        LogUtils.iTag(TAG, "跳转文件上预览界面。");
        String albumFilePath = file.getPath();
        previewFragment = PreviewFragment.getInstance(albumFilePath, isVideo);
        String tempFileName = "";
        try {
            // The file name is the last path segment. A path with no '/' yields the whole path.
            String[] str = albumFilePath.split("/");
            tempFileName = str[str.length-1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        String finalFileName = tempFileName;
        previewFragment.setOnPreviewListener(new PreviewFragment.OnPreviewListener() {
            @Override
            public void onUploadSuccess(int fileType, String fileServerPath, UploadResponse response) {
                // Upload started from the floating button. For types 1 and 2 the preview is
                // removed after a 1 s delay, once the follow-up request has been made. Any other
                // type is removed at once and the floating button is restored.
                if (isFromFloat) {
                    if (fileType == 1) {
                        requestCameraPermission();
                        mSocketLifecycleObserver.sendFileUpload(fileServerPath, finalFileName);
                    } else if (fileType == 2) {
                        LogUtils.iTag(TAG, "testLy onUploadSuccess： 代码触发。");
                        requestPushVideo();
                        mSocketLifecycleObserver.sendFileUpload(fileServerPath, finalFileName);
                    } else {
                        checkUploadFilePermission(false);
                        if (mSocketLifecycleObserver != null) {
                            mSocketLifecycleObserver.sendFileUpload(fileServerPath, finalFileName);
                        }
                        isNeedInitLocalFloatButton = true;
                        showLocalFloatButton();
                        getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
                        dismissTipDialog();
                        return;
                    }
                    new Handler().postDelayed(() -> {
                        getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
                        dismissTipDialog();
                    }, 1000);
                }else {
                    // Upload for a take-picture request: the server path is the response. onBack
                    // sends null for the same request.
                    mSocketLifecycleObserver.sendTakePictureResponse(fileServerPath);
                    getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
                    isNeedInitLocalFloatButton = true;
                    showLocalFloatButton();
                    dismissTipDialog();
                }
            }

            @Override
            public void onShowTip(String tip) {
                LogUtils.iTag(TAG, "onShowTip");
                ToastUtils.showToast(tip);
            }

            @Override
            public void onBack(int fileType) {
                // Type 3 is handled apart from both the float and the take-picture flows and only
                // restores the floating button and rechecks the upload permission.
                if (fileType == 3) {
                    isNeedInitLocalFloatButton = true;
                    showLocalFloatButton();
                    checkUploadFilePermission(false);
                }else {
                    if (!isFromFloat) {
                        mSocketLifecycleObserver.sendTakePictureResponse(null);
                        isNeedInitLocalFloatButton = true;
                        showLocalFloatButton();
                    }else {
                        if (fileType == 1) {
                            requestCameraPermission();
                        } else {
                            LogUtils.iTag(TAG, "onBack：代码触发。");
                            requestPushVideo();
                        }
                    }
                }
                getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_main,previewFragment,previewFragment.getClass().getName()).commit();
        // Cleared while the preview is shown. Every exit path sets it to true again before
        // showLocalFloatButton.
        isNeedInitLocalFloatButton = false;
    }

    /**
     * Processing horizontal and vertical screen switching messages.
     * @param screenChange ScreenChange
     */
    @Override
    public void onScreenChange(ScreenChange screenChange) {
        Log.d(TAG, "ScreenResolutionChange 横竖屏: " + (screenChange == null ? null : screenChange.screenStatus));
        LogUtils.iTag(TAG, "处理横竖屏切换报文。");
        int screenStatus = 0;
        if (screenChange == null) {
            LogUtils.eTag(TAG, "onScreenChange: null");
        } else {
            screenStatus = screenChange.screenStatus;
        }

        // Tablets take their own orientation from the configuration, and mOldOriental becomes 0
        // for portrait or 90 for landscape.
        if (isTablet(this)) {
            isActivityPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            mOldOriental = isActivityPortrait ? 0 : 90;
        }

        // screenStatus counts quarter turns, so 1 gives 90 degrees. A null message is treated as
        // 0, meaning portrait.
        int rotationDegrees = screenStatus * 90;
        LogUtils.iTag(TAG, "横竖屏切换角度: " + rotationDegrees);
        LogUtils.iTag(TAG, "横竖屏切换角度 isNeedReConnect:  " + isNeedReConnect);
        isRemotePortrait = screenStatus == 0 ;
        // For this host type the stored rotation is always 0, so the 90-degree touch branch in
        // onTouchEvent never runs for it.
        if ("Ampere".equals(phoneParams.host_type)) {
            SPUtils.getInstance("cloud_phone").put("rotation-degrees",0);
        } else {
            SPUtils.getInstance("cloud_phone").put("rotation-degrees",rotationDegrees);
        }
        SPUtils.getInstance("cloud_phone").put("isTablet", isTablet(this));
        if (!isTablet(this)) {
            addTextureView();
        } else {
            runOnUiThread(()-> {
                if (mTextureView != null) {
                    isScreenChange = true;
                    // On this host type, with video already open, the existing TextureView is kept
                    // so its surface stays alive. Otherwise it is removed and rebuilt.
                    if (!"Ampere".equals(phoneParams.host_type) || !isVideoOpen) {
                        removeTextureView();
                    }
                }
                // The holder size is measured only once. If it measures wider than tall, it is
                // swapped to portrait and the status bar height moves from height to width.
                // Example: 2400x1080 with an 80 px bar gives 1160x2320.
                if (surfaceHolderWidth == 0 || surfaceHolderHeight == 0) {
                    surfaceHolderWidth = surfaceHolder.getMeasuredWidth();
                    surfaceHolderHeight = surfaceHolder.getMeasuredHeight();
                    int statusBatHeight = getStatusBarHeight(this);
                    int tempWidth = surfaceHolderWidth;
                    if (surfaceHolderWidth > surfaceHolderHeight) {
                        surfaceHolderWidth = surfaceHolderHeight + statusBatHeight;
                        surfaceHolderHeight = tempWidth - statusBatHeight;
                    }
                }
                FrameLayout.LayoutParams mLayoutParam = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();
                mLayoutParam.width = VIDEO_WIDTH;
                mLayoutParam.height = VIDEO_HEIGHT;
                surfaceHolder.setLayoutParams(mLayoutParam);
                if (mTextureView == null) {
                    mTextureView = new TextureView(this);
                    mTextureView.setSurfaceTextureListener(this);
                    ConstraintLayout.LayoutParams tvParam = new ConstraintLayout.LayoutParams(-1,-1);
                    // The TextureView is added 50 ms after the new layout params are set. Its
                    // surface callbacks only start once it is attached.
                    surfaceHolder.postDelayed(()-> {
                        LogUtils.iTag(TAG, "onScreenChange() 添加surface布局。");
                        surfaceHolder.addView(mTextureView,tvParam);
                    },50);
                }
            });
        }
    }

    /**
     * Phone path. The holder is measured only when no TextureView exists yet. Otherwise the
     * existing view is flagged as a screen change.
     */
    private void addTextureView() {
        runOnUiThread(()-> {
            if (mTextureView == null) {
                surfaceHolderWidth = surfaceHolder.getMeasuredWidth();
                surfaceHolderHeight = surfaceHolder.getMeasuredHeight();
                int statusBatHeight = getStatusBarHeight(this);
                int tempWidth = surfaceHolderWidth;
                if (surfaceHolderWidth > surfaceHolderHeight) {
                    surfaceHolderWidth = surfaceHolderHeight + statusBatHeight;
                    surfaceHolderHeight = tempWidth - statusBatHeight;
                }
            } else {
                isScreenChange = true;
                if (!"Ampere".equals(phoneParams.host_type) || !isVideoOpen) {
                    removeTextureView();
                }
            }
            FrameLayout.LayoutParams mLayoutParam = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();
            mLayoutParam.width = VIDEO_WIDTH;
            mLayoutParam.height = VIDEO_HEIGHT;
            float scalRateX = 1;
            float scalRateY = 1;
            // Each scale factor is the larger of the two sizes over the smaller, so it is never
            // below 1. The holder is enlarged whether the screen is bigger or smaller than the
            // video. Example: a 1080 px holder gives 1080/720 = 1.5, and a 540 px holder gives
            // 720/540 ≈ 1.33.
            if (surfaceHolderWidth > VIDEO_WIDTH) {
                scalRateX = surfaceHolderWidth * 1.0f / VIDEO_WIDTH;
            } else {
                scalRateX = VIDEO_WIDTH * 1.0f / surfaceHolderWidth;
            }
            if (surfaceHolderHeight > VIDEO_HEIGHT) {
                scalRateY = surfaceHolderHeight * 1.0f / VIDEO_HEIGHT;
            }else {
                scalRateY = VIDEO_HEIGHT * 1.0f / surfaceHolderHeight;
            }
            surfaceHolder.setScaleX(scalRateX);
            surfaceHolder.setScaleY(scalRateY);
            surfaceHolder.setLayoutParams(mLayoutParam);
            if (mTextureView == null) {
                mTextureView = new TextureView(this);
                mTextureView.setSurfaceTextureListener(this);
                ConstraintLayout.LayoutParams tvParam = new ConstraintLayout.LayoutParams(-1,-1);
                surfaceHolder.postDelayed(()-> {
                    // The view may still sit in a parent from an earlier layout. addView throws if
                    // a child already has a parent, so it is detached first.
                    ConstraintLayout parentView = (ConstraintLayout)mTextureView.getParent();
                    if (parentView !=  null) {
                        LogUtils.eTag(TAG, "addTextureView() 先移除surface 父类视图。");
                        parentView.removeView(mTextureView);
                    }
                    LogUtils.iTag(TAG, "addTextureView() 添加surface视图。");
                    surfaceHolder.addView(mTextureView,tvParam);
                },50);
            }
        });
    }

    /**
     * 得到应用程序的状态栏高度，单位：px
     */
    public static float getBarHeight(Context context) {
        float statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimension(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Touch Event delivery
     * @param event The motion event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != mMatrix) {
            Log.d(TAG, "surfaceHolder onTouchEvent: mMatrix = " + mMatrix);
            Log.d(TAG, "surfaceHolder onTouchEvent: getStatusBarHeight = " + getStatusBarHeight(this));
            // The copy gets the new location and matrix, so the original event passed to super
            // keeps its own coordinates.
            MotionEvent newEvent = MotionEvent.obtain(event);
            float y = 0;
            // Phone with the remote screen turned 90 degrees: y is measured from the holder's top
            // in the window rather than from the status bar.
            if (SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0) == 90 && !isTablet(this)) {
                int[] location2 = new int[2];
                surfaceHolder.getLocationInWindow(location2);
                int yHeight = location2[1];
                //刘海屏缺口高度
                LogUtils.dTag(TAG, "onTouchEvent yHeight == " + yHeight);
                y = newEvent.getY() - yHeight;
            }else {
                y = newEvent.getY()-getStatusBarHeight(this);
            }
            float x = event.getX();
            // Tablet in landscape. With black bars, touches inside a bar go only to super and are
            // not sent. Inside the picture, x is shifted left by the bar width. Without bars, x
            // and y are swapped so the point is given in portrait video coordinates.
            if (isTablet(this) && !isActivityPortrait) {
                // 横屏黑边
                if (mBlackWidth > 0) {
                    if (event.getX() < mBlackWidth || event.getX() > surfaceHolderHeight + getStatusBarHeight(this)-mBlackWidth) {
                        return super.onTouchEvent(event);
                    } else {
                        if (RomUtil.isIPTV()) {
                            y = newEvent.getY();
                        } else {
                            y = newEvent.getY()-getStatusBarHeight(this);
                        }

                        x = x - mBlackWidth;
                    }
                } else {
                    x = surfaceHolderWidth - getStatusBarHeight(this) - y;
                    y = event.getX();
                }
            }
            newEvent.setLocation(x, y);
            // The matrix is applied after the offsets above, so it works on holder-relative
            // coordinates.
            newEvent.transform(mMatrix);
            handleMotionEvent(newEvent);
        }

        // The reconnect wait is reset only while a reconnect prompt is pending, a network is
        // present and the request counter is still -1.
        if (isNeedReConnect && !mNetWorkState.equals(NetWorkState.NONE) && -1 == mSendReconnectRequestNum) {
            LogUtils.iTag(TAG, "触摸弹框，重置重连间隔。");
            //弹框状态，触摸界面，置零
            if (null!=mSocketLifecycleObserver) {
                if (!mNetWorkState.equals(NetWorkState.NONE)) {
                    mSocketLifecycleObserver.releaseConnectTime();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Operation of keyboard keys.
     * @param event The key event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // On IPTV builds, a key-down with code 0 opens MineActivity and the event is not passed to
        // super.
        if (RomUtil.isIPTV() && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == 0) {
            Intent intent = new Intent(this, MineActivity.class);
            startActivity(intent);
            return false;
        }
        //检测是否有物理键盘
        Configuration configuration = getResources().getConfiguration();
        int keyboard = configuration.keyboard;
        if ( keyboard != Configuration.KEYBOARD_NOKEYS) {
            LogUtils.iTag(TAG,"keyboard dispatchKeyEvent， 检测到键盘输入：" + keyCode);
            //7~16是数字0~9，29~54是a...z，这些不发送；其他key的键值发送
            boolean isNeedSendKeyData =  !((keyCode>= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || (keyCode>=KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z));

            // Only ACTION_DOWN is forwarded, so each press is sent once. The event still reaches
            // super either way.
            if (isNeedSendKeyData && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mSocketLifecycleObserver != null ) {
                    mSocketLifecycleObserver.sendKeyBoardControlData(keyCode);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean handleMotionEvent(MotionEvent event) {
        if (mSocketLifecycleObserver != null ) {
            mSocketLifecycleObserver.sendMotionEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onVibrator(Message message) {
        if(message == null)
            return;
        // The payload is JSON. A null message or null parse result is ignored. Effect 1 vibrates
        // once for a duration, 2 plays a timing pattern with a repeat index, and anything else is
        // only logged.
        VibratorMsgObj vibratorMsgObj = new Gson().fromJson(message.getLoadString(),VibratorMsgObj.class);
        if(vibratorMsgObj == null)
            return;
        // The vibrator service is looked up on first use and reused afterwards.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (vibratorMsgObj.getVibrationEffect() == 1) {
                vibrator.vibrate(vibratorMsgObj.getDuration());
            } else if (vibratorMsgObj.getVibrationEffect() == 2) {
                vibrator.vibrate(vibratorMsgObj.getTimings(), vibratorMsgObj.getRepeat());
            } else {
                LogUtils.iTag(TAG, "invalid vibrationEffect =="+vibratorMsgObj.getVibrationEffect());
            }
        } else {
            if (vibratorMsgObj.getVibrationEffect() == 1) {
                vibrator.vibrate(vibratorMsgObj.getDuration());
            } else if (vibratorMsgObj.getVibrationEffect() == 2) {
                vibrator.vibrate(vibratorMsgObj.getTimings(), vibratorMsgObj.getRepeat());
            } else {
                LogUtils.iTag(TAG, "invalid vibrationEffect =="+vibratorMsgObj.getVibrationEffect());
            }
        }
    }

    @Override
    public void onVibratorCancel() {
        LogUtils.iTag(TAG, "处理振动报文。");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.cancel();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LogUtils.iTag(TAG, "onSurfaceTextureAvailable() surface初始化成功, width = " + width + ", height = " + height);
        // A Surface is created and video opened only once the controller is connected. Before
        // that, this callback does nothing.
        if (isControllerConnect) {
            mSurface = new Surface(mTextureView.getSurfaceTexture());
            openVideoAndAudioChannel();
            ShowOrHideStatusBar();
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtils.iTag(TAG, "onSurfaceTextureDestroyed：");
        if (!isScreenChange) {
            isScreenChange = false;
        }
        // Returning false tells the TextureView not to release the SurfaceTexture, so the activity
        // owns it from here. It is kept in mSurfaceTexture before the connection is closed.
        mSurfaceTexture = surfaceTexture;
        closeConnection(false,false);
        return false;
    }
}
