package com.belvonor.cloudphone.ui.phone;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import com.belvonor.cg.android.core.channel.combination.AudioNegotiationMessage;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.channel.combination.CombinationChannelLifecycleObserver;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
import com.belvonor.cg.android.core.message.pojo.OpenOrCloseRecordMsg;
import com.belvonor.cg.android.core.message.pojo.SdkUseCameraMsg;
import com.belvonor.cg.android.core.message.pojo.VideoHandshakeMsg;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.service.LocationService;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.camera.CustomCameraActivity;
import com.belvonor.cloudphone.ui.camera.TakePhotoPushVideoActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.widget.CameraCustomMenu;
import com.belvonor.cloudphone.ui.widget.FloatingDraftButton;
import com.belvonor.cloudphone.ui.widget.NetWorkConnectView;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full-screen view of one cloud phone. It renders the remote video into a TextureView, reconnects
 * the video and audio channels when they fail, and serves cloud requests for the camera,
 * microphone and location.
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener ,
        VibratorListener,
        TextureView.SurfaceTextureListener,
        ChannelStatusListener, LoadingDialog.OnDialogDismissListener {

    static final String TAG;
    private static PhoneApp phoneAppApplication;

    private FrameLayout mActivityFrameLayout;
    private PhoneParams phoneParams;

    private LinearLayout mNavigationLl;

    private TextureView mTextureView;
    private ConstraintLayout surfaceHolder;

    private RelativeLayout waitConnectView;

    private NetWorkConnectView netWorkConnectView;

    private FloatingDraftButton localFloatButton;

    private CombinationChannelLifecycleObserver lifecycleObserver;

    private SocketLifecycleObserver mSocketLifecycleObserver;

    private PhoneViewModel phoneViewModel;
    private CameraCustomMenu mCameraCustomMenu;

    private OpenCameraPreview mOpenCameraPreview;

    private LocationService locationService;

    private File file;

    /**
     * Assumed portrait stream size until a video handshake replaces it with the cloud's reported
     * width and height.
     */
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;

    private volatile boolean isAudioOpen = false;
    private volatile boolean isVideoOpen = false;
    private volatile boolean isNeedReConnect = false;
    /**
     * When false, a denied camera permission in requestCameraPermission sends an empty picture
     * response back to the cloud.
     */
    private boolean isFromFloat = true;

    //是否正真从后台切到前台
    private boolean isRealBackground = true;

    //当前是否被踢下线
    private boolean isKickOffLine = false;

    private Handler mHandler = new MyHandler(this);

    //保存的token对象
    Token token;

    /**
     * Set false once the first frame has replaced the waiting view.
     */
    private boolean isDelayRunning = false;

    //旧的方向
    private int mOldOriental = 0;

    //video 黑边宽度
    private int mBlackWidth = 0;

    //surfaceHolder宽度
    private int surfaceHolderWidth;

    //surfaceHolder高度
    private int surfaceHolderHeight;

    //是否为竖屏
    boolean isActivityPortrait = true;

    private Bitmap bitmap;

    private void startOnceLocation(){
        LogUtils.iTag(TAG,"开启单次定位");

        if (locationService == null){
            Intent intent = new Intent(IndividualPhoneActivity.this , LocationService.class);

            // The first call only binds the service and starts no location itself; later calls
            // reuse the bound instance.
            bindService(intent , connection , Service.BIND_AUTO_CREATE);
        }else {
            locationService.startOnceLocation();
        }

    }

    /**
     * 跳转拍照，拍视频界面
     */
    private void jumpTakePhotoPushVideoActivity(SdkUseCameraMsg takePhotoPush) {
        int numberOfCameras = Camera.getNumberOfCameras();
        String tag = TAG;
        LogUtils.iTag(tag, "jumpTakePhotoPushVideoActivity() numberOfCameras == " + numberOfCameras);
        if (numberOfCameras <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
        isRealBackground = false;
        int type = takePhotoPush.type;
        Intent intent = new Intent(this, TakePhotoPushVideoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("edit", takePhotoPush.edit);
        intent.putExtra("save", takePhotoPush.savelocal);
        // Only type 1 goes without a push address; every other type gets the RTMP address.
        if (type != 1) {
            //其他为推流，推到 rtmp_url 的服务器上
            String rtmpUrl = BaseHost.getRtmpUrl();
            LogUtils.iTag(tag, "rtmpUrl = " + rtmpUrl);
            intent.putExtra("rtmp_url", rtmpUrl);
        }

        // Request code 105 marks results coming back from the photo or video screen.
        startActivityForResult(intent, 105);
    }

    @Override
    public void onOpenOrCloseRecord(OpenOrCloseRecordMsg openOrCloseRecordMsg) {
        //云上开启录音报文
        if (openOrCloseRecordMsg == null) {
            LogUtils.eTag(TAG, "openOrCloseRecordMsg== null");
            return;
        }
        if (!PhoneApp.isAppForeground) {
            LogUtils.eTag(TAG, "云手机在后台不处理录音。");
            return;
        }

        // Type 1 starts recording; any other value stops it.
        if (openOrCloseRecordMsg.type == 1) {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_AUDIO_RECORD)) {
                if (lifecycleObserver != null) {
                    lifecycleObserver.startRecord();
                }
            } else {
                PermissionUtils.request(this, PermissionUtils.PERMISSIONS_AUDIO_RECORD, permissionMsg -> {
                    if (permissionMsg == 0) {
                        if (lifecycleObserver != null) {
                            lifecycleObserver.startRecord();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.phone_get_permission_restart));
                        // A denied microphone sends an empty video result so the cloud side is not
                        // left waiting.
                        mSocketLifecycleObserver.sendTakeVideoResult(null);

                        if (!PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO)) {
                            return;
                        }

                        // The settings prompt appears only when PermissionUtils.isRejected reports
                        // true; otherwise the toast alone is shown.
                        new XPopup.Builder(this)
                                .asConfirm("", "需要授予权限才能使用麦克风", "取消", "去设置", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        PermissionUtils.launchAppDetailsSettings(self());
                                    }
                                }, null, false)
                                .show();
                    }
                });
            }
        } else {
            LogUtils.iTag(TAG, "接收到录音报文，关闭录音。");
            lifecycleObserver.stopRecord();
        }
    }


    @Override
    public void videoError(int errorCode) {
        LogUtils.eTag(TAG, "videoError() errorCode = " + errorCode);
        // Returns without reconnecting when mHandler is null.
        if (mHandler == null) return;
        runOnUiThread(() -> {
            videoChannelReconnect();
        });
    }

    @Override
    public void audioError(int errorCode) {
        LogUtils.e(TAG, "audio_channel_tag audioError： errorCode == " + errorCode);
        if (mHandler == null) return;
        runOnUiThread(() -> {
            isAudioOpen = false;
            // Reconnect is skipped when kicked offline, when the control channel must reconnect
            // first, or when the background timeout has passed. A new negotiation reads token, so
            // token must be set here.
            if (isKickOffLine) {
                LogUtils.eTag(TAG, "audioError：被踢下线，不需要重连。");
                return;
            }
            if (isNeedReConnect) {
                LogUtils.eTag(TAG, "audioError：控制通道需要重连。");
                return;
            }
            boolean isBackgroundTimeOut = phoneAppApplication.isBackgroundTimeOut();
            if (!isBackgroundTimeOut) {
                LogUtils.eTag(TAG, "audioError: 音频通道异常需要重连");
                if (lifecycleObserver != null && phoneParams != null) {
                    AudioNegotiationMessage audioNegotiationMessage = new AudioNegotiationMessage(phoneParams.id, token.getJWT(), phoneParams.kbox_name);
                    lifecycleObserver.createAudioConnection(audioNegotiationMessage);
                    lifecycleObserver.openAudioChannel();
                }
            }
        });
    }

    @Override
    public void onAudioOpen() {
        isAudioOpen = true;
    }

    @Override
    public void onAudioClose() {
        isAudioOpen = false;
    }

    @Override
    public void onVideoOpen() {
        isVideoOpen = true;

        runOnUiThread(() -> {
            if (netWorkConnectView.isShowing()) {
                netWorkConnectView.setVisibility(View.GONE);
            }
        });
        // The audio channel is negotiated and opened only after the video channel reports open, so
        // audio always follows video.
        if (lifecycleObserver != null && phoneParams != null) {
            AudioNegotiationMessage audioNegotiationMessage = new AudioNegotiationMessage(phoneParams.id, token.getJWT(), phoneParams.kbox_name);
            lifecycleObserver.createAudioConnection(audioNegotiationMessage);
            lifecycleObserver.openAudioChannel();
        }
    }

    @Override
    public void onVideoClose() {
        isVideoOpen = false;
    }

    @Override
    public void onVideoHandshake(VideoHandshakeMsg videoHandshakeMsg) {
        LogUtils.iTag(TAG, "onVideoHandshake: 接收到视频握手报文，message = " + videoHandshakeMsg.toString());
        //适配视频显示以及拍照视频等等.
        VIDEO_WIDTH = Integer.valueOf(videoHandshakeMsg.Width);
        VIDEO_HEIGHT = Integer.valueOf(videoHandshakeMsg.Height);
        final int videoWidth = VIDEO_WIDTH;
        final int videoHeight = VIDEO_HEIGHT;

        runOnUiThread(() -> {
            //平板需要先调整 surfaceHolder 的缩放
            if (isTablet(IndividualPhoneActivity.this)) {
                updateSurfaceHolderScale();
                updateMatrix(videoWidth, videoHeight);
                return;
            }
            updateMatrix(videoWidth, videoHeight);
        });
    }

    /**
     * 平板上按视频尺寸和屏幕方向调整 surfaceHolder 的大小和缩放。
     */
    private void updateSurfaceHolderScale() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();
        layoutParams.width = VIDEO_WIDTH;
        layoutParams.height = VIDEO_HEIGHT;
        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        params.width = VIDEO_WIDTH;
        params.height = VIDEO_HEIGHT;
        mTextureView.setLayoutParams(params);
        surfaceHolder.setLayoutParams(layoutParams);
        int statusBarHeight = getStatusBarHeight(this);
        // realHeight takes the holder width and realWidth the holder height. If the width is the
        // smaller one, they are swapped and shifted by the status bar height.
        int realHeight = surfaceHolderWidth;
        int realWidth = surfaceHolderHeight;

        if (realWidth < realHeight) {
            //是横屏。
            int temp = realHeight;
            realHeight = realWidth;
            realWidth = temp;

            realHeight = realHeight + statusBarHeight;
            realWidth = realWidth - statusBarHeight;
        }

        // A stored rotation of 0 or 180 counts as a portrait stream; any other value counts as
        // landscape. A missing value reads as 0.
        int num = SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0);

        float scaleWidth = 0;
        float scaleHeight = 0;
        // The default scale is always the larger side over the smaller, so it is at least 1. For
        // example, 1080 over 720 gives 1.5, and 720 over 600 gives 1.2.
        if (realHeight > VIDEO_WIDTH) {
            scaleWidth = realHeight * 1.0f / VIDEO_WIDTH;
        } else {
            scaleWidth = VIDEO_WIDTH * 1.0f / realHeight;
        }

        if (realWidth > VIDEO_HEIGHT) {
            scaleHeight = realWidth * 1.0f / VIDEO_HEIGHT;
        } else {
            scaleHeight = VIDEO_HEIGHT * 1.0f / realWidth;
        }
        String tag = TAG;
        LogUtils.iTag(tag, "onVideoHandshake 当前是否为竖屏：" + isActivityPortrait);
        mBlackWidth = 0;
        if (isActivityPortrait) {//平板是竖屏
            if (num == 0 || num == 180) {//视屏流是竖屏
                LogUtils.iTag(tag, "平板竖屏,视频流竖屏。");

            } else {

                LogUtils.iTag(tag, "平板竖屏,视频流横屏。");
                //切换成横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isActivityPortrait = false;
                mOldOriental = 90;
                scaleWidth = (realWidth + statusBarHeight) * 1.0f / VIDEO_WIDTH;
                //达到全屏效果
                scaleHeight = (realHeight - statusBarHeight) * 1.0f / VIDEO_HEIGHT;
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mNavigationLl.getLayoutParams();
                layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mNavigationLl.setLayoutParams(layoutParams2);
            }

        } else {//平板是横屏
            if (num == 0 || num == 180) {//视频流是竖屏。
                LogUtils.iTag(tag, "平板横屏,视频流竖屏。");
                //强制竖屏填充，宽高按同一比例缩放
                scaleHeight = (realHeight - statusBarHeight) * 1.0f / VIDEO_HEIGHT;
                scaleWidth = (realHeight - statusBarHeight) * 1.0f / VIDEO_HEIGHT;
                mBlackWidth = (int) (((realWidth + statusBarHeight) - (VIDEO_WIDTH * scaleWidth)) / 2);
                LogUtils.iTag(tag, "onVideoHandshake 黑边宽度：" + mBlackWidth);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mNavigationLl.getLayoutParams();
                // The navigation bar is sized to the stream width only in this layout.
                layoutParams2.width = VIDEO_WIDTH;
                layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mNavigationLl.setLayoutParams(layoutParams2);

            } else {
                LogUtils.iTag(tag, "平板横屏,视频流横屏。");
                scaleWidth = (realWidth + statusBarHeight) * 1.0f / VIDEO_WIDTH;
                //达到全屏效果
                scaleHeight = (realHeight - statusBarHeight) * 1.0f / VIDEO_HEIGHT;
            }
        }

        surfaceHolder.setScaleX(scaleWidth);
        surfaceHolder.setScaleY(scaleHeight);

        surfaceHolder.invalidate();
        mTextureView.invalidate();

    }

    @Override
    public void onShowCloudUi() {
        LogUtils.iTag(TAG, "显示第一帧数据。");
        // Runs after a 500 ms delay. It acts only while the waiting view is still visible, so
        // repeated first-frame calls swap the UI once.
        mHandler.postDelayed(() -> {
            runOnUiThread(() -> {
                if (waitConnectView.getVisibility() == View.VISIBLE) {
                    LogUtils.iTag(TAG, "获取视频通道数据, 显示云端界面。");
                    waitConnectView.setVisibility(View.GONE);
                    showLocalFloatButton();
                    LogUtils.iTag(TAG, "信号强度不可见");
                    isDelayRunning = false;
                    //更改悬浮按键样式图片
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.float_button_icon_torrofen);
                    localFloatButton.setBitmap(bitmap);
                    localFloatButton.setmText("");
                    localFloatButton.stopAnimator();
                }
            });
        }, 500);

    }

    /**
     * 重新连接云端显示通道。
     */
    private void videoChannelReconnect() {
        // Logs a stack trace to record which path asked for the reconnect.
        LogUtils.e(TAG, Log.getStackTraceString(new Throwable("重连显示通道")));
        isVideoOpen = false;
        if (mTextureView == null) {
            LogUtils.eTag(TAG, "TextureView is null.");
            return;
        }
        if (isKickOffLine) {
            LogUtils.eTag(TAG, "Kick Off Line.");
            return;
        }
        if (isNeedReConnect) {
            LogUtils.eTag(TAG, "控制通道需要重连。");
            return;
        }
        boolean isTimeOut = phoneAppApplication.isBackgroundTimeOut();
        if (!isTimeOut) {
            LogUtils.eTag(TAG, "videoChannelReconnect: wait 0.1s reconnect Video channel");
            // The old TextureView is dropped and a fresh one gets this activity as its surface
            // listener. The video channel then restarts through the surface callbacks of the new
            // view.
            removeTextureView();
            mTextureView = new TextureView(IndividualPhoneActivity.this);
            mTextureView.setSurfaceTextureListener(IndividualPhoneActivity.this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams
                    .MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            // Posting the add queues it behind pending work on the holder's UI thread.
            surfaceHolder.post(() -> {
                LogUtils.iTag(TAG, "videoChannelReconnect() 添加surface布局。");
                surfaceHolder.addView(mTextureView, params);
            });
        }
    }

    private void removeTextureView() {
        if (surfaceHolder == null || mTextureView == null) return;
        LogUtils.iTag(TAG, "removeTextureView() 移除TextureView，关闭显示通道。");
        surfaceHolder.removeView(mTextureView);
        // Clearing the field makes a second call a no-op.
        mTextureView = null;
    }

    /**
     * 关闭云上相机
     */
    private void closeRtmpCamera(boolean isNeedFlushTake) {
        Log.d(TAG, "关闭相机推流。");
        // Does nothing when the cloud camera menu is not shown. Passing false keeps the pending
        // mOpenCameraPreview.
        if (mCameraCustomMenu != null) {
            phoneViewModel.closeRtpm();
            mActivityFrameLayout.removeView(mCameraCustomMenu);
            mCameraCustomMenu = null;
            if (isNeedFlushTake) {
                mOpenCameraPreview = null;
            }
        }
    }

    private void onCustomCameraClick(View view) {
        Log.d(TAG, "onCustomCameraClick: ");
        // Continues only if the permission is already held when checkCameraPermission returns.
        boolean hasPermission = checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机");
        if (!hasPermission) {
            return;
        }

        if (view.getId() == R.id.scan_camera) {
            //打开扫码
            isRealBackground = false;
            closeRtmpCamera(false);
            Intent intent = new Intent(this, CustomCameraActivity.class);
            intent.putExtra("jump_custom_camera", "scan_code");
            startActivityForResult(intent, 102);
        } else if (view.getId() == R.id.take_pic) {
            //打开拍照
            isRealBackground = false;
            closeRtmpCamera(false);
            Intent intent = new Intent(this, CustomCameraActivity.class);
            intent.putExtra("jump_custom_camera", "take_photo");
            startActivityForResult(intent, 101);
        } else {
            //云上摄像头
            phoneViewModel.onCameraButtonClick(view);
        }

    }

    private void requestCameraPermission() {
        boolean flag = checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机");
        if (!flag) {
            if (!isFromFloat) {
                mSocketLifecycleObserver.sendTakePictureResponse(null);
                return;
            }
            return;
        }

        int numberOfCameras = Camera.getNumberOfCameras();
        LogUtils.iTag(TAG, "requestCameraPermission() numberOfCameras == " + numberOfCameras);
        if (numberOfCameras <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }

        //打开系统相机
        openCamera();
    }

    /**
     * 请求并检查相机权限
     */
    private boolean checkCameraPermission(String[] permissionArray, String functionName) {
        // The result is whatever the flag holds at return. A grant, or a tap on cancel, that
        // happens after this method returns does not change the returned value.
        final AtomicBoolean flag = new AtomicBoolean(false);

        //判断是否已经获取了权限
        if (PermissionUtils.hasPermissions(this, permissionArray)) {
            flag.set(true);
        } else {
            //请求相机权限
            PermissionUtils.request(this, permissionArray, permissionMsg -> {
                if (permissionMsg == 0) {
                    flag.set(true);
                } else {
                    ToastUtils.showToast(getString(R.string.phone_get_permission_restart));

                    if (!PermissionUtils.isRejected(this, permissionArray)) {
                        return;
                    }

                    new AlertDialog.Builder(this)
                            .setMessage("需要授予权限才能使用" + functionName + "功能")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    PermissionUtils.launchAppDetailsSettings(self());
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    flag.set(false);
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });
        }

        return flag.get();
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        //调用系统相机时，主动设为虚假后台
        isRealBackground = false;

        file = createFile(MediaStore.ACTION_IMAGE_CAPTURE);

        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException. The write grant lets the camera app write into the
        // app's private files directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 限制录制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        // Request code 3 marks results coming back from the system camera.
        startActivityForResult(intent, 3);
    }

    private File createFile(String action) {
        String dirPath = getFilesDir() + File.separator;
        // Names have one-second resolution, so two files of the same kind created within one
        // second get the same path.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file;
        // Any action other than image capture is stored as an .mp4 under videos.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            // 创建图片文件
            file = new File(dirPath + "images", fileName + ".jpg");
        } else {
            // 创建视频文件
            file = new File(dirPath + "videos", fileName + ".mp4");
        }
        // Creates the images or videos folder under the files directory on first use.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }
}
