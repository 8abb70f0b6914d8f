/*
 * Runs one interactive session with a remote cloud phone. A control socket
 * (SocketLifecycleObserver) carries the handshake, touch, key, sensor, location, camera and file
 * messages, and a CombinationChannelLifecycleObserver carries the decoded video into a TextureView
 * plus a separate audio channel. initData checks H.264 support and the saved token, then
 * initSocket builds both observers from PhoneParams and attaches them to the activity lifecycle;
 * onConnect sends the handshake, onHandshakeResponse marks the controller connected and replays
 * queued pushes, onSurfaceTextureAvailable opens video, and onVideoOpen then opens audio. Failures
 * from onError, onConnectFail and netWorkListener all go through reconnectControlAndShowDialog,
 * coordinated by the shared flags isNeedReConnect, isReconnect and mSendReconnectRequestNum.
 * Remote requests start local screens with startActivityForResult, and onActivityResult turns each
 * request code into a reply on the control socket.
 */
package com.belvonor.cloudphone.ui.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.channel.combination.CombinationChannelLifecycleObserver;
import com.belvonor.cg.android.core.channel.video.VideoChannelLifecycleObserver;
import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.pojo.App;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.service.LocationService;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.file.FileListActivity;
import com.belvonor.cloudphone.ui.file.PictureVideoActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.preview.PreviewFragment;
import com.belvonor.cloudphone.ui.upload.ApkMangerActivity;
import com.belvonor.cloudphone.ui.widget.CameraCustomMenu;
import com.belvonor.cloudphone.ui.widget.ClipBoardAdapter;
import com.belvonor.cloudphone.ui.widget.ClipboardPopupWindow;
import com.belvonor.cloudphone.ui.widget.FloatingDraftButton;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.ui.widget.NetWorkConnectView;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.utils.LocationUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ScreenShotManager;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.StartActivity;
import com.belvonor.cloudphone.data.Action;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.MyActivityManager;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.UpdateUtils;
import com.blankj.utilcode.util.NetworkUtils;
import java.util.Arrays;
import java.util.Observable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.greenrobot.eventbus.EventBus;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.PopupWindow;
import com.belvonor.cloudphone.baidu.map.MapPlaceChooseActivity;
import com.belvonor.cloudphone.data.ClipboardInfo;
import com.belvonor.cloudphone.ui.display.DisplaySettingActivity;
import com.belvonor.cloudphone.ui.setting.MineActivity;
import com.belvonor.cloudphone.ui.upload.FileUploadActivity;
import androidx.lifecycle.ViewModelProvider;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import com.blankj.utilcode.util.SPUtils;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.util.DisplayMetrics;
import com.belvonor.cg.android.core.message.pojo.DefaultSensorType;
import com.belvonor.cg.android.core.message.pojo.HandshakeStatus;
import com.belvonor.cg.android.core.message.pojo.MonitorSensor;
import com.belvonor.cg.android.core.message.pojo.StopMonitor;
import com.belvonor.cg.android.core.message.pojo.TakeVideo;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.TakeVideoActivity;
import com.belvonor.cloudphone.utils.PackageUtils;
import android.view.ViewGroup;
import com.belvonor.cg.android.core.message.pojo.OpenKeyBoard;
import com.belvonor.cg.android.core.message.pojo.OpenMapMsg;
import com.belvonor.cg.android.core.message.pojo.PhoneSmsMsg;
import com.belvonor.cg.android.core.message.pojo.ScanMsgObj;
import com.belvonor.cg.android.core.message.pojo.ScreenResolutionMsg;
import com.belvonor.cg.android.core.message.pojo.SdkUseCameraMsg;
import com.belvonor.cg.android.core.message.pojo.SdkUserCameraResultObj;
import com.belvonor.cg.android.core.message.pojo.ShowUnreadMessageObj;
import com.belvonor.cg.android.core.message.pojo.StateBarUnreadMsgNumObj;
import com.belvonor.cg.android.core.message.pojo.UploadPhoneContactsMessage;
import com.belvonor.cloudphone.barcode.ScanCodeActivity;
import com.belvonor.cloudphone.location.LocationDetailActivity;
import com.belvonor.cloudphone.location.PLocationData;
import com.belvonor.cloudphone.location.PoiSearchActivity;
import com.belvonor.cloudphone.utils.BadgeUtils;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import android.app.Service;
import android.content.DialogInterface;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.belvonor.cg.android.core.channel.combination.AudioNegotiationMessage;
import com.belvonor.cg.android.core.message.pojo.OpenOrCloseRecordMsg;
import com.belvonor.cg.android.core.message.pojo.VideoHandshakeMsg;
import com.belvonor.cloudphone.ui.camera.CustomCameraActivity;
import com.belvonor.cloudphone.ui.camera.TakePhotoPushVideoActivity;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.google.zxing.integration.android.IntentResult;
import java.io.IOException;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentTransaction;
import com.belvonor.cg.android.core.message.pojo.ScreenChange;
import com.belvonor.cg.android.core.message.pojo.VibratorMsgObj;
import com.belvonor.cg.android.core.channel.combination.VideoNegotiationMessage;
import com.belvonor.cg.android.core.message.pojo.StartAppStatus;

/**
 * 实时云手机Activity
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener, VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener, LoadingDialog.OnDialogDismissListener {

    static final String TAG = IndividualPhoneActivity.class.getName();
    /**
     * Name of the PhoneParams parcelable extra; initData reads the extra through the same literal
     * string, so the two must stay equal.
     */
    public static final String KEY_PHONE_PARAMS = "key_phone_params";

    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String FILE_PATH = "file_path";
    public static final String HAS_CLOUD_MSG = "has_cloud_msg";
    /**
     * socket连接超时时间
     */
    private static final int CONNECT_SOCKET_TIME = 5000;
    private static final String MIME_TYPE = "video/avc";
    /**
     * Last network kind seen: set in initData from NetworkUtils and replaced by netWorkListener.
     * NONE, combined with a failed isNetworkConnected check, is what makes
     * reconnectControlAndShowDialog stop retrying, and it also blocks the touch-driven reset of
     * the reconnect interval in onTouchEvent and the network banner.
     */
    private NetWorkState mNetWorkState = NetWorkState.NONE;
    /** Applies the settings' 扬声器 switch (SPEAKER_ACTION, "speaker_key") to the sound output. */
    private final BroadcastReceiver speakerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            useSpeaker(intent.getBooleanExtra("speaker_key", PhoneApp.isUseSpeaker));
        }
    };
    /**
     * Connection target for the current phone. It comes either from the key_phone_params extra or
     * from phoneViewModel after a phone-list refresh, and initSocket, both negotiation messages
     * and every host_type branch read it. Many of those paths dereference it without a null check,
     * so they depend on it being set before the control channel reports a connection.
     */
    private PhoneParams phoneParams;
    /**
     * 云手机信息VMD
     */
    private PhoneViewModel phoneViewModel;
    /**
     * Owner of the video and audio channels. initSocket creates it on the first call and on later
     * calls only points it at new addresses, so its listener and lifecycle registration persist
     * until onDestroy.
     */
    private CombinationChannelLifecycleObserver lifecycleObserver;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout waitConnectView;
    private ConstraintLayout surfaceHolder;
    private FloatingDraftButton localFloatButton;
    private TextureView mTextureView;
    private KeyBoardEdittext mKeyBoardEt;
    private FrameLayout mActivityFrameLayout;
    private LinearLayout mAddView;
    private LinearLayout mNavigationLl;
    /**
     * Cached size of the video container in pixels. updateMatrix, onScreenChange and
     * addTextureView fill it from the measured size when it is zero; when the container is wider
     * than tall the two values are swapped with the status bar height moved across, so they
     * describe the portrait frame. Zero means not yet measured, which makes the orientation
     * listener and the keyboard-height conversion skip their work.
     */
    private int surfaceHolderWidth;
    private int surfaceHolderHeight;
    /**
     * Video quality label sent in VideoNegotiationMessage, HD unless the definition preference
     * holds another value. onStart and updateDefinition compare it with the saved preference to
     * decide whether the video channel must be rebuilt.
     */
    private String mDefinition = "HD";
    /**
     * True between onPause and onResume; onShowKeyBoard and onHideKeyBoard ignore remote keyboard
     * commands while it is set.
     */
    private boolean isPaused;
    /**
     * Set when the user dismisses the upload progress dialog and reset by showLoadingDialog; the
     * upload callbacks check it so no success or failure reply goes out after the dismiss handler
     * has already answered with status 1.
     */
    private boolean isClickCancel;
    private Runnable dismissTipRunnable;
    /**
     * Last camera-preview request from the remote side. It is kept so openRtmpCamera(false) can
     * restart streaming with the same parameters after the custom camera screen returns;
     * closeRtmpCamera(true) clears it.
     */
    private OpenCameraPreview mOpenCameraPreview;
    private TipsErrorDialog mTipsErrorDialog;
    /**
     * Most recently destroyed SurfaceTexture. onSurfaceTextureDestroyed returns false, so the
     * texture stays alive until a different one is destroyed or the window detaches, where it is
     * released here.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Remote frame size, 720 by 1280 until onVideoHandshake or ScreenResolutionChange replaces it.
     * It becomes the container's layout size, the divisor in every scale and matrix computation,
     * and the size passed to createVideoConnection.
     */
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;
    /**
     * Surface wrapping the current TextureView's texture; onSurfaceTextureAvailable releases the
     * previous one before creating a new one.
     */
    private Surface mSurface;
    /**
     * Volatile because channel callbacks write these flags while UI code and the util-window guard
     * read them. closeConnection clears video unconditionally and audio only when forced or
     * already closed.
     */
    private volatile boolean isAudioOpen = false;
    private volatile boolean isVideoOpen = false;
    /**
     * False while the capture preview fragment is shown; showLocalFloatButton then hides the local
     * float button instead of showing it.
     */
    private boolean isNeedInitLocalFloatButton = true;
    private boolean isScreenChange = false;
    /**
     * True while the control channel is treated as lost and a reconnect is pending. onError and
     * onConnectFail set it; onConnect, a successful onReConnect, the background-timeout observer
     * and failedToLogin clear it. The video and audio reconnect paths return early while it is
     * true, so they do not run alongside a control reconnect.
     */
    private volatile boolean isNeedReConnect = false;
    /**
     * Marks whether a capture or upload came from the local util window (true) or from a remote
     * request (false); the remote case replies through sendTakePictureResponse, including a null
     * reply on cancel.
     */
    private boolean isFromFloat = true;//浮窗点击
    /**
     * True when a file pick was started from the local upload menu and false when the remote side
     * started it through onMobilePhoneFileManager; it selects sendFileUpload versus
     * sendMobilePhoneSelectFileResult when the file arrives.
     */
    private boolean isUploadPage = true;
    /**
     * Whether leaving this screen counts as moving to the background. Code that starts one of its
     * own sub-screens sets it false first, so onStop skips setPhoneBackground and the background
     * message; onStart sets it back to true.
     */
    private boolean isRealBackground = true;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Maps local touch coordinates to remote screen coordinates. updateMatrix and the orientation
     * listener reset and rescale it, and onTouchEvent applies it to every forwarded event.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Main-thread handler for all delayed tasks. onDestroy removes its queue and sets the field to
     * null, and the channel callbacks that check for null then stop scheduling work.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Keyboard state: mKeyBoardType is the remote keyboard type in use, -1 for none.
     * mKeyBoardStatus SHOW_REPLACE marks that the open keyboard is being hidden so another type
     * can be shown; the layout listener reopens it with the new type when the hide is observed.
     */
    private int KEY_BOARD_STATUS_SHOW_REPLACE = 1;
    private int KEY_BOARD_STATUS_HIDE = -1;
    private int mKeyBoardStatus = -1;
    private int mKeyBoardType = -1;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Set by onKickOffLine and never cleared here; once set, onClose stops reporting disconnects
     * and the reconnect, video and audio paths all return early.
     */
    private boolean isKickOffLine = false;
    private IndividualPhoneUtilWindow mPhoneUtilWindow;
    /**
     * True while one control reconnect attempt is in flight; onReConnect clears it whatever the
     * result, so the next reconnectControlAndShowDialog call can start a fresh attempt.
     */
    private boolean isReconnect = false;
    /**
     * Set in onRestart before super so the following onStart knows the activity came back from
     * stopped; onPause clears it.
     */
    private boolean isRestartActivity = false;
    /**
     * Progress of web status queries during reconnect: -1 means none pending, requestPhoneStatus
     * sets 0, and each failed query increments it. Touch-based reconnect-interval resets and the
     * direct control reconnect only run when it is -1.
     */
    private int mSendReconnectRequestNum = -1;
    /**
     * Output file of the system camera; onSaveInstanceState stores its path and initData restores
     * it so startPreview can find the photo.
     */
    private File file;
    private static PhoneApp phoneAppApplication;
    /**
     * Controls FLAG_SECURE: false by default, so screen capture stays blocked until the
     * user-permission data from the view model allows it.
     */
    private boolean isScreenshot = false;
    private ScreenShotManager screenShotManager;
    private CameraCustomMenu mCameraCustomMenu;
    private String[] mFileSuffix = null;
    ContentResolver contactsResolver = null;
    ContactsObserver contactsObserver = null;
    private View mStatusBarView = null;
    Token token;
    /**
     * Set when the remote side asks for a keyboard and cleared once a height is sent. While true,
     * the layout listener's keyboard-hidden branch returns without sending a close, because that
     * hide can be the transient one before the new keyboard appears.
     */
    private boolean waitSendHeight;
    private NetWorkConnectView netWorkConnectView;
    private ClipBoardAdapter clipBoardAdapter;
    private ClipboardPopupWindow clipboardPopupWindow;
    /**
     * 是否首次设置
     */
    private boolean isFirstSetting = true;


    /**
     * Opens the APK upload screen for this phone. It first requires the account-level APK upload
     * right, then the all-files permission; when that is missing it requests it and opens the same
     * screen on a grant. On refusal, permissions marked rejected with no further prompt get a
     * dialog leading to the app settings page, while a plain refusal only toasts.
     */
    private void uploadApk() {
        /*Checking for uploading files*/
        if (!UploadPermissionUtil.getInstance().hasApkUploadPermission()) {
            LogUtils.eTag(TAG, "没有上传apk的权限。");
            ToastUtils.showToast(this.getString(R.string.not_upload_file_permission));
            return;
        }
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            // Cleared before launching so onStop treats the switch as internal and sends no
            // background message.
            isRealBackground = false;

            Intent intent = new Intent(this, ApkMangerActivity.class);
            intent.putExtra("phoneType", 1);
            // ApkMangerActivity receives the ids as a String array holding only this phone.
            intent.putExtra("phoneIds", new String[]{phoneParams.id});
            startActivity(intent);
        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_ALL_FILE, resultCode -> {
                // PERMISSION_GRANTED is the only success value. Any other value goes to the
                // rejection handling below.
                if (resultCode == PackageManager.PERMISSION_GRANTED) {
                    isRealBackground = false;
                    Intent intent = new Intent(this, ApkMangerActivity.class);
                    intent.putExtra("phoneType", 1);
                    intent.putExtra("phoneIds", new String[]{phoneParams.id});
                    startActivity(intent);
                } else {
                    boolean isRejected = PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_ALL_FILE);
                    if (isRejected) {
                        //是拒绝并且以后不再询问的权限 弹框引导用户去授权
                        new XPopup.Builder(this).asConfirm("", "需要授予权限才能使用该功能", "取消", "去设置", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(settingsIntent);
                            }
                        }, null, false).show();
                    } else {
                        ToastUtils.showToast(this.getString(R.string.phone_get_permission_restart));
                    }
                }
            });

        }
    }

    /**
     * Opens the media picker with isVideo forwarded unchanged as upload_file_type. The result
     * returns under JUMP_UPLOAD_FILE_ACT_REQUEST_CODE and is answered in onActivityResult from the
     * extras the picker sets. Without the all-files permission it requests it first and falls back
     * to the same settings or toast handling as uploadApk.
     */
    private void uploadPicture(boolean isVideo) {
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            isRealBackground = false;
            Intent intent = new Intent(this, PictureVideoActivity.class);
            intent.putExtra("upload_file_type", isVideo);
            // JUMP_UPLOAD_FILE_ACT_REQUEST_CODE is shared with FileListActivity, so the result handler receives
            // both pickers under the same code.
            startActivityForResult(intent, CloudPhoneContents.JUMP_UPLOAD_FILE_ACT_REQUEST_CODE);
        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_ALL_FILE, resultCode -> {
                if (resultCode == PackageManager.PERMISSION_GRANTED) {
                    isRealBackground = false;
                    Intent intent = new Intent(this, PictureVideoActivity.class);
                    intent.putExtra("upload_file_type", isVideo);
                    startActivityForResult(intent, CloudPhoneContents.JUMP_UPLOAD_FILE_ACT_REQUEST_CODE);
                } else {
                    boolean isRejected = PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_ALL_FILE);
                    if (isRejected) {
                        //是拒绝并且以后不再询问的权限 弹框引导用户去授权
                        new XPopup.Builder(this).asConfirm("", "需要授予权限才能使用该功能", "取消", "去设置", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(settingsIntent);
                            }
                        }, null, false).show();
                    } else {
                        ToastUtils.showToast(this.getString(R.string.phone_get_permission_restart));
                    }
                }
            });
        }
    }

    /**
     * Chooses how the user picks a local file. With the permission held, Android 11 and later also
     * need all-files access, and without it only a settings prompt appears and nothing resumes the
     * pick afterward; API 29 and later use the system document picker; older devices use
     * FileListActivity unless RomUtil.isIPTV() is true. After a fresh grant the choice is made
     * only on API level, without the all-files or RomUtil.isIPTV() checks.
     */
    private void checkUploadFilePermission(boolean isVideo) {
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                new XPopup.Builder(this)
                        .asConfirm("开启所有文件权限", "本程序需要您同意允许访问所有文件权限",
                                "以后再说", "去设置", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                        startActivity(intent);
                                    }
                                }, null, false)
                        .show();
            } else {
                LogUtils.iTag(TAG, "has permissions for file");
                if (Build.VERSION.SDK_INT >= 29) {
                    LogUtils.iTag(TAG, "android10以上版本");
                    jumpSystemFileManager();
                } else {
                    if (RomUtil.isIPTV()) {
                        ToastUtils.showToast("当前没有权限上传");
                    } else {
                        jumpUploadFileActivity(isVideo);
                    }
                }
            }

        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_ALL_FILE, resultCode -> {
                if (resultCode == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        jumpSystemFileManager();
                        LogUtils.iTag(TAG, "10以上版本");
                    } else {
                        jumpUploadFileActivity(isVideo);
                    }
                } else {
                    boolean isRejected = PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_ALL_FILE);
                    if (isRejected) {
                        //是拒绝并且以后不再询问的权限 弹框引导用户去授权
                        new XPopup.Builder(this).asConfirm("", "需要授予权限才能使用文件上传", "取消", "去设置", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(settingsIntent);
                            }
                        }, null, false).show();
                    } else {
                        ToastUtils.showToast(this.getString(R.string.phone_get_permission_restart));
                    }
                }
            });
        }
    }

    /**
     * Result arrives under JUMP_UPLOAD_FILE_ACT_REQUEST_CODE; onActivityResult reads
     * is_mobile_phone_file_manager back from the result to choose which reply to send.
     */
    private void jumpUploadFileActivity(boolean isVideo) {
        isRealBackground = false;
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("is_mobile_phone_file_manager", isVideo);
        startActivityForResult(intent, CloudPhoneContents.JUMP_UPLOAD_FILE_ACT_REQUEST_CODE);
    }

    /**
     * Accepts any MIME type; the JUMP_SELECT_FILE_REQUEST_CODE branch of onActivityResult turns
     * the returned URI into a path and applies the 500 MB cap and the per-type upload right.
     */
    private void jumpSystemFileManager() {
        LogUtils.iTag(TAG, "jump system fileManager.");
        isRealBackground = false;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
    }

    /**
     * Registered by onUploadPhoneContacts on the first permitted request and unregistered in
     * onDestroy. Any change under the contacts URI, descendants included, uploads the contacts
     * again and pushes the new download path and MD5 to the phone. It is built with mHandler, so
     * onChange runs on the main thread.
     */
    class ContactsObserver extends ContentObserver {

        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.iTag(TAG, "联系人发生变化: " + selfChange);
            if (phoneViewModel != null) {
                // Compared with the first upload in onUploadPhoneContacts, this passes false as
                // the second flag and an empty etag; a null path sends nothing.
                phoneViewModel.uploadContacts(true, false, "", (String path, String fileMd5) -> {
                    if (mSocketLifecycleObserver != null && path != null) {
                        LogUtils.iTag(TAG, "联系人下载路径:" + path);
                        mSocketLifecycleObserver.sendPhoneContacts(path, fileMd5);
                    }
                });
            }
        }
    }

    /**
     * Apart from returning the layout, it keeps the screen on and applies setScreenshot.
     * isScreenshot is still false at this point, so FLAG_SECURE is set from the start and screen
     * capture stays off until the permission data arrives. The tablet check here is only logged.
     */
    @Override
    protected int setLayoutId() {
        boolean isTablet = isTablet((IndividualPhoneActivity.this));
        LogUtils.iTag(TAG, "是否是平板设备:" + isTablet);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        setScreenshot();
        return R.layout.individual_activity_main;
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. Posted
     * Runnables run normally; handleMessage only logs the message code.
     */
    public static class MyHandler extends Handler {

        private final WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LogUtils.dTag(TAG, "handleMessage: msg.what = " + msg.what);
            super.handleMessage(msg);

        }
    }

    private static final boolean DBG = false;
    /**
     * Apps to open from push notifications that arrived while the controller was not connected;
     * onHandshakeResponse replays them and then clears the list.
     */
    private List<App> pushMessageList = new ArrayList<>();
    /**
     * Package names from badge events queued the same way and replayed by onHandshakeResponse.
     */
    private List<String> badgeMessageList = new ArrayList<>();
    /**
     * Push token held until the next successful handshake, which sends it when non-empty.
     */
    private String pushToken = "";
    /**
     * Consecutive failed handshakes; reset to zero on success and after the fourth failure.
     */
    private int mHandshakeNum = 0;
    /**
     * Guard and task for the ping loop started by initPing; the task reschedules itself every 3 s
     * until onDestroy sets it to null.
     */
    private boolean isDelayRunning = false;
    private Runnable mDelayRunnable;
    private Vibrator vibrator;
    private VideoChannelLifecycleObserver videoChannelLifecycleObserver;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    /**
     * Upload work returned by phoneViewModel.uploadFile for the current file pick; onDialogDismiss
     * clears it when the user cancels.
     */
    private DefaultDisposablePoolImpl mUploadMobilePhoneFilePool;
    private LocationService locationService;
    /**
     * OR-accumulated so one successful bind is remembered across repeated startOnceLocation or
     * startRepeatLocation calls; onDestroy unbinds only when it is true.
     */
    private boolean isLocationServiceBound = false;
    /**
     * When the bind completes it routes the service's location callback into replies on the
     * control socket, then starts repeated or single location according to
     * PhoneApp.isRepeatLocation at that moment. Later calls reuse the bound service directly.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationService.LocationBinder myBinder = (LocationService.LocationBinder) service;
            locationService = myBinder.getLocationService();
            locationService.setOutLocationListener(new LocationService.OnLocationListener() {
                @Override
                public void onLocation(boolean isOnceLocation, double longitude, double latitude, float accuracy, double altitude, float speed, String address) {
                    // An exact (0, 0) fix counts as a failure. If location services are on, the
                    // reply uses status 2 with the unknown-error text, otherwise status 1 with the
                    // service-unavailable text; coordinates and other values are zero, and the
                    // coordinate system label is always GCJ-02.
                    if (latitude == 0.0 && longitude == 0.0) {//定位失败
                        boolean locServiceEnable = false;
                        locServiceEnable = LocationUtils.isLocServiceEnable(IndividualPhoneActivity.this);
                        if (locServiceEnable) {
                            LogUtils.iTag(TAG, "单次定位失败未知错误");
                            mSocketLifecycleObserver.sendLocationResult(isOnceLocation, 2, 0, 0, 0, 0, 0, "定位失败，未知错误", "GCJ-02");
                        } else {
                            LogUtils.iTag(TAG, "单次定位失败定位服务不可用");
                            mSocketLifecycleObserver.sendLocationResult(isOnceLocation, 1, 0, 0, 0, 0, 0, "位置服务不可用", "GCJ-02");
                        }
                    } else {
                        mSocketLifecycleObserver.sendLocationResult(isOnceLocation, 0, longitude, latitude, accuracy, altitude, speed, address, "GCJ-02");
                    }
                }
            });
            if (PhoneApp.isRepeatLocation) {
                locationService.startRepeatLocation();
            } else {
                locationService.startOnceLocation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }
    };
    /**
     * True from a successful handshake until onError. It gates the foreground and background
     * messages, push-token delivery, queued app launches, and opening video in
     * onSurfaceTextureAvailable.
     */
    private boolean isControllerConnect = false;
    private Observer timeOutObserver;
    /**
     * Capture preview overlay. While it is added, the navigation buttons do nothing and the back
     * key removes it instead of going to the phone.
     */
    private PreviewFragment previewFragment;
    private Bitmap bitmap;
    /**
     * Last rotation angle applied by the orientation listener, so the layout is not rebuilt for
     * the same angle; onScreenChange and updateSurfaceHolderScale set it too.
     */
    private int mOldOriental = 0;
    /**
     * Width in pixels of the empty bar on each side when a tablet in landscape shows a portrait
     * stream. onTouchEvent drops touches inside the bars and shifts x by this amount; updateMatrix
     * removes both bars from the width.
     */
    private int mBlackWidth = 0;
    boolean isActivityPortrait = true;
    boolean isRemotePortrait = true;
    /**
     * Posted 2 s after onCloseCamera; onOpenCameraPreview removes it, so a close quickly followed
     * by an open keeps the camera running.
     */
    private Runnable closeCameraRunnable = () -> closeRtmpCamera(true);

    /**
     * Setup entry point. A non-null bundle means the process was recreated: it restores the photo
     * path, then restarts from StartActivity in a fresh task and finishes, so none of the session
     * setup runs. Otherwise it records the network type, builds the views, checks for an H.264
     * codec, verifies the token and either connects with the passed PhoneParams or asks the view
     * model for the phone list, whose callback later calls initSocket.
     */
    @Override
    protected void initData(Bundle bundle){
        if (bundle != null && bundle.getString("photo") != null) {
            file = new File(bundle.getString("photo"));
        }
        // Tablets start with the landscape flag and phones with portrait; RomUtil.isIPTV() devices
        // are always treated as landscape.
        isActivityPortrait = !isTablet(IndividualPhoneActivity.this);
        if (RomUtil.isIPTV()){
            isActivityPortrait = false;
        }
        LogUtils.iTag(TAG, "initData() " + Build.DEVICE);
        mSendReconnectRequestNum = -1;
        isNeedReConnect = false;
        isReconnect = false;
        phoneAppApplication = (PhoneApp)this.getApplication();
        // Registered before the bundle check, so onDestroy's unregisterReceiver has a matching
        // registration in both branches.
        registerReceiver(speakerReceiver, new IntentFilter("com.belvonor.cloudphone.SPEAKER_ACTION"));
        mDefinition = (String)PreferenceUtil.get(getApplicationContext(), "definition", "HD");
        if (bundle != null) {
            LogUtils.eTag(TAG, "isException");
            isNeedReConnect = false;
            Intent intent1 = new Intent(IndividualPhoneActivity.this, StartActivity.class);
            // app被意外“杀”后，下次再进来将清除除栈底外的所有Activity,须加任务栈标记
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
            finish();
            MyActivityManager.getInstance().popAllActivity();
        } else {
            // Activity 正常加载
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
            // WIFI maps to WIFI and UNKNOWN to NONE; every other network type is treated as GPRS,
            // which is what triggers the non-Wi-Fi toast.
            if (type.equals(NetworkUtils.NetworkType.NETWORK_WIFI)) {
                mNetWorkState = NetWorkState.WIFI;
            } else if (type.equals(NetworkUtils.NetworkType.NETWORK_UNKNOWN)) {
                mNetWorkState = NetWorkState.NONE;
            } else {
                mNetWorkState = NetWorkState.GPRS;
            }
            LogUtils.iTag(TAG, "当前网络状态，mNetWorkState == "  + mNetWorkState);
            noticeNonWifi(mNetWorkState);
            initView();
            NetWorkMonitorManager.getInstance().register(this);
            // 设备不支持 H.264 解码时无法连接
            if (IntStream.range(0, MediaCodecList.getCodecCount())
                    .mapToObj(MediaCodecList::getCodecInfoAt)
                    .filter(codec ->
                            Arrays.stream(codec.getSupportedTypes())
                                    .filter(t -> t.equalsIgnoreCase("video/avc"))
                                    .count() > 0)
                    .collect(Collectors.toList()).size() <= 0) {
                // Codecs are counted whether they are encoders or decoders, so any codec listing
                // video/avc lets the session continue; with none, failedToLogin ends it with type
                // 5.
                failedToLogin(5);
                return;
            }
            token = PreferenceUtil.getPrefToken(getApplication());
            if (token == null || !token.isValid()) {
                LogUtils.eTag(TAG, "initData: token为空，跳转登录界面。");
                // Posts TOKEN_UN_VALID with a null payload; failedToLogin posts the same type but
                // carries its failure type as the payload.
                EventBus.getDefault().post(
                        new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                finish();
            } else {
                initViewModel();
                if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("key_phone_params") != null) {
                    phoneParams = getIntent().getExtras().getParcelable("key_phone_params");
                    PhoneApp.setSelectPhoneListId(phoneParams.id + ",");
                    if (phoneParams == null) {
                        LogUtils.eTag(
                                TAG,
                                "数据异常" + Log
                                        .getStackTraceString(new Throwable("云手机参数为空")));
                        finish();
                        return;
                    }
                    PhoneApp.setSelectPhoneListId(phoneParams.id + ",");
                    phoneViewModel.setPhoneParams(phoneParams);
                    LogUtils.iTag(TAG, "initData: has phoneParams, start connect phone.");
                    // The view model gets the params before initSocket so its later status checks
                    // compare against the same phone.
                    initSocket();
                } else {
                    LogUtils.iTag(TAG, "从登录界面跳转到主界面，开始获取手机列表。");
                    // No params were passed, so the connection waits for the view model:
                    // onConnected calls initSocket at once, onWaitConnect after 5 s.
                    phoneViewModel.refreshPhoneList();
                }
                // Watches PhoneApp for three payload kinds: Boolean true means the background
                // timeout fired, a Token replaces the cached token, and Integer 0 or 1 reports the
                // app going to the background or foreground. Anything else is only logged.
                timeOutObserver = new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        if (o instanceof Boolean) {
                            Boolean isTimeOut = (Boolean) o;
                            // On timeout the reconnect loop stops, all channels close, a
                            // disconnect is reported and the camera closes; onStart later sees
                            // isBackgroundTimeOut and rebuilds the session.
                            if (isTimeOut) {
                                LogUtils.iTag(TAG, "应用在后台超时。");
                                isNeedReConnect = false;
                                if (mSocketLifecycleObserver != null)
                                    mSocketLifecycleObserver.stopReConnect();
                                isReconnect = false;
                                closeConnection(true,true);
                                phoneViewModel.sendConnectAction(Action.DISCONNECT,false);
                                closeRtmpCamera(true);
                            }
                        } else if (o instanceof Token) {
                            LogUtils.iTag(TAG, "update: Token");
                            token = (Token)o;
                        } else if(o instanceof Integer){
                            LogUtils.iTag(TAG, "update: 手机前后台发生变化。");
                            //变后台
                            if(!isRealBackground && ((Integer) o == 0)){
                                isRealBackground = true;
                                phoneAppApplication.setPhoneBackground(true);
                                if (mSocketLifecycleObserver != null && isControllerConnect) {
                                    LogUtils.iTag(TAG,"发送切后台报文");
                                    mSocketLifecycleObserver.sendBackground();
                                }
                            }else if(isRealBackground && ((Integer) o == 1)){
                                LogUtils.iTag(TAG, "update: 手机进入前台，发送切前台报文。");
                                isRealBackground = false;
                                // Once the background timeout has fired the flag is left as is, so
                                // onStart still sees the timeout and reconnects.
                                if(!phoneAppApplication.isBackgroundTimeOut()){
                                    phoneAppApplication.setPhoneBackground(false);
                                }
                                if (mSocketLifecycleObserver != null && isControllerConnect) {
                                    LogUtils.iTag(TAG,"发送切前台报文");
                                    MyNotificationUtils.getInstance().clearCloudNotification();
                                    mSocketLifecycleObserver.sendForeground();
                                }
                            }
                        }else {
                            LogUtils.eTag(TAG, "未观察的属性。");
                        }
                    }
                };
                // Removed again in onDestroy so PhoneApp stops calling into a finished activity.
                phoneAppApplication.addObserver(timeOutObserver);

                initScreenShotManager();

                ClipboardUtils.setClipboardEventInterface(list -> {
                    if (clipboardPopupWindow != null) {
                        clipboardPopupWindow.refreshAdapter(ClipboardUtils.getClipboardInfos());
                    }
                });

                // Individual users return here and skip the app update check.
                if (PhoneApp.isIndividualUser()) {
                    return;
                }
                UpdateUtils.checkUpdate(IndividualPhoneActivity.this, new UpdateUtils.OnRequestListener() {
                    @Override
                    public void onRequestFail() {
                        LogUtils.iTag(TAG, "版本更新接口请求失败");
                    }

                    @Override
                    public void onRequestSuccess() {
                        LogUtils.iTag(TAG, "版本更新接口请求成功");
                    }

                    @Override
                    public void onLatest() {
                        LogUtils.iTag(TAG, "已是最新版本");
                    }
                });
            }
        }
    }

    /**
     * Runs on every onStart and only acts when PhoneApp.isRepeatLocation is on. Without permission
     * it requests it; a refusal toasts, and only the first refusal (isFirstSetting, shared with
     * the other permission flows) opens the app settings page and turns repeat location off
     * globally.
     */
    private void initLocation(){
        //需要定位
        if(PhoneApp.isRepeatLocation){
            //已处于授权状态
            if(PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_LOCATION)){
                startRepeatLocation();
            }else{
                PermissionUtils.request(this, PermissionUtils.PERMISSIONS_LOCATION, new PermissionUtils.Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        //授权允许
                        if(integer==PackageManager.PERMISSION_GRANTED){
                            startRepeatLocation();
                        }else{
                            //提示信息，引导手动开启，并且弹出不再提示，不再自动弹出该界面
                            Toast.makeText(IndividualPhoneActivity.this, "授予定位和读取手机状态权限才可以使用实时定位功能", Toast.LENGTH_SHORT).show();
                            if(isFirstSetting){
                                isFirstSetting = false;
                                getAppDetailSettingIntent();
                                PhoneApp.isRepeatLocation = false;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the app-details settings intent. From API 9 it uses
     * ACTION_APPLICATION_DETAILS_SETTINGS with a package URI; at API 8 and below it targets the
     * InstalledAppDetails settings activity with the package as an extra. FLAG_ACTIVITY_NEW_TASK
     * is set for both.
     */
    private void getAppDetailSettingIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //API 9 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Binding starts location inside onServiceConnected, so the direct call is only needed when
     * the service is already connected.
     */
    private void startRepeatLocation(){
        LogUtils.iTag(TAG,"开始重复定位");
        //绑定服务
        if(locationService == null){
            Intent intent = new Intent(this, LocationService.class);
            isLocationServiceBound |= bindService(intent,connection, Context.BIND_AUTO_CREATE);
        }else{
            locationService.startRepeatLocation();
        }
    }

    /**
     * Each detected screenshot is uploaded, and on success the preview overlay, if any, refreshes
     * its last captured view. Listening starts here and again in onStart, and stops in onStop.
     */
    private void initScreenShotManager() {
        screenShotManager = ScreenShotManager.newInstance(IndividualPhoneActivity.this);
        screenShotManager.setListener(new ScreenShotManager.OnScreenShotListener() {
            @Override
            public void onShot(String uri) {
                LogUtils.iTag(TAG, "监听到截屏，准备上传文件...");
                LogUtils.iTag(TAG, "文件路径为" + uri);
                FileUtil.uploadFile(IndividualPhoneActivity.this, uri, new FileUtil.OnRequestListener() {
                    @Override
                    public void onRequestSuccess() {
                        if (previewFragment == null) {
                            return;
                        }
                        previewFragment.getLastCutView();
                    }
                });
            }
        });
        screenShotManager.startListen();
    }

    private void initView() {
        mActivityFrameLayout = findViewById(R.id.activity_main);
        LinearLayout addView = findViewById(R.id.add_view_ll);
        //进行状态栏的设置
        mAddView = addView;
        mStatusBarView = initStatusBar(addView);

        waitConnectView = findViewById(R.id.wait_connect_rl);
        netWorkConnectView = findViewById(R.id.net_work_layout);
        // Tapping the network banner resets the reconnect interval under the same conditions
        // onTouchEvent uses: reconnect pending, network present and no status query running.
        netWorkConnectView.setHandler(mHandler);
        netWorkConnectView.setListener(() -> {
            LogUtils.iTag(TAG, "触摸弹框，重置重连间隔。" + isNeedReConnect);
            if(isNeedReConnect && !mNetWorkState.equals(NetWorkState.NONE) && mSendReconnectRequestNum == -1 && mSocketLifecycleObserver != null && !mNetWorkState.equals(NetWorkState.NONE)){
                mSocketLifecycleObserver.releaseConnectTime();
            }
        });

        surfaceHolder = findViewById(R.id.surface_holder);
        surfaceHolder.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {});
        mKeyBoardEt = (KeyBoardEdittext)findViewById(R.id.key_board);
        // RomUtil.isIPTV() devices make the hidden input field unclickable and unfocusable;
        // onResume makes it clickable again.
        if (RomUtil.isIPTV()){
            mKeyBoardEt.setClickable(false);
            mKeyBoardEt.setFocusable(false);
        }
        mNavigationLl = findViewById(R.id.navigation_ll);
        IndividualPhoneActivity that = this;
        // All three buttons share clickNavigationIv, which maps the view id to Back, Home or
        // App-switch.
        findViewById(R.id.back_iv).setOnClickListener(v -> that.clickNavigationIv(v));
        findViewById(R.id.home_iv).setOnClickListener(v -> that.clickNavigationIv(v));
        findViewById(R.id.replace_iv).setOnClickListener(v -> that.clickNavigationIv(v));

        addKeyboardText();

        // Measures how much of the window the soft keyboard covers. Example: decor height 2340 and
        // a visible frame 1400 tall give 940; on a ROM without special handling a 130 px
        // navigation bar leaves 810, and a 150 px navigation row leaves 660. The raw 940 and the
        // adjusted 660 both go to sendOpenKeyBoardHeightOrClose.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                View decorView = getWindow().getDecorView();
                int screenHeight = decorView.getHeight();//获取全屏的高度
                decorView .getWindowVisibleDisplayFrame(rect);//该方法是获取可见区域的大小,该方法还获取屏幕的方向
                int statusBarHeight = ScreenUtil.getStatusBarHeight(IndividualPhoneActivity.this);//状态栏的高度
                int navigationBarSize = ScreenUtil.getSoftNavigationBarSize(IndividualPhoneActivity.this);//底部导航栏高度
                int keyBoardHeight = screenHeight - (rect.bottom - rect.top);
                if (RomUtil.isMiui()) {
                    keyBoardHeight = keyBoardHeight - statusBarHeight;
                } else {
                    if (RomUtil.isEmui()) {
                        // Status bars taller than 110 px subtract the navigation bar plus 26 px;
                        // shorter ones subtract the status bar, the same as the other branch.
                        if (statusBarHeight > 110)  {
                            keyBoardHeight = keyBoardHeight - navigationBarSize - 26;
                        } else {
                            keyBoardHeight = keyBoardHeight - statusBarHeight;
                        }
                    } else {
                        keyBoardHeight = keyBoardHeight - navigationBarSize;
                    }
                }
                keyBoardHeight -= mNavigationLl.getHeight();


                // Argument order is full height, raw covered height, status bar height, navigation
                // bar height and adjusted keyboard height; the callee's parameter names do not
                // follow these meanings.
                sendOpenKeyBoardHeightOrClose(screenHeight, (screenHeight - (rect.bottom - rect.top)) , statusBarHeight, navigationBarSize, keyBoardHeight);

            }
        };

        initLocalFloatButton();

    }

    /**
     * Ignored while the preview overlay is up. Each button sends a DOWN then an UP KeyEvent for
     * Back, Home or App-switch, so the phone sees a complete key press.
     */
    private void clickNavigationIv(View v) {
        if (previewFragment != null && previewFragment.isAdded()) {
            return;
        }

        if(v.getId() == R.id.back_iv){
            if (mSocketLifecycleObserver != null) {
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
            }
        }else if(v.getId() == R.id.home_iv){
            LogUtils.iTag(TAG,"主界面");
            if (mSocketLifecycleObserver != null) {
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HOME));
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HOME));
            }
        }else if(v.getId() == R.id.replace_iv){
            LogUtils.iTag(TAG,"主界面");
            if (mSocketLifecycleObserver != null) {
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_APP_SWITCH));
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_APP_SWITCH));
            }
        }
    }

    /**
     * Keeps the remote input field in step with local typing. The key listener forwards deletes,
     * control keys and image deletions; the TextWatcher turns each text change into remote delete
     * and insert messages.
     */
    private void addKeyboardText() {
        mKeyBoardEt.setKeyListener(new KeyBoardEdittext.EditKeyEventListener() {
            @Override
            public void onDelKey() {
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendKeyBoardControlData(KeyEvent.KEYCODE_DEL);
                }
            }

            @Override
            public void onControlKey(int keyCode) {
                // Control keys go out only while a remote keyboard type is open; deletes and image
                // deletions are sent whenever the socket exists.
                if (mKeyBoardType != -1 && mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendKeyBoardControlData(keyCode);
                }
            }

            @Override
            public void onDelImage(int beforecount) {
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendKeyBoardDelImage(beforecount);
                }
            }
        });
        mKeyBoardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //s 改变之前字符串 start开始变化处坐标 count为被替换掉的字符数量 after为change部分字符串长度
                //before 和count的区别 before是为原始字符串中被替换掉的数量，count 为新字符串被change的长度。
                //如果是删除的话就是 beforeCount为1 afterCount=0（ 0-1）
                //如果是增加的话就是 beforeCount 为0 afterCount=1（1-0）

            }

            // Three cases. Plain insertion, such as typing a after hello (start 5, before 0, count
            // 1), sends a. With an underlined IME composition, replacing two marked characters
            // with one word sends a delete of 2, then the new text. Without underline, a
            // replacement with count at least before, say autocorrect turning 3 letters into 3,
            // deletes 3 remotely, sends the new text and then empties the local buffer. Changes
            // with count below before send nothing from this watcher.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当 "\n" 在结尾时，不发送此条文本
                if (s.toString().endsWith("\n")) {
                    return;
                }
                SpannableString spString = new SpannableString(s);
                Object[] spans = spString.getSpans(0, spString.length(), Object.class);
                //统计所输入内容中的下划线样式数量
                int spansLen = 0;
                if (null != spans) {
                    for (Object span : spans) {
                        if (span instanceof UnderlineSpan) {
                            spansLen++;
                        }
                    }
                }

                //光标起始下标
                int selectionStart = mKeyBoardEt.getSelectionStart();

                // 判断键盘是否是连接模式
                boolean isKeyboardConnected = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
                // True when a remote keyboard type is open or the device reports a hardware
                // keyboard; only then is a plain insertion forwarded.
                isKeyboardConnected = mKeyBoardType != -1 || !isKeyboardConnected;

                //第一种情况：新增文本
                if (isKeyboardConnected && before == 0 && count > 0) {
                    try {
                        CharSequence text = s.subSequence(start, start + count);   //新添加的字符
                        if (mSocketLifecycleObserver != null)
                            mSocketLifecycleObserver.sendKeyBoardData(text.toString());
                    } catch (IndexOutOfBoundsException e) {
                        LogUtils.eTag(IndividualPhoneActivity.TAG, "TextWatcher beforeTextChanged start == s.length: " + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                } else if (spansLen > 0 && (selectionStart - start) > 0 && (before > 0 && count > 0)) {
                    //第二种情况：有下划线样式 -- 输入替换的文本
                    if (mSocketLifecycleObserver != null)
                        mSocketLifecycleObserver.sendKeyBoardDelImage(before);
                    try {
                        CharSequence text = s.subSequence(start, start + count);            //新添加的字符
                        if (mSocketLifecycleObserver != null)
                            mSocketLifecycleObserver.sendKeyBoardData(text.toString());
                    } catch (IndexOutOfBoundsException e) {
                        LogUtils.eTag(IndividualPhoneActivity.TAG, "TextWatcher beforeTextChanged start == s.length: " + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                } else if (spansLen == 0 && before > 0 && count >= before) {
                    //第三种情况：删除替换的文本
                    if (mSocketLifecycleObserver != null) {
                        mSocketLifecycleObserver.sendKeyBoardDelImage(before);
                        try {
                            CharSequence text = s.subSequence(start, start + count);            //新添加的字符
                            mSocketLifecycleObserver.sendKeyBoardData(text.toString());
                        } catch (IndexOutOfBoundsException e) {
                            LogUtils.eTag(IndividualPhoneActivity.TAG, "TextWatcher beforeTextChanged start == s.length: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // Clearing the buffer makes the next change start from empty text, so start
                    // and before refer only to new input.
                    Editable mEditable = mKeyBoardEt.getText();     //删除所有
                    if (null != mEditable) {
                        mEditable.clear();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Tapping the button hides it and opens the util window; that window's onDismissCallback makes
     * it visible again.
     */
    private void initLocalFloatButton() {
        //悬浮球
        localFloatButton = findViewById(R.id.float_button_main);
        if (RomUtil.isIPTV()) {
            localFloatButton.setFocusable(false);
        }
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.float_button_icon_torrofen);
        localFloatButton.setBitmap(bitmap);
        localFloatButton.setOnClickListener(v -> {
            localFloatButton.setVisibility(View.GONE);
            showUtilWindow();
        });
    }

    /**
     * 显示工具窗口
     */
    private void showUtilWindow() {

        // An open soft keyboard would cover the window, so it is closed first; mKeyBoardType is
        // left as it is.
        if (mKeyBoardType != -1) {
            LogUtils.iTag(TAG, "showUtilWindow() 显示工具弹框,键盘已经弹起，需要关闭键盘。");
            ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt);
        }

        // Built fresh on every open with the current phoneParams and mDefinition, so renames and
        // quality changes are shown.
        mPhoneUtilWindow =
                new IndividualPhoneUtilWindow(this, phoneParams, mDefinition);
        mPhoneUtilWindow.setListener(new IndividualPhoneUtilWindow.OnOperationListener() {
            @Override
            public void onOperationResult(boolean isAdd, String operation,
                                          String content) {
                // An isAdd result finishes this activity. Otherwise only the rename item changes
                // state, and only when content is non-empty, because a cancelled rename returns
                // empty content.
                if (isAdd) {
                    finish();
                } else {
                    if (TextUtils.equals(operation,
                            getResources().getString(R.string.select_modify_name_item))) {
                        //修改手机名称；取消修改，content为空，所以要多一个判空
                        if (!TextUtils.isEmpty(content)) {
                            LogUtils.iTag(TAG, "更新手机名称为：" + content);
                            phoneParams.info = content;
                        }
                    }
                }
            }

            // Handles one menu item. The items up to the settings screen work in any state. After
            // that a guard refuses every other item while a control reconnect is pending and
            // either stream is closed; with no reconnect pending they run even if a stream is
            // down. Items that do not return early close the window at the end.
            @Override
            public void doOperation(int operation) {
                if (operation == R.string.select_tab_menu_my) {
                    LogUtils.iTag(TAG, "跳转我的界面。");
                    // Going to MineActivity is marked as a real background move, so onStop reports
                    // it to the phone.
                    isRealBackground = true;
                    Intent i = new Intent(IndividualPhoneActivity.this, MineActivity.class);
                    startActivity(i);
                    if (null != mPhoneUtilWindow) {
                        mPhoneUtilWindow.dismiss();
                        mPhoneUtilWindow = null;
                    }
                    return;
                } else if (operation == R.string.util_close_item) {
                    LogUtils.iTag(TAG, "退出云手机");
                    if (null != mPhoneUtilWindow) {
                        mPhoneUtilWindow.dismiss();
                        mPhoneUtilWindow = null;
                    }
                    // Reports the disconnect before finishing; the channels close through
                    // onDestroy and the lifecycle observers.
                    phoneViewModel.sendConnectAction(Action.DISCONNECT, false);
                    finish();
                    return;
                } else if (operation == R.string.select_set_definition_item) {
                    Intent intent = new Intent(IndividualPhoneActivity.this, DisplaySettingActivity.class);
                    startActivity(intent);
                    return;
                } else if (isNeedReConnect && (!isVideoOpen || !isAudioOpen)) {
                    // Features below this point need a working stream, so they are refused with a
                    // toast during a control reconnect.
                    LogUtils.eTag(TAG,
                            "click default：control channel reconnect ,or video channel error");
                    ToastUtils.showToast(getResources().getString(R.string.video_socket_connect_failed));
                    return;
                 /*--------------------------------------下方的按钮功能，必须保证视频通道正常连接成功------------------------------------*/
                } else if (operation == R.string.modify_location) {
                    LogUtils.iTag(TAG, "点击打开地图并选取位置消息");
                    isRealBackground = false;
                    Intent intent = new Intent();
                    intent.setClass(IndividualPhoneActivity.this, MapPlaceChooseActivity.class);
                    startActivityForResult(intent, CloudPhoneContents.TAG_SELECT_LOCATION_REQUEST_CODE);
                } else if (operation == R.string.select_shake_it_item) {
                    // Remote-only actions call the socket without a null check; they are reachable
                    // only after the window opened, which follows the socket setup in normal flow.
                    mSocketLifecycleObserver.sendShakeIt();
                } else if (operation == R.string.select_clipboard) {
                    showClipBoardPopupWindow();
                } else if (operation == R.string.util_screenshot_item) {
                    mSocketLifecycleObserver.sendScreenShotRequest();
                } else if (operation == R.string.util_take_picture_item) {
                    LogUtils.iTag(TAG, "拍照");
                    // Marks the capture as local so the result is uploaded and sent with
                    // sendFileUpload instead of answering a remote request.
                    isFromFloat = true;
                    requestCameraPermission();
                } else if (operation == R.string.util_take_video_item) {
                    isFromFloat = true;
                    // checkCameraPermission returns at once, so the screen opens only when the
                    // permission was already held; a fresh grant needs another tap.
                    if (checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO,
                            "相机")) {
                        jumpTakeVideoActivity(true);
                    }
                } else if (operation == R.string.util_upload_file_item) {
                    isFromFloat = true;
                    // Local upload page: the file arrives as a plain upload, not as the answer to
                    // a remote file request.
                    isUploadPage = true;
                    Intent intent = new Intent(IndividualPhoneActivity.this,
                            FileUploadActivity.class);
                    intent.putExtra("phone_type", 1);
                    intent.putExtra("phone_ids", phoneParams.id + ",");
                    // The upload page result comes back under JUMP_SELECT_FILE_REQUEST_CODE; the map page uses
                    // TAG_SELECT_LOCATION_REQUEST_CODE.
                    startActivityForResult(intent, CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
                } else if (operation == R.string.util_upload_photo_item) {
                    isFromFloat = true;
                    boolean flag = UploadPermissionUtil.getInstance().hasMediaPermission();
                    if (flag) {
                        uploadPicture(true);
                    } else {
                        showErrorDialog("您还没有图片上传权限");
                        // The tip dialog closes itself after 2 s through dismissTipRunnable.
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                    }
                } else if (operation == R.string.util_upload_video_item) {
                    isFromFloat = true;
                    boolean flag = UploadPermissionUtil.getInstance().hasMediaPermission();
                    if (flag) {
                        uploadPicture(false);
                    } else {
                        showErrorDialog("您还没有视频上传权限");
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                    }
                } else if (operation == R.string.util_upload_apk_item) {
                    isFromFloat = true;
                    boolean flag = UploadPermissionUtil.getInstance().hasApkUploadPermission();
                    if (flag) {
                        uploadApk();
                    } else {
                        showErrorDialog("您还没有应用上传权限");
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                    }
                } else if (operation == R.string.definition_sd) {
                    // SD and HD only store the preference; updateDefinition reads it back into
                    // mDefinition before rebuilding video.
                    PreferenceUtil.put(getApplicationContext(), "definition", "SD");
                    updateDefinition();
                } else if (operation == R.string.definition_hd) {
                    PreferenceUtil.put(getApplicationContext(), "definition", "HD");
                    updateDefinition();
                } else if (operation == R.string.definition_fhd) {
                    // FHD also writes mDefinition before the preference, so updateDefinition sees
                    // no difference to log but still rebuilds video.
                    mDefinition = "FHD";
                    PreferenceUtil.put(getApplicationContext(), "definition", "FHD");
                    updateDefinition();
                }
                // Items that did not return early close the window here; its onDismissCallback
                // then shows the float button and clears mPhoneUtilWindow.
                if (null != mPhoneUtilWindow) {
                    mPhoneUtilWindow.dismiss();
                }
            }

            @Override
            public void onDismissCallback() {
                if (null != localFloatButton) {
                    localFloatButton.setVisibility(View.VISIBLE);
                }
                mPhoneUtilWindow = null;
            }
        });
        mPhoneUtilWindow.showAtLocation(mNavigationLl, Gravity.CENTER, 0,
                0);

        if (null != mSocketLifecycleObserver) {
            // Shows the latest heartbeat delay at once; the initPing loop updates it every 3 s
            // afterwards.
            long heartbeatDelay = mSocketLifecycleObserver.getHeartbeatDelay();
            mPhoneUtilWindow.setNetworkInfo(heartbeatDelay);
        }
    }

    /**
     * Reloads the definition preference into mDefinition, shows the waiting overlay and rebuilds
     * the video channel unless a control reconnect or background timeout is in effect.
     * onShowCloudUi removes the overlay once the first frame arrives.
     */
    private void updateDefinition() {
        String savedDefinition = (String) PreferenceUtil.get(getApplicationContext(),
                "definition", "HD");
        if(!TextUtils.equals(savedDefinition, mDefinition)){
            LogUtils.iTag(TAG, "onStart() 修改清晰度重连显示通道。");
        }
        mDefinition = savedDefinition;
        LogUtils.iTag(TAG," onStart() 清晰度为 "+ mDefinition);
        waitConnectView.setVisibility(View.VISIBLE);
        if(!isNeedReConnect && !phoneAppApplication.isBackgroundTimeOut()){
            videoChannelReconnect();
        }
    }

    /**
     * The adapter and popup are created once and reused. While the popup is visible the window
     * alpha drops to 0.1, and the dismiss listener restores 1.
     */
    private void showClipBoardPopupWindow() {

        if (clipBoardAdapter == null) {
            clipBoardAdapter = new ClipBoardAdapter(this,
                    ClipboardUtils.getClipboardInfos(), new ClipBoardAdapter.OnItemClickEvent() {
                @Override
                public void onClickLock(int position) {
                    PreferenceUtil.putCutString(IndividualPhoneActivity.this,
                            ClipboardUtils.getClipboardInfos());
                }

                @Override
                public void onClickDelete(int index) {
                    // Locked entries are never deleted: the user gets a toast instead of the
                    // confirm dialog.
                    if (ClipboardUtils.getClipboardInfos().get(index).isLock()) {
                        //已锁定
                        ToastUtils.showToast(getResources().getString(R.string.clipboard_toast_lock));
                    } else {
                        //未锁定，删除
                        XPopup.Builder builder = new XPopup.Builder(IndividualPhoneActivity.this);
                        builder.asConfirm("",
                                        getResources().getString(R.string.clipboard_pop_delete),
                                        getResources().getString(R.string.cancel),
                                        getResources().getString(R.string.confirm),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                ClipboardUtils.removeString(IndividualPhoneActivity.this, index);
                                                //刷新
                                                if (clipboardPopupWindow != null) {
                                                    clipboardPopupWindow.refreshAdapter(ClipboardUtils.getClipboardInfos());
                                                }
                                            }
                                        }, null,
                                        false)
                                .show();
                    }
                }

                @Override
                public void onClickContent(int position) {
                    // Tapping an entry sends its text to the phone's clipboard and closes the
                    // popup.
                    if (mSocketLifecycleObserver != null) {
                        mSocketLifecycleObserver.sendClipboardContentMsg(ClipboardUtils.getClipboardInfos().get(position).getContent());
                    }
                    if (clipboardPopupWindow != null) {
                        clipboardPopupWindow.dismiss();
                    }
                }
            });
        }
        if (clipboardPopupWindow == null) {
            clipboardPopupWindow = new ClipboardPopupWindow(this, clipBoardAdapter);
        }
        clipboardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.f);
            }
        });
        clipboardPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.1f);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * ViewModelProvider returns the same PhoneViewModel for this activity, so the callbacks and
     * LiveData observers here are the only connection between web requests and the socket layer.
     */
    private void initViewModel() {
        phoneViewModel = new ViewModelProvider(this, new PhoneViewModelFactory(getApplication())).get(PhoneViewModel.class);
        phoneViewModel.setRequestPhoneCallBack(new PhoneViewModel.RequestPhoneCallBack() {
            @Override
            public void onConnected() {
                phoneParams = phoneViewModel.getPhoneParams();
                LogUtils.iTag(TAG, "phoneparams" + phoneParams.ip);
                initSocket();
            }

            @Override
            public void onWaitConnect() {
                phoneParams = phoneViewModel.getPhoneParams();
                mHandler.postDelayed(() -> {
                    LogUtils.iTag(TAG, "等待5S后建立控制通道连接。");
                    initSocket();
                }, 5000);
            }

            @Override
            public void onFail(int code) {
                // Code 13 shows a non-cancelable dialog whose advice depends on the user type;
                // code 4 goes back to login; any other code retries the phone list after 5 s.
                if (code == 13) {
                    mTipsErrorDialog = new TipsErrorDialog(IndividualPhoneActivity.this, getWindowManager());
                    mTipsErrorDialog.setCancelable(false);
                    mTipsErrorDialog.isNeedDismiss(true);
                    if (PhoneApp.isIndividualUser()){
                        mTipsErrorDialog.setTipsText("云手机暂时无法使用，请退出重进或者重启云手机来尝试恢复云手机。");
                    }else {
                        mTipsErrorDialog.setTipsText("云手机暂时无法使用，请点击屏幕左侧的悬浮按钮，进入“我的”页面，点击“重启云手机”来尝试恢复云手机");
                    }
                    mTipsErrorDialog.show();
                } else if (code == 4) {
                    LogUtils.eTag(TAG, "获取云手机列表失败或者没有绑定云手机，跳转登录界面。");
                    failedToLogin(code);
                } else {
                    LogUtils.eTag(TAG, "服务器异常，5秒后重新向WEB端获取云手机数据。");
                    // The retry runs only if params are still missing, the network is up and the
                    // user is not individual, so a list that arrived in the meantime is not
                    // fetched again.
                    mHandler.postDelayed(() -> {
                        boolean networkConnected = NetWorkMonitorManager.getInstance().isNetworkConnected(IndividualPhoneActivity.this);
                        LogUtils.iTag(TAG, "重新获取云手机列表，networkConnected == " + networkConnected +
                                ", phoneParams == " + phoneParams);
                        LogUtils.iTag(TAG, PhoneApp.isIndividualUser() ? "个人用户" : "企业用户");
                        if (phoneViewModel != null && phoneParams == null && networkConnected && !PhoneApp.isIndividualUser()) {
                            phoneViewModel.refreshPhoneList();
                        }
                    }, 5000);
                }
            }
        });


        // An errorCode other than -1 is a camera result for the phone, and a nonzero one also
        // closes the stream. -1 carries only the flash state for the camera menu icon.
        phoneViewModel.getRtmpCameraState().observe(this, state -> {
            if (state.getErrorCode() != -1){
                Log.d(TAG, "initViewModel: sendUseCameraResult:" + state.getErrorCode());
                mSocketLifecycleObserver.sendUseCameraResult(state.getErrorCode());
                if (state.getErrorCode() != 0){//调用摄像头失败，则销毁摄像头
                    runOnUiThread(() -> closeRtmpCamera(true));
                }
            }else {
                if (mCameraCustomMenu != null){

                    mCameraCustomMenu.setFlashLightImageView(state.isOpenLight());
                }
            }
        });

        phoneViewModel.getTempState().observe(this, phoneState -> {
            // The status check succeeded. Status -1 resumes the reconnect through
            // checkPhoneReconnect; any other status is mapped to a message resource (the default
            // covers unlisted values), shown in a toast, and the activity finishes.
            if (phoneState.restartCheckPhoneResult == 200) {
                mSendReconnectRequestNum = -1;
                PhoneParams phoneParams = phoneViewModel.getPhoneParams();
                int reason = R.string.phone_status_init;
                switch (phoneState.phoneStatus) {
                    case 0:
                        reason = R.string.phone_status_created;
                        break;
                    case 2:
                        reason = R.string.phone_status_stop;
                        break;
                    case 3:
                        reason = R.string.phone_status_unknown;
                        break;

                    case 4:
                        reason = R.string.phone_status_restart;
                        break;
                    case 5:
                        reason = R.string.phone_status_open_root;
                        break;
                    case 6:
                        reason = R.string.phone_status_close_root;
                        break;
                    case 7:
                        reason = R.string.phone_status_replace_image;
                        break;
                    case 9:
                        reason = R.string.phone_status_maintaining;
                        break;
                    case 10:
                        reason = R.string.phone_status_format_phone;
                        break;
                    case 11:
                        reason = R.string.phone_status_update;
                        break;
                    case 12:
                        reason = R.string.phone_status_sleeping;
                        break;
                    case 13:
                        reason = R.string.phone_status_exited;
                        break;
                    case 14:
                        reason = R.string.phone_status_pause;
                        break;
                    case 15:
                        reason = R.string.phone_status_backup;
                        break;
                    case 16:
                        reason = R.string.phone_status_deleting;
                        break;
                    default:
                        break;
                }
                if (phoneState.phoneStatus == -1){
                    checkPhoneReconnect(phoneParams);
                }else {
                    LogUtils.eTag(TAG, "云手机状态异常，提示用户，并回到手机列表界面." + getString(reason));
                    ToastUtils.showToast("云手机" + getString(reason) + "，请稍候重试。");
                    finish();
                }

            } else if (phoneState.restartCheckPhoneResult == 403 || phoneState.restartCheckPhoneResult == 404) { //没有权限
                //true表示是个人用户
                boolean isIndividualUser = PhoneApp.isIndividualUser();
                // Enterprise users are sent back to login with type 12; individual users just
                // leave this screen.
                if (!isIndividualUser) {//企业用户
                    LogUtils.iTag(TAG, "云手机状态查询失败，没有权限连接该手机，退出登录。");
                    failedToLogin(12);
                } else {
                    LogUtils.eTag(TAG, "云手机状态查询失败，没有权限连接该手机。");
                    finish();
                }
            } else {
                LogUtils.iTag(TAG, "云手机状态查询失败。");
                if (isNeedReConnect) {
                    if (phoneViewModel != null) {
                        // Retry count for failed status checks. requestPhoneStatus sets 0;
                        // failures at 0, 1 and 2 send another query and increment, and the failure
                        // that sees 3 gives up and resets to -1. That is at most three retries
                        // after the first query.
                        if (mSendReconnectRequestNum < 3) {
                            LogUtils.iTag(TAG, "第" + mSendReconnectRequestNum + "次重试，查询云手机状态。");
                            phoneViewModel.sendReconnectPhone();
                            mSendReconnectRequestNum++;
                        } else {
                            LogUtils.iTag(TAG, "重试" + mSendReconnectRequestNum + "次，查询云手机状态失败。");
                            mSendReconnectRequestNum = -1;
                        }


                    }
                }
            }

        });

        // A null model means no permission data, which keeps screen capture blocked.
        phoneViewModel.getUserPermissionData().observe(this, userPermissionModel -> {
            if (userPermissionModel != null){
                isScreenshot = userPermissionModel.isScreenshot();
            }else {
                isScreenshot = false;
            }
            setScreenshot();
        });
    }



    /**
     * Decides whether the keyboard opened or closed from the covered height z. It counts as open
     * when z is at least a third of the full height (integer division) or larger than status bar
     * plus navigation bar. Example: full 2340 gives 780, and z 940 is open; the adjusted height
     * 660 over a 2200 px container gives 660 * 10000 / 2200 = 3000, a height in ten-thousandths of
     * the container.
     */
    private void sendOpenKeyBoardHeightOrClose(int visibleHeight, int z, int min, int max, int abs) {
        if (surfaceHolderHeight > 0 && (z >= visibleHeight / 3 || z > min + max)) {//键盘弹起
            int openKeyHeight = (abs * 10000) / surfaceHolderHeight;
            if (mSocketLifecycleObserver != null) {
                mSocketLifecycleObserver.sendKeyBoardHeight(openKeyHeight);
                waitSendHeight = false;
            }
        } else if (visibleHeight / 3 - z <= 0 && z > min + max) {
            // Reached only while surfaceHolderHeight is still 0, when a keyboard-sized gap cannot
            // be converted to a ratio, so nothing is sent.
            LogUtils.dTag(TAG, "onGlobalLayout: else null");
        } else {//键盘隐藏
            // Hidden because the remote side asked for a different keyboard type: it is reopened
            // with the new type instead of reporting a close.
            if (mKeyBoardStatus == KEY_BOARD_STATUS_SHOW_REPLACE) {
                ScreenUtil.openSystemKeyBoard(this, mKeyBoardEt, mKeyBoardType);
                mKeyBoardStatus = KEY_BOARD_STATUS_HIDE;
            } else {
                // A new keyboard request is still waiting for its first height, so this hide is
                // not reported as a close.
                if (waitSendHeight) {
                    Log.i(TAG, "等待发送上传高度报文");
                    return;
                }
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendClientCloseKeyBoard();
                }
                if (RomUtil.isIPTV()){
                    mKeyBoardEt.setFocusable(false);
                }
            }
        }
    }

    /**
     * Sets FLAG_SECURE when screen capture is not allowed and clears it when it is, touching the
     * window attributes only when the flag's state must change.
     */
    private void setScreenshot(){
        if ( !isScreenshot) {//当前不允许截图
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {//已经被禁止截屏了
                return;
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) {//已经允许截屏了
                return;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * Runs after a status check succeeds. Params whose toString matches the current ones reconnect
     * the control channel directly without another status query; different params go through
     * initSocket, which points the existing observers at the new addresses.
     */
    private void checkPhoneReconnect(PhoneParams phoneParams) {
        LogUtils.iTag(TAG, "checkPhoneReconnect: isNeedReConnect = " + isNeedReConnect);
        if (!isNeedReConnect) {
            return;
        }
        if (this.phoneParams != null && TextUtils.equals(phoneParams.toString(), this.phoneParams.toString())) {
            isNeedReConnect = true;
            LogUtils.iTag(TAG, "checkPhoneReconnect: 云手机没有变更, 开始重连控制通道。");
            reconnectControlAndShowDialog(false, false);
        } else {
            LogUtils.iTag(TAG, "checkPhoneReconnect: 云手机变更，重新建立链接。");
            initSocket();
        }
    }

    /**
     * First call creates both observers, registers this activity as their listener and adds them
     * to the activity lifecycle. Later calls re-point them and call controlOpen. For the special
     * host_type the control socket uses extranet_ip while the combination channel always uses ip.
     */
    private void initSocket() {
        if (phoneParams != null) {
            // Saves the current phone id so other parts of the app can read which phone is open.
            PreferenceUtil.put(PhoneApp.getAppContext(), "current_phone_id", phoneParams.id);
        }
        if (mSocketLifecycleObserver != null && lifecycleObserver != null) {
            if ("Ampere".equals(phoneParams.host_type)) {
                mSocketLifecycleObserver.setControlIPAndPort(phoneParams.extranet_ip, phoneParams.cport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            } else {
                mSocketLifecycleObserver.setControlIPAndPort(phoneParams.ip, phoneParams.cport, phoneParams.gatewayAddress, phoneParams.gatewayPort);

            }
            lifecycleObserver.setCombinationChannel(phoneParams.ip, phoneParams.dport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            Log.d(TAG, "initSocket: 已经设置了生命周期监听，直接重新创建控制通道链接对象");
            mSocketLifecycleObserver.controlOpen();
        } else {
            // Only the first creation checks for missing params; failedToLogin type 4 returns to
            // login.
            if (phoneParams == null) {
                LogUtils.eTag(TAG, "手机参数为空," + Log.getStackTraceString(new Throwable("程序异常。")));
                ToastUtils.showToast("云手机数据异常。");
                failedToLogin(4);
                return;
            }
            if ("Ampere".equals(phoneParams.host_type)) {
                mSocketLifecycleObserver = new SocketLifecycleObserver(getApplication(), phoneParams.extranet_ip, phoneParams.cport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            } else {
                mSocketLifecycleObserver = new SocketLifecycleObserver(getApplication(), phoneParams.ip, phoneParams.cport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            }
            // The lifecycle registration lets the observers follow this activity's lifecycle
            // events; onDestroy removes both and clears the listeners.
            mSocketLifecycleObserver.setSocketLifecycleListener(this);
            mSocketLifecycleObserver.setVibratorListener(this);
            getLifecycle().addObserver(mSocketLifecycleObserver);

            lifecycleObserver = new CombinationChannelLifecycleObserver(getApplication(),
                    phoneParams.ip, phoneParams.dport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            lifecycleObserver.setChannelStatusListener(this);
            getLifecycle().addObserver(lifecycleObserver);
        }

    }

    /**
     * Brings the session back when the screen becomes visible. After a background timeout it
     * either reopens control directly (individual user with a socket) or refreshes the phone list,
     * whose callback leads to initSocket. Without a timeout it reconnects control after a restart
     * with a pending reconnect, rebuilds video when the saved definition changed, or refetches
     * phone data when a restart finds no params or no controller.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.iTag(TAG, "onStart()");
        // Registered here and unregistered in onStop, so sticky and regular events are delivered
        // only while visible.
        EventBus.getDefault().register(this);

        showLocalFloatButton();
        boolean isBackgroundTimeOut = phoneAppApplication.isBackgroundTimeOut();

        // Read before this reset: isBackgroundTimeOut above holds the value from the time spent in
        // the background.
        phoneAppApplication.setPhoneBackground(false);
        //如果超时,需要重新连接。
        if (isBackgroundTimeOut) {
            // The session is treated as lost: the network banner is hidden and the waiting overlay
            // shown until the first frame returns.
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
                // Without a network the reconnect waits; netWorkListener resumes it when the
                // network returns.
                isNeedReConnect = true;
                ToastUtils.showToast(R.string.net_work_unconnect);
            }

        } else {
            LogUtils.iTag(TAG, "onStart: 后台没有超时，需要重连控制通道。"
                    + " isRestartActivity = " + isRestartActivity
                    + ", isNeedReConnect = " + isNeedReConnect);

            String definition = (String) PreferenceUtil.get(getApplicationContext(), "definition", "HD");
            // Back from stopped with a reconnect pending: this reconnect also queries the phone
            // status before reopening control.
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

                // Rebuilds video only when no control reconnect or background timeout is in
                // progress; otherwise those paths open video later.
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
        // isRealBackground still true here means the last stop was a real background move, so the
        // phone is told the app is in front again.
        if (isRealBackground) {
            if (mSocketLifecycleObserver != null && isControllerConnect) {
                LogUtils.iTag(TAG, "发送切前台报文");
                MyNotificationUtils.getInstance().clearCloudNotification();
                mSocketLifecycleObserver.sendForeground();
            }
        }

        // Default for the next stop is a real background move; internal launches set it false
        // first.
        isRealBackground = true;

        // Runs on every start; initLocation acts only when repeat location is on.
        initLocation();

        dismissTipRunnable = () -> dismissTipDialog();

        screenShotManager.startListen(); //开启截屏监听

        // Created fresh on each start and enabled only on tablets; onStop disables it.
        mOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor angle is bucketed into four rotations with windows of plus or minus 5
                // degrees; anything else is ignored. Example: 92 gives 270, 178 gives 180, 268
                // gives 90, 358 or 3 gives 0, and 45 changes nothing.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int rotationAngle;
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

                // With auto-rotate off in system settings the activity never rotates on its own.
                if (!ScreenUtil.isAutoRotateOn(IndividualPhoneActivity.this)) {
                    LogUtils.eTag(TAG, "不支持自动旋转屏幕。");
                    return;
                }

                if (surfaceHolderHeight == 0 || surfaceHolderWidth == 0) {
                    LogUtils.eTag(TAG, "surfaceHolder的宽高为0。");
                    return;
                }
                // The same angle as last time needs no relayout.
                if (mOldOriental == rotationAngle) {
                    return;
                }
                mOldOriental = rotationAngle;
                // rotation-degrees is the remote screen rotation saved by onScreenChange; it
                // decides how the stream is fitted.
                int setRotation = SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0);
                // 云手机设为横屏且角度未变时不处理
                if ((setRotation == 90 || setRotation == 270) && setRotation == rotationAngle) {
                    // Remote in landscape and the tablet already at the same angle: nothing to
                    // change.
                    return;
                }
                LogUtils.iTag(TAG, "屏幕角度发生变化：" + rotationAngle);
                // 云手机设为横屏而本机转回竖屏时，发送返回键
                if ((setRotation == 90 || setRotation == 270) && (rotationAngle == 0 || rotationAngle == 180)) {
                    // Remote in landscape while the tablet turns upright: Back is sent to the
                    // phone instead of rotating the local view.
                    if (mSocketLifecycleObserver != null) {
                        mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    return;
                }

                // The cached size is swapped to match the new orientation, moving the status bar
                // height across. Example: width 2560 and height 1600 turning portrait with a 48 px
                // status bar become width 1648 and height 2512.
                int textureViewParentWidth = surfaceHolderWidth;
                int textureViewParentHeight = surfaceHolderHeight;

                if ((rotationAngle == 0) || (rotationAngle == 180)) {
                    //竖屏显示竖的视频
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isActivityPortrait = true;
                    // Swap only when the cached size does not already match portrait.
                    if (textureViewParentHeight < textureViewParentWidth) {
                        int temp = textureViewParentHeight + getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentHeight = textureViewParentWidth - getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentWidth = temp;
                    }
                }
                if ((rotationAngle == 90) || (rotationAngle == 270)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isActivityPortrait = false;
                    // Swap only when the cached size does not already match landscape.
                    if (textureViewParentHeight > textureViewParentWidth) {
                        int temp = textureViewParentHeight + getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentHeight = textureViewParentWidth - getStatusBarHeight(IndividualPhoneActivity.this);
                        textureViewParentWidth = temp;
                    }
                }
                LogUtils.iTag(TAG, "屏幕角度发生变化,surfaceHolder的大小，textureViewParentWidth: " + textureViewParentWidth + ", textureViewParentHeight: " + textureViewParentHeight
                        + ", 旋转后是否是竖屏： isActivityPortrait == " + isActivityPortrait);

                // Default matrix scale of video size over parent size, used unless a branch below
                // replaces it.
                float x = (float) VIDEO_WIDTH / textureViewParentWidth;
                float y = (float) VIDEO_HEIGHT / textureViewParentHeight;
                if (isActivityPortrait) {
                    //竖屏 0 180
                    if (setRotation == 0 || setRotation == 180) {
                        // Portrait tablet with a portrait stream. The container takes the video's
                        // pixel size and its final scale is parent over video on each axis; the
                        // scale set just before it is replaced. Example: parent 1648 by 2512 with
                        // video 720 by 1280 gives 2.289 by 1.9625, and the touch matrix is 0.437
                        // by 0.51.
                        float height = (float) VIDEO_HEIGHT / textureViewParentHeight;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();

                        params.width = VIDEO_WIDTH;
                        params.height = VIDEO_HEIGHT;
                        surfaceHolder.setScaleX(height);
                        surfaceHolder.setScaleY(height);
                        surfaceHolder.invalidate();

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
                        // Landscape stream on a landscape tablet: the container is scaled by
                        // parent over the swapped video size, and touches map back with video over
                        // parent.
                        LogUtils.iTag(TAG, "横屏显示横向视频流。");
                        x = ((float) textureViewParentWidth * 1) / VIDEO_HEIGHT;
                        y = ((float) textureViewParentHeight * 1) / VIDEO_WIDTH;
                        surfaceHolder.setScaleX(x);
                        surfaceHolder.setScaleY(y);
                        surfaceHolder.invalidate();

                        x = ((float) VIDEO_WIDTH * 1) / textureViewParentWidth;
                        y = ((float) VIDEO_HEIGHT * 1) / textureViewParentHeight;
                        LogUtils.iTag(TAG, "横屏显示横向视频流, 缩放比: " + x + ", " + y);
                    } else {
                        // Portrait stream on a landscape tablet is fitted by height with one scale
                        // for both axes, leaving bars on both sides. Example: parent 2560 by 1552
                        // with video 720 by 1280 gives scale 1.2125, a picture 873 px wide, bars
                        // of 843 px, and a touch matrix of about 0.825 on both axes.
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

                        // onTouchEvent uses this bar width to drop touches outside the picture and
                        // to shift x.
                        mBlackWidth = (int) ((textureViewParentWidth - currentTextureWidth) / 2);
                        LogUtils.iTag(TAG, "平板的黑边宽度 blackWidth：" + mBlackWidth);
                    }
                }


                // Final touch mapping for the new orientation; updateMatrix may rescale it later
                // when the stream size changes.
                mMatrix.reset();
                mMatrix.setScale(x, y);
            }
        };
        // Phones skip the listener and follow remote rotation only through onScreenChange.
        if (isTablet(this)) {
            mOrientationEventListener.enable();
        }
    }


    /**
     * Starts the ping display once per activity. The task shows -1 when NetWorkState is NONE and
     * the system also reports no connection, otherwise the socket's heartbeat delay, and
     * reschedules itself every 3 s until onDestroy sets it to null. Every call also resets the
     * float button image and clears its text.
     */
    private void initPing() {
        if (mDelayRunnable == null) {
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
                        if (mPhoneUtilWindow != null && mSocketLifecycleObserver != null) {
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
            // Prevents a second chain of the same task from being posted.
            if (!isDelayRunning) {
                isDelayRunning = true;
                mHandler.post(mDelayRunnable);
            }
        }
        LogUtils.iTag(TAG, "DelayRunnable:不显示网速");
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.float_button_icon_torrofen);
        localFloatButton.setBitmap(bitmap);
        localFloatButton.setmText("");
        localFloatButton.invalidate();
    }

    @Override
    protected void onRestart() {
        // Set before super.onRestart so onStart, which runs next, sees it.
        isRestartActivity = true;
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Begins a control reconnect and shows its banner. A trial end date in the past, parsed as
     * yyyy-MM-dd HH:mm:ss in the default time zone, finishes the activity; an unparseable date is
     * ignored. The rest runs on the UI thread: it stops if kicked off or no reconnect is pending,
     * closes the camera, and either shows the network-timeout text or starts the reconnect.
     */
    private void reconnectControlAndShowDialog(boolean isNeedRequestPhoneInfo, boolean isSendReconnectRequest) {
        //判断到期时间是否已到
        if (!TextUtils.isEmpty(phoneParams.trialEndDate)) {
            // Expiry is checked before any reconnect so an expired phone is not contacted again.
            Calendar calendar = Calendar.getInstance();
            long currTime = System.currentTimeMillis();
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(phoneParams.trialEndDate));
                //过期，断开连接
                if (calendar.getTimeInMillis() - currTime <= 0) {
                    LogUtils.iTag(TAG, "云手机已到期,断开连接");
                    ToastUtils.showToast(getString(R.string.cloud_phone_expired));
                    finish();
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        runOnUiThread(() -> {
            LogUtils.iTag(TAG, "刷新界面，显示断网提示框，准备重连控制通道。");
            LogUtils.iTag(TAG, "reconnectControlAndShowDialog: " + mNetWorkState + ",  isReconnect = " + isReconnect + ", isNeedReConnect = " + isNeedReConnect + ", isNeedRequestPhoneInfo = " + isNeedRequestPhoneInfo);

            // Read when the UI task runs, not when it was posted, so a reconnect cancelled in
            // between is skipped.
            if (isKickOffLine || !isNeedReConnect) {
                LogUtils.eTag(TAG, "被踢下线，或者不需要重连。");
                return;
            }

            //断开音视频连接
            closeRtmpCamera(true);

            // Both the stored NetWorkState and a live check must report no network before retries
            // stop.
            boolean isConnected = NetWorkMonitorManager.getInstance().isNetworkConnected(IndividualPhoneActivity.this);
            LogUtils.iTag(TAG, "reconnectControlAndShowDialog: 当前网络是否链接，networkConnected = " + isConnected);

            //中断控制通道
            if (mNetWorkState.equals(NetWorkState.NONE) && !isConnected) {
                // Without a network the control reconnect is stopped and the banner shows the
                // timeout text until netWorkListener resumes.
                LogUtils.iTag(TAG, "reconnectControlAndShowDialog: 没有网络链接，停止重连控制通道，刷新界面。");
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.stopReConnect();
                }

                isReconnect = false;

                LogUtils.iTag(TAG, getResources().getString(R.string.net_work_unconnect));
                netWorkConnectView.releaseTimeOut();

                //显示网络断开
                netWorkConnectView.setNetWorkText(getResources().getString(R.string.net_work_connect_time_out));

            } else {
                //显示连接中，重连控制通道
                netWorkConnectView.setConnectTimeout();

                // Starts a new attempt. With isNeedRequestPhoneInfo the phone status is queried
                // first and the getTempState observer continues the chain; otherwise control
                // reconnects directly.
                if (!isReconnect) {
                    //发送重连请求。
                    isReconnect = true;
                    if (isNeedRequestPhoneInfo) {
                        requestPhoneStatus(isSendReconnectRequest);
                    } else {
                        //不用走云手机请求状态接口
                        if (mSocketLifecycleObserver != null) {
                            LogUtils.iTag(TAG, "不用发送重连请求，控制通道直接开始重连.");
                            mSocketLifecycleObserver.setReConnect();
                        }
                    }
                } else {
                    // An attempt is already running: only nudge the control reconnect, and only
                    // when no status query is pending, so the two paths do not overlap.
                    LogUtils.iTag(TAG, "是否正在发送重连请求：" + (mSendReconnectRequestNum == -1));
                    if (mSocketLifecycleObserver != null && mSendReconnectRequestNum == -1) {
                        LogUtils.iTag(TAG, "控制通道开始重连.");
                        mSocketLifecycleObserver.setReConnect();
                    }
                }
            }

            netWorkConnectView.setVisibility(View.VISIBLE);


        });
    }

    /**
     * Sets the counter to 0 to mark a query in flight; the answer arrives in the getTempState
     * observer. The delayed form waits 5 s and sends nothing if the reconnect was cancelled
     * meanwhile.
     */
    private void requestPhoneStatus(boolean isSendReconnectRequest) {
        if (phoneViewModel != null) {
            mSendReconnectRequestNum = 0;//标记正在向web端发送重连请求
            //这里是延时发送。
            if (isSendReconnectRequest && mHandler != null) {
                LogUtils.iTag(TAG, "延时向WEB端发送重连请求。");
                mHandler.postDelayed(() -> {

                    LogUtils.iTag(TAG, "等待5秒后，发送重连请求，获取云手机状态。isNeedReConnect " + isNeedReConnect);
                    if (isNeedReConnect) {
                        phoneViewModel.sendReconnectPhone();
                    }
                }, 5000);

            } else {
                LogUtils.iTag(TAG, "发送重连请求。");
                phoneViewModel.sendReconnectPhone();
            }
        }

    }


    /**
     * Android 10 and later let only the focused app read the clipboard, so the read is posted to
     * the decor view and runs after the window is set up.
     */
    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ClipboardUtils.getPrimaryClip(getApplication());
                }
            });
        }

        if (RomUtil.isIPTV()) {
            mKeyBoardEt.setClickable(true);
        }

        isPaused = false;
        // Only enterprise users need the token refresh.
        if (!PhoneApp.isIndividualUser()) {
            //个人用户不需要刷新token
            ((PhoneApp) getApplication()).startRefreshToken();
        }
        //开启监听
        mAddView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        // The keyboard layout listener was added just above and is removed in onPause, so keyboard
        // height messages go out only while resumed.
        super.onResume();

        // initPing creates the ping task only once; later resumes only reset the float button
        // image.
        initPing();
    }


    /**
     * RomUtil.isIPTV() devices lock the input field, the restart marker is cleared, and the
     * keyboard listener is removed. An open remote keyboard is closed locally and on the phone,
     * and the util window is dismissed so it does not outlive the screen.
     */
    @Override
    protected void onPause() {
        LogUtils.iTag(TAG, "onPause: ");

        if (RomUtil.isIPTV()) {
            mKeyBoardEt.setFocusable(false);
            mKeyBoardEt.setEnabled(false);
            mKeyBoardEt.setClickable(false);
        }


        isRestartActivity = false;
        isPaused = true;

        mAddView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);

        //退出页面时要关闭虚拟键盘
        if (mKeyBoardType != -1) {
            // mKeyBoardType is set only after the socket exists, so the close message below has a
            // socket.
            runOnUiThread(() -> ScreenUtil.hideSystemKeyBoard(IndividualPhoneActivity.this, mKeyBoardEt));
            mSocketLifecycleObserver.sendClientCloseKeyBoard();
        }

        //关闭悬浮窗
        if (mPhoneUtilWindow != null && mPhoneUtilWindow.isShowing()) {
            mPhoneUtilWindow.dismiss();
            mPhoneUtilWindow = null;
        }

        super.onPause();
    }

    /**
     * Mirrors onStart: EventBus stops delivering, any vibration stops, a real background move is
     * recorded and reported, location and screenshot listening stop, and the tablet orientation
     * listener is disabled.
     */
    @Override
    protected void onStop() {
        LogUtils.iTag(TAG, "onStop: ");
        super.onStop();
        // Sticky events posted while stopped stay queued and are delivered by the next register
        // call in onStart.
        EventBus.getDefault().unregister(this);

        if (vibrator != null) {
            vibrator.cancel();
        }


        if (isRealBackground) {
            phoneAppApplication.setPhoneBackground(true);

            if (mSocketLifecycleObserver != null && isControllerConnect) {
                LogUtils.iTag(TAG, "发送切后台报文");
                mSocketLifecycleObserver.sendBackground();
            }
        }

        if (locationService != null) {
            locationService.stopLocation();
        }

        screenShotManager.stopListen();

        if (isTablet(this) && mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Tears down in dependency order. Delayed tasks go first and the handler is set to null, so
     * the channel callbacks that check mHandler stop scheduling work. Then listeners are detached
     * from both observers before they leave the lifecycle, receivers and the network monitor are
     * unregistered, the background flags are reset and the location service is unbound.
     */
    @Override
    protected void onDestroy() {
        LogUtils.iTag(TAG, "onDestroy: ");

        if (mTipsErrorDialog != null && mTipsErrorDialog.isShowing()) {
            mTipsErrorDialog.dismiss();
        }

        if (mDelayRunnable != null) {
            mHandler.removeCallbacks(mDelayRunnable);
            mDelayRunnable = null;
        }
        isDelayRunning = false;

        // Clears every queued task, including pending reconnects and delayed camera closes.
        mHandler.removeCallbacksAndMessages(null);

        if (contactsObserver != null) {
            contactsResolver.unregisterContentObserver(contactsObserver);
            contactsObserver = null;
        }

        if (dismissTipRunnable != null) {
            mHandler.removeCallbacks(dismissTipRunnable);
        }

        // Null from here on; onConnectFail, onError, videoError and audioError test for this and
        // return.
        mHandler = null;

        isNeedReConnect = false;
        dismissTipDialog();

        phoneAppApplication.removeObserver(timeOutObserver);


        //移除通道状态监听
        if (mSocketLifecycleObserver != null) {
            // Listeners are cleared before the observers are removed, so no callback reaches this
            // activity during their shutdown.
            mSocketLifecycleObserver.setSocketLifecycleListener(null);
        }


        if (lifecycleObserver != null) {
            lifecycleObserver.setChannelStatusListener(null);
        }

        getLifecycle().removeObserver(mSocketLifecycleObserver);

        getLifecycle().removeObserver(lifecycleObserver);

        NetWorkMonitorManager.getInstance().unregister(this);
        unregisterReceiver(speakerReceiver);

        //退出时将后台数据置为空
        phoneAppApplication.setPhoneBackground(false);
        // Reset so the next session does not start with a leftover background timeout.
        phoneAppApplication.setBackgroundTimeOut(false);

        if (isLocationServiceBound) {
            unbindService(connection);
            isLocationServiceBound = false;
        }

        ClipboardUtils.setClipboardEventInterface(null);

        super.onDestroy();
    }

    /**
     * 网络监听
     *
     * @param netWorkState
     */
    public void netWorkListener(NetWorkState netWorkState) {
        // Runs on the UI thread. It refetches the phone list when params are still missing, stores
        // the new state and shows the non-Wi-Fi notice. When a reconnect is pending and the
        // network is back, it closes every channel and reconnects control with a status query
        // first.
        runOnUiThread(() -> {
            LogUtils.iTag(TAG, "netWorkListener: 当前网络状态，netWorkState == " + netWorkState);

            LogUtils.iTag(TAG, "netWorkListener: phoneParams is null " + (phoneParams == null));
            if (phoneParams == null && phoneViewModel != null) {
                phoneViewModel.refreshPhoneList();
            }

            mNetWorkState = netWorkState;
            noticeNonWifi(netWorkState);
            //断网，不需要重连，等待网络恢复的提示。
            if (isNeedReConnect && !mNetWorkState.equals(NetWorkState.NONE)) {
                LogUtils.iTag(TAG, "网络发生变化，需要重连。");

                //关闭连接
                closeConnection(true, true);

                //重连控制通道。
                reconnectControlAndShowDialog(true, false);
            }
        });

    }


    /**
     * Only subscribes this activity and passes events to BaseActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void getEventMessage(EventMessageInfo eventMessageInfo) {
        super.getEventMessage(eventMessageInfo);
    }

    /**
     * Sticky events from other parts of the app. Type 504 finishes the screen, 111 delivers a push
     * token, 112 opens an app by URI, and 113 opens an app by package name. Each is removed from
     * the sticky store after handling, so it runs only once; 112 and 113 are queued when the
     * controller is not yet connected.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getStickyEventMessage(EventMessageInfo eventMessageInfo) {
        super.getEventMessage(eventMessageInfo);
        int type = eventMessageInfo.getType();
        switch (type) {
            case 504:
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);
                finish();
                break;
            case 111:
                LogUtils.iTag(TAG, "推送 token：" + eventMessageInfo.getMessage());
                // The local variable shadows the field; the field is written only when the token
                // cannot be sent now, so onHandshakeResponse can send it later.
                String pushToken = (String) eventMessageInfo.getMessage();

                if (mSocketLifecycleObserver != null && isControllerConnect) {
                    LogUtils.iTag(TAG, "getStickyEventMessage：发送新的推送token到云手机");
                    mSocketLifecycleObserver.sendNewPushToken(pushToken);
                } else {
                    this.pushToken = (String) eventMessageInfo.getMessage();
                }

                // Saving and uploading to the web happen whether or not the phone is connected.
                if (phoneViewModel != null) {
                    PreferenceUtil.put(PhoneApp.getAppContext(), "push_token", pushToken);
                    phoneViewModel.uploadPushToken(pushToken);
                }
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);
                break;
            case 112:
                LogUtils.iTag(TAG, "收到推送消息打开云手机中的应用" + eventMessageInfo.getMessage());
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);

                // Only isControllerConnect is checked here; queued apps are replayed by
                // onHandshakeResponse.
                App app = (App) eventMessageInfo.getMessage();
                if (isControllerConnect) {
                    mSocketLifecycleObserver.startAppByUri(app);
                } else {
                    pushMessageList.add(app);
                }

                break;

            //接收消息徽标
            case 113:
                String packageName = (String) eventMessageInfo.getMessage();
                if (mSocketLifecycleObserver != null && isControllerConnect) {
                    LogUtils.iTag(TAG, "发送打开应用消息到云手机 包名=" + packageName);
                    mSocketLifecycleObserver.startAppByPackage((String) eventMessageInfo.getMessage());
                } else {
                    badgeMessageList.add(packageName);
                }
                // Removed after handling whether the launch was sent or queued.
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);
                break;

        }
    }


    /**
     * 显示本地蓝色悬浮球
     */
    private void showLocalFloatButton() {
        // Shows the in-activity float button and dismisses the global floating button, so only one
        // of them appears at a time. While the preview overlay blocks it
        // (isNeedInitLocalFloatButton false) the button is hidden instead.
        LogUtils.iTag(TAG, "显示本地悬浮球。isNeedInitLocalFloatButton  == " + isNeedInitLocalFloatButton);

        if (!isNeedInitLocalFloatButton) {
            localFloatButton.setVisibility(View.GONE);
            return;
        }


        localFloatButton.setVisibility(View.VISIBLE);
        //显示蓝色悬浮球
        if (FloatWindowManager.getInstance().isButtonShowing()) {
            FloatWindowManager.getInstance().dismissFloatButton(getApplicationContext());
        }

        LogUtils.iTag(TAG, "显示蓝色悬浮球");
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.float_button_icon_torrofen);
        localFloatButton.setBitmap(bitmap);
        localFloatButton.setmText("");
        localFloatButton.invalidate();

        // Resets the ping guard; mDelayRunnable is still set, so initPing does not post a second
        // loop.
        isDelayRunning = false;
    }

    private void dismissLocalFloatButton() {
        localFloatButton.setVisibility(View.GONE);
    }

    /**
     * 发生异常退到登录
     */
    private void failedToLogin(int type) {
        // Camera teardown is posted to the UI thread while the rest runs on the calling thread.
        // Enterprise users post TOKEN_UN_VALID carrying the failure type; individual users only
        // finish the screen.
        LogUtils.eTag(TAG, "发生异常退到登录: " + type);
        runOnUiThread(() -> {
            dismissLocalFloatButton();

            closeRtmpCamera(true);
        });
        // Cleared so no reconnect starts while the activity is finishing.
        isNeedReConnect = false;

        if (!PhoneApp.isIndividualUser()) {
            EventBus.getDefault().post(new EventMessageInfo<>(type, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
        finish();
    }


    /**
     * Hides the global floating button and reports a disconnect with the flag set to true; it does
     * not finish the activity.
     */
    private void closeSelf() {
        LogUtils.iTag(TAG, "关闭云手机。");
        if (FloatWindowManager.getInstance().isButtonShowing()) {
            FloatWindowManager.getInstance().dismissFloatButton(getApplicationContext());
        }
        phoneViewModel.sendConnectAction(Action.DISCONNECT, true);
    }

    /**
     * Shows the device home screen while this activity stays in the task; used by enterprise users
     * on the back-home message.
     */
    private void jumpPhone() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }


    /**
     * Back never finishes the activity. RomUtil.isIPTV() devices ignore it, an open util window is
     * closed, the preview overlay is removed if present, and otherwise Back goes to the phone as a
     * DOWN and UP pair.
     */
    @Override
    public void onBackPressed() {
        LogUtils.iTag(TAG, "onBackPressed：返回。");

        if (RomUtil.isIPTV()) {
            return;
        }

        if (mPhoneUtilWindow != null && mPhoneUtilWindow.isShowing()) {
            mPhoneUtilWindow.dismiss();
            mPhoneUtilWindow = null;
        }
        //相机预览界面
        if (previewFragment != null && previewFragment.isAdded()) {
            LogUtils.iTag(TAG, "onBackPressed：相机预览界面，返回。");
            getSupportFragmentManager().beginTransaction().remove(previewFragment).commit();
            isNeedInitLocalFloatButton = true;
            showLocalFloatButton();
        } else {
            if (mSocketLifecycleObserver != null) {
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                mSocketLifecycleObserver.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
    }

    /**
     * Rebuilds the touch matrix from the remote frame size (x, y) and the container size. Example:
     * video 720 by 1280 on a 1080 by 1920 container gives 0.667 on both axes, so a touch at (540,
     * 960) reaches the phone at (360, 640). On a landscape tablet the status bar height moves
     * between the axes and, for a portrait stream, both bars are taken out of the width.
     */
    private void updateMatrix(int x, int y) {
        // Measured lazily: the first call after layout fills the cached size.
        if (surfaceHolderWidth == 0 || surfaceHolderHeight == 0) {
            surfaceHolderWidth = surfaceHolder.getMeasuredWidth();
            surfaceHolderHeight = surfaceHolder.getMeasuredHeight();
        }
        LogUtils.iTag(TAG, "更新点击事件缩放比 surfaceHolder 宽高： " + surfaceHolderWidth + ", " + surfaceHolderHeight);


        int statusBarHeight = getStatusBarHeight(this);
        float scaleX = 1.0f * x / surfaceHolderWidth;
        float scaleY = 1.0f * y / surfaceHolderHeight;

        if (isTablet(this) && !isActivityPortrait) {
            int realWidth = surfaceHolderWidth - statusBarHeight;
            int realHeight = surfaceHolderHeight + statusBarHeight;

            //平板横屏时按旋转角度交换宽高
            int rotation = SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0);
            // Portrait stream: x is divided by the picture width without the two bars; landscape
            // stream uses the full swapped size.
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

    /**
     * The control socket is up. It clears the reconnect flags, closes the error dialog, reads the
     * token again and sends the handshake with the username (or the phone id when none is saved),
     * the token, two zero fields and the real display density. With no valid token it posts
     * TOKEN_UN_VALID and sends nothing.
     */
    @Override
    public void onConnect() {
        LogUtils.dTag(TAG, "onConnect.");
        isNeedReConnect = false;
        isReconnect = false;

        if (mTipsErrorDialog != null && mTipsErrorDialog.isShowing()) {
            mTipsErrorDialog.dismiss();
        }

        // getRealMetrics reports the full display including system bars, so the density matches
        // the physical screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        //校验Token
        token = PreferenceUtil.getPrefToken(getApplication());
        // Read again because the token may have been refreshed since initData.
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "控制通道握手，token为空.");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }
        String username = PreferenceUtil.getUsername(PhoneApp.getAppContext());
        mSocketLifecycleObserver.handshake(TextUtils.isEmpty(username) ? phoneParams.id : username,
                token.getRaw(),
                0,
                0,
                dm.densityDpi);

        // The banner is hidden on the UI thread since this callback can arrive on another thread.
        runOnUiThread(() -> {
            if (netWorkConnectView.isShowing()) {
                netWorkConnectView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Result 0 reports success and clears the pending flag; 2 only logs, leaving the reconnect
     * flag as it is; any other value shows restart advice and stops further reconnects.
     * isReconnect is cleared in every case so a later call can start a new attempt.
     */
    @Override
    public void onReConnect(int result) {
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
        isReconnect = false;
    }

    /**
     * Posts event type 100 at once and starts a direct control reconnect after 2 s. Nothing is
     * scheduled once onDestroy has cleared the handler.
     */
    @Override
    public void onConnectFail() {
        LogUtils.eTag(TAG, "onConnectFail: 控制通道建立链接失败，2秒后开始重连。");
        if (mHandler == null) {
            LogUtils.eTag(TAG, "onConnectFail: mHandler = null");
            return;
        }
        EventBus.getDefault().post(new EventMessageInfo<>(null, 100));

        mHandler.postDelayed(() -> {
            LogUtils.eTag(TAG, "等待两秒后，开始重连");
            isNeedReConnect = true;
            reconnectControlAndShowDialog(false, false);
        }, 2000);

    }

    /**
     * A closed control channel is reported to the web as a disconnect, except after a kick-off.
     */
    @Override
    public void onClose() {
        LogUtils.eTag(TAG, "onClose：云手机控制通道关闭。");

        if (!isKickOffLine) {
            phoneViewModel.sendConnectAction(Action.DISCONNECT, false);
        }
    }

    /**
     * 控制通道异常，需要将已开启的视频通道关闭
     */
    @Override
    public void onError() {
        // Marks the controller down and posts event type 101. Only the first error of an outage
        // continues: with a reconnect already pending, or after onDestroy, it returns. Otherwise
        // it closes every channel, hides the keyboard and, unless the background timeout fired,
        // reconnects with a delayed status query.
        isControllerConnect = false;
        mSocketLifecycleObserver.sendBackground();
        LogUtils.eTag(TAG, "控制通道异常,需要关闭显示通道 current network status: " + mNetWorkState);
        EventBus.getDefault().post(new EventMessageInfo<>(null, 101));
        if (isNeedReConnect || mHandler == null) {
            return;
        }
        isNeedReConnect = true;

        LogUtils.iTag(TAG, "控制通道异常,关闭音视频通道。");
        // Control failure closes video and audio too, and the video reconnect paths stay blocked
        // while isNeedReConnect is true.
        closeConnection(true, true);

        runOnUiThread(() -> ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt));

        // The hidden keyboard must not be treated as a pending replace when the session returns.
        mKeyBoardStatus = KEY_BOARD_STATUS_HIDE;

        if (phoneAppApplication.isBackgroundTimeOut()) {
            LogUtils.iTag(TAG, "在后台超时，不需要重连。");
            return;
        }

        runOnUiThread(() -> {
            LogUtils.eTag(TAG, "control onError, reconnect control");
            // The true, true pair sends the status query after requestPhoneStatus's 5 s delay.
            reconnectControlAndShowDialog(true, true);
        });
    }


    /**
     * A non-200 code counts as a failure, and the fourth consecutive one returns to login with
     * type 10. Example: failures one to three only return; the fourth raises the count to 4, which
     * is over 3, so it resets and fails. On success it reports the connection, marks the
     * controller up, sends foreground and vibrator capabilities, replays the push token and queued
     * launches, and ends with startAppByUri on an empty App.
     */
    @Override
    public void onHandshakeResponse(HandshakeStatus handshakeStatus) {
        LogUtils.iTag(TAG, "处理控制通道握手响应 : " + handshakeStatus.toString());
        try {
            if (handshakeStatus != null && !TextUtils.equals(handshakeStatus.Code, "200")) {
                LogUtils.eTag(TAG, "云手机握手失败。Code == " + handshakeStatus.Code);

                // Each failure counts; after the fourth the user is sent back with code 10 and the
                // counter is reset.
                if (++mHandshakeNum > 3) {
                    mHandshakeNum = 0;
                    failedToLogin(10);
                }
                return;
            }
            mHandshakeNum = 0;
            // Reported before isControllerConnect is set, so the web learns of the connection
            // first.
            phoneViewModel.sendConnectAction(Action.CONNECT, false);
            isControllerConnect = true;
            mSocketLifecycleObserver.sendForeground();

            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            mSocketLifecycleObserver.sendHasVibrator(vibrator.hasVibrator());
            // Amplitude control is reported as unavailable below Android 8.0, where the Vibrator
            // method does not exist.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mSocketLifecycleObserver.sendHasAmplitudeControl(false);
            } else {
                mSocketLifecycleObserver.sendHasAmplitudeControl(vibrator.hasAmplitudeControl());
            }
            if (!TextUtils.isEmpty(pushToken)) {
                mSocketLifecycleObserver.sendNewPushToken(pushToken);
            }
            for (App mApp : pushMessageList) {
                mSocketLifecycleObserver.startAppByUri(mApp);
            }
            for (String packageName : badgeMessageList) {
                mSocketLifecycleObserver.startAppByPackage(packageName);
            }
            // Cleared after the replay so a later handshake does not launch the same apps again.
            pushMessageList.clear();
            badgeMessageList.clear();

            mSocketLifecycleObserver.startAppByUri(new App());
        } catch (NumberFormatException e) {
            // Only logs the remote size fields when a NumberFormatException escapes the handshake
            // handling.
            LogUtils.eTag(TAG, "remote screen width/height invalid: "
                    + handshakeStatus.Width + ", " + handshakeStatus.Height);
        }

    }


    /**
     * Starts sampling the requested sensor type with the requested period and batch latency; the
     * socket observer handles registration and forwarding.
     */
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

    /**
     * Replies with every sensor the device reports through Sensor.TYPE_ALL.
     */
    @Override
    public void onQuerySensors() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        mSocketLifecycleObserver.sendSensorList(sensors);
    }

    /**
     * Replies with the id of the device's default sensor for the requested type.
     */
    @Override
    public void onGetDefaultSensor(DefaultSensorType defaultSensorType) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(defaultSensorType.SensorType);
        mSocketLifecycleObserver.sendDefaultSensorId(sensor.getId());
    }

    /**
     * Remote video request. Without the camera permission the phone gets a null result at once;
     * otherwise the video screen opens and its result is answered through sendTakeVideoResult.
     */
    @Override
    public void onTakeVideo(TakeVideo takeVideo) {
        LogUtils.iTag(TAG, "处理视频拍摄请求。");
        if (!checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机")) {
            LogUtils.eTag(TAG, "没有拍摄权限。");
            mSocketLifecycleObserver.sendTakeVideoResult(null);
            return;
        }
        jumpTakeVideoActivity(false);
    }

    /**
     * Reopens video capture after a preview action. A refusal sends a null result to the phone
     * and, for permissions rejected with no further prompt, offers the app settings page.
     */
    private void requestPushVideo() {//相机权限申请
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO)) {
            jumpTakeVideoActivity(true);
        } else {
            Log.d(TAG, "onTakeVideo: requestPermissions");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO, result -> {
                // A result of PERMISSION_GRANTED means the permissions were granted.
                if (result == PackageManager.PERMISSION_GRANTED) {
                    jumpTakeVideoActivity(true);
                } else {
                    ToastUtils.showToast(getString(R.string.phone_get_permission_restart));
                    mSocketLifecycleObserver.sendTakeVideoResult(null);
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


    /**
     * Marks the kick-off and shows the waiting overlay. When the camera screen is not in front the
     * user goes back to login with type 9; otherwise only channels and reconnects stop, and the
     * REQUEST_CODE_CAMERA result later calls failedToLogin(9).
     */
    @Override
    public void onKickOffLine() {
        LogUtils.iTag(TAG, "被踢下线。 ");
        isKickOffLine = true;
        runOnUiThread(() -> waitConnectView.setVisibility(View.VISIBLE));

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

    /**
     * Needs at least one camera. The RTMP URL and the origin flag go to TakeVideoActivity, which
     * returns the flag so onActivityResult can choose between sendUserPushVideo and
     * sendTakeVideoResult.
     */
    private void jumpTakeVideoActivity(boolean isFromFloatButton) {
        int cameraCount = Camera.getNumberOfCameras();
        LogUtils.iTag(TAG, "numberOfCameras == " + cameraCount);
        if (cameraCount <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
        String rtmpUrl = BaseHost.getRtmpUrl();
        LogUtils.iTag(TAG, "jumpTakeVideo: RtmpUrl = " + rtmpUrl);
        Intent cameraPreviewIntent = new Intent(IndividualPhoneActivity.this, TakeVideoActivity.class);
        cameraPreviewIntent.putExtra("rtmp_url", rtmpUrl);
        cameraPreviewIntent.putExtra("is_from_float_button", isFromFloatButton);
        // JUMP_TAKE_VIDEO_REQUEST_CODE identifies the result from TakeVideoActivity.
        startActivityForResult(cameraPreviewIntent, CloudPhoneContents.JUMP_TAKE_VIDEO_REQUEST_CODE);
        // Set after the launch call, which is still before this activity's onStop runs.
        isRealBackground = false;
    }

    @Override
    public void onTakePicture() {
        LogUtils.iTag(TAG, "处理拍照请求。");
        // Remote photo request, so the result and a cancel both go back through
        // sendTakePictureResponse.
        isFromFloat = false;
        requestCameraPermission();
    }

    @Override
    public void onOpenCameraPreview(OpenCameraPreview openCameraPreview) {
        LogUtils.iTag(TAG, "处理打开相机请求。");

        LogUtils.iTag(TAG, "onOpenCameraPreview");

        // Cancels a close scheduled by onCloseCamera, so a close followed quickly by an open keeps
        // the stream.
        mHandler.removeCallbacks(closeCameraRunnable);

        mOpenCameraPreview = openCameraPreview;
        openRtmpCamera(true);
    }


    /**
     * 打开RTMP摄像头推流
     */
    private void openRtmpCamera(boolean isReInit) {
        // Starts RTMP camera streaming for the stored request. It requires the permission, a
        // stored request with a non-empty rtmpid, no camera menu already present and at least one
        // camera. A non-null mCameraCustomMenu is the marker that streaming is on; closeRtmpCamera
        // clears it.
        LogUtils.iTag(TAG, " 打开或关闭视频推流， isReInit == " + isReInit);
        if (!checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机")) {
            LogUtils.eTag(TAG, "没有相机权限");
            return;
        }

        if (null == mOpenCameraPreview) {
            LogUtils.eTag(TAG, "onOpenCameraPreview: null");
            return;
        }

        if (TextUtils.isEmpty(mOpenCameraPreview.getRtmpid())) {
            Log.d(TAG, "推流id为null。");
            return;
        }

        if (null != mCameraCustomMenu) {
            LogUtils.iTag(TAG, "openRtmpCamera: null != mCameraCustomMenu");
            return;
        }

        int numberOfCameras = Camera.getNumberOfCameras();//得到cameras的个数
        LogUtils.iTag(TAG, "numberOfCameras == " + numberOfCameras);
        if (numberOfCameras <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
        runOnUiThread(() -> {
            mCameraCustomMenu = new CameraCustomMenu(IndividualPhoneActivity.this);
            mCameraCustomMenu.setCustomMenuClick((v) -> {
                onCustomCameraClick(v);
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The menu sits 500 px from the top of the activity root, which it is added to.
            layoutParams.setMargins(0, 500, 0, 0);
            mActivityFrameLayout.addView(mCameraCustomMenu, layoutParams);
            // isReInit false reopens with the stored request after the custom camera returns.
            phoneViewModel.initRtpm(mActivityFrameLayout, mOpenCameraPreview, isReInit);
        });
    }

    /**
     * 关闭相机
     */
    @Override
    public void onCloseCamera() {
        // Delayed by 2 s so an open arriving just after can cancel it through onOpenCameraPreview.
        LogUtils.iTag(TAG, "处理关闭相机指令。");
        //延时2s后关闭相机
        mHandler.postDelayed(closeCameraRunnable, 2000);
    }

    /**
     * 显示键盘指令
     */
    @Override
    public void onShowKeyBoard(OpenKeyBoard openKeyBoard) {
        // Remote keyboard request, ignored while paused or for a null message. Type 0 only clears
        // local text and the same type again does nothing. A different type while one is open
        // marks SHOW_REPLACE and hides the keyboard, so the layout listener reopens it with the
        // new type. When no soft keyboard is visible a height of 0 is sent, as with a hardware
        // keyboard.
        LogUtils.iTag(TAG, "处理显示键盘指令。" + (null == openKeyBoard ? "null" : openKeyBoard.type));
        if (null == openKeyBoard ||
                isPaused) {
            return;
        }
        this.runOnUiThread(() -> {
            if (null != mKeyBoardEt) {
                mKeyBoardEt.getText().clear();
            }
            if (openKeyBoard.type == 0) {
                return;
            }

            if (mKeyBoardType == openKeyBoard.type) {
                return;
            }

            // Blocks the close report until the first height for this request is sent.
            waitSendHeight = true;
            if (mKeyBoardType != -1) {
                mKeyBoardStatus = KEY_BOARD_STATUS_SHOW_REPLACE;
                ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt);
            } else {
                ScreenUtil.openSystemKeyBoard(this, mKeyBoardEt, openKeyBoard.type);
            }

            // Recorded before the visibility check so control keys start forwarding at once.
            mKeyBoardType = openKeyBoard.type;

            if (!ScreenUtil.isSoftKeyboardShown(IndividualPhoneActivity.this)) {
                LogUtils.iTag(TAG, "接入外接键盘。");
                mSocketLifecycleObserver.sendKeyBoardHeight(0);
            }
        });
    }

    /**
     * 关闭键盘
     */
    @Override
    public void onHideKeyBoard() {
        // Clears the keyboard type before hiding, so the layout listener's hidden branch then
        // sends the close to the phone unless a height is still awaited.
        LogUtils.iTag(TAG, "处理关闭键盘指令。");
        Log.d(TAG, "onHideKeyBoard: isPaused = " + isPaused);
        Log.d(TAG, "onHideKeyBoard: mKeyBoardStatus = " + mKeyBoardStatus);
        if (isPaused || mKeyBoardType == -1) {
            return;
        }
        mKeyBoardType = -1;
        this.runOnUiThread(() -> {
            ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt);
        });
    }

    /**
     * 控制通道收到扫码指令
     */
    @Override
    public void onScan(Message message) {
        // Remote scan request. It needs a camera and acts only for type 1; other types get no
        // reply. reportPic 0 uses the plain scan code without an image, any other value uses the
        // picture code with the barcode image saved, and onActivityResult answers by the code
        // used.
        LogUtils.dTag(TAG, "收到扫码请求");
        LogUtils.dTag(TAG, "message=" + message.getLoadString());
        //判断是否有相机
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
        // The scanner is an internal screen, so stopping here is not reported as background.
        isRealBackground = false;
        //获取扫描参数
        ScanMsgObj scanMsgObj = new Gson().fromJson(message.getLoadString(), ScanMsgObj.class);
        if (scanMsgObj != null) {
            if (scanMsgObj.getType() == 1) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(this)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setCameraId(0)  // Use a specific camera of the device
                        .setBeepEnabled(true);
                if (scanMsgObj.getReportPic() == 0) {
                    intentIntegrator.setRequestCode(CloudPhoneContents.REQUEST_CODE_SCAN_QR_CODE);
                    intentIntegrator.setBarcodeImageEnabled(false);
                } else {
                    intentIntegrator.setRequestCode(CloudPhoneContents.REQUEST_CODE_SCAN_QR_CODE_PIC);
                    intentIntegrator.setBarcodeImageEnabled(true);
                }
                intentIntegrator.setCaptureActivity(ScanCodeActivity.class);
                intentIntegrator.initiateScan();
            }
        }

    }

    /**
     * 处理定位请求指令
     * 处理定位权限，并返回结果
     */
    @Override
    public void onGetLocation() {
        // Remote request for one location fix. With permission, startOnceLocation binds the
        // service or asks it for one fix; the bind callback replies with the result. A refusal
        // replies with status 2 and zero coordinates, and only the first refusal opens app
        // settings.
        LogUtils.iTag(TAG, "收到请求定位报文");
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_LOCATION)) {
            startOnceLocation();
        } else {
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_LOCATION, new PermissionUtils.Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    if (PackageManager.PERMISSION_GRANTED == integer) {
                        startOnceLocation();
                    } else {
                        Toast.makeText(IndividualPhoneActivity.this, "授予定位和读取手机状态权限才可以使用定位功能", Toast.LENGTH_SHORT).show();

                        if (isFirstSetting) {
                            isFirstSetting = false;
                            getAppDetailSettingIntent();
                        }
                        LogUtils.iTag(TAG, "未授予权限，发送定位失败报文");
                        mSocketLifecycleObserver.sendLocationResult(false, 2, 0.0, 0.0, 0f, 0.0, 0f, "未授予权限", "GCJ-02");
                    }
                }
            });
        }
    }

    /**
     * 处理相机指令
     */
    @Override
    public void onSdkUseCamera(final SdkUseCameraMsg sdkUseCameraMsg) {
        // Remote SDK camera request. With the camera permission the photo or video screen opens; a
        // refusal replies with SdkUserCameraResultObj(2), and only the first refusal opens app
        // settings.
        LogUtils.iTag(TAG, String.valueOf(sdkUseCameraMsg));
        LogUtils.iTag(TAG, "收到调用相机指令");
        if (null == sdkUseCameraMsg) {
            return;
        }
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO)) {
            jumpTakePhotoPushVideoActivity(sdkUseCameraMsg);
        } else {
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_RTMP_VIDEO, new PermissionUtils.Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    if (PackageManager.PERMISSION_GRANTED == integer) {
                        jumpTakePhotoPushVideoActivity(sdkUseCameraMsg);
                    } else {
                        Toast.makeText(IndividualPhoneActivity.this, "授予权限才可以使用相机功能", Toast.LENGTH_SHORT).show();
                        if (isFirstSetting) {
                            isFirstSetting = false;
                            getAppDetailSettingIntent();
                        }
                        LogUtils.eTag(TAG, "未授予权限，发送相机调用失败报文");
                        SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(2);
                        mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                    }
                }
            });
        }
    }

    /**
     * 处理打开地图标注热点消息
     */
    @Override
    public void onOpenMapMarker(OpenMapMsg openMapMsg) {
        // Shows a place on the map; a null message opens the map without a location. Nothing reads
        // the result code this screen returns.
        LogUtils.iTag(TAG, "收到请求打开地图并标注热点消息");
        isRealBackground = false;
        Intent intent = new Intent();
        intent.setClass(this, LocationDetailActivity.class);
        if (null != openMapMsg) {
            double latitude = openMapMsg.getLatitude();
            double longitude = openMapMsg.getLongitude();
            intent.putExtra("key_get_location", new PLocationData(latitude, longitude, openMapMsg.getDescription()));
        }
        startActivityForResult(intent, CloudPhoneContents.TAG_GET_LOCATION_SHOW_REQUEST_CODE);
    }

    /**
     * 处理打开地图并选择位置消息
     */
    @Override
    public void onOpenMapSelect(OpenMapMsg openMapMsg) {
        // Result returns under TAG_GET_LOCATION_REQUEST_CODE, which always replies to the phone;
        // the menu's location change uses TAG_SELECT_LOCATION_REQUEST_CODE instead.
        LogUtils.iTag(TAG, "请求打开地图并选取位置消息");
        isRealBackground = false;
        Intent intent = new Intent();
        intent.setClass(this, MapPlaceChooseActivity.class);
        startActivityForResult(intent, CloudPhoneContents.TAG_GET_LOCATION_REQUEST_CODE);
    }

    /**
     * 处理返回首页通知
     */
    @Override
    public void onBackHome() {
        // Individual users leave this screen; enterprise users go to the device home screen while
        // the session stays.
        LogUtils.iTag(TAG, "收到返回报文");
        if (PhoneApp.isIndividualUser()) {
            finish();
        }else{
            jumpPhone();
        }
    }

    @Override
    public void onOpenPoiSearch() {
        // The selected place or a cancel comes back in the TAG_POI_SEARCH_REQUEST_CODE branch.
        LogUtils.iTag(TAG, "收到打开poi搜索页面报文");
        Intent intent = new Intent();
        intent.setClass(this, PoiSearchActivity.class);
        startActivityForResult(intent, CloudPhoneContents.TAG_POI_SEARCH_REQUEST_CODE);
    }

    /**
     * 处理移动手机文件管理通知
     */
    @Override
    public void onMobilePhoneFileManager() {
        // The flag is cleared after the pick starts; the picker's result arrives later, so the
        // reply goes through sendMobilePhoneSelectFileResult.
        this.runOnUiThread(() -> {
            checkUploadFilePermission(true);
            isUploadPage = false;
        });
    }

    /**
     * 手机电话短信
     */
    @Override
    public void onOpenPhoneSms(final PhoneSmsMsg phoneSmsMsg) {
        // Type sms opens the SMS composer with the body; any other non-null type goes to
        // startPhone. A null type does nothing. A refusal of the permission sends no reply to the
        // phone.
        if (null == phoneSmsMsg) {
            return;
        }
        LogUtils.iTag(TAG, "收到打电话，短信报文");
        LogUtils.iTag(TAG, phoneSmsMsg.toString());
        final String type = phoneSmsMsg.Type;
        final String sms = phoneSmsMsg.Sms;
        final String tel = phoneSmsMsg.Tel;
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_PHONE_SMS)) {
            if (type != null) {
                LogUtils.iTag(TAG, "读取的报文类型为：" + phoneSmsMsg.Type);
                LogUtils.iTag(TAG, "读取报文中的电话号码： " + phoneSmsMsg.Tel);
                if (type.equals("sms")) {
                    startSms(tel, sms);
                } else {
                    startPhone(type, tel);
                }
            }
        } else {
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_PHONE_SMS, new PermissionUtils.Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    LogUtils.iTag(TAG, "integer为：" + integer);
                    if (PackageManager.PERMISSION_GRANTED == integer) {
                        if (type != null) {
                            if (type.equals("sms")) {
                                startSms(tel, sms);
                            } else {
                                startPhone(type, tel);
                            }
                        }
                    } else {
                        Toast.makeText(IndividualPhoneActivity.this, "授予权限才可以使用电话短信功能", Toast.LENGTH_SHORT).show();
                        if (isFirstSetting) {
                            isFirstSetting = false;
                            getAppDetailSettingIntent();
                        }
                        LogUtils.eTag(TAG, "未授予权限，发送真机电话短信调用失败报文");
                    }
                }
            });
        }

    }

    @Override
    public void onUnreadMessage(ShowUnreadMessageObj showUnreadMessageObj) {
        LogUtils.iTag(TAG, "收到未读消息数量报文");
        // Sets the launcher badge for the package named in the message.
        int msgNum = showUnreadMessageObj.getUnreadMsgNum();
        String packageName = showUnreadMessageObj.getPackageName();
        BadgeUtils.setBadgeCount(this, msgNum, packageName);
    }

    @Override
    public void onShowStateBarUnreadMsgNum(final StateBarUnreadMsgNumObj showUnreadMessageObj) {
        LogUtils.iTag(TAG, "onNotificationMessage: 接受控制通道推送通知。");
        // Only positive counts act: the global floating button badge, a notification on all but
        // one manufacturer, and this app's launcher badge.
        runOnUiThread(() -> {
            if (null != showUnreadMessageObj && showUnreadMessageObj.UnreadMsgNum > 0) {
                LogUtils.iTag(TAG, "runOnUiThread: 消息未读数量：" + showUnreadMessageObj.UnreadMsgNum);
                FloatWindowManager.getInstance().setBadgeNum(showUnreadMessageObj.UnreadMsgNum);
                if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    MyNotificationUtils.getInstance().showCloudMsgNotification(showUnreadMessageObj.UnreadMsgNum);
                }
                BadgeUtils.setBadgeCount(PhoneApp.getAppContext(), showUnreadMessageObj.UnreadMsgNum, getPackageName());
            }
        });
    }

    /**
     * Acts only for the special host_type. Sizes equal to the current ones, or the same sizes
     * swapped, are ignored. Otherwise the new size is stored, swapped when the remote is in
     * landscape, and the touch mapping is rebuilt (tablets rescale the container first). Example:
     * current 720 by 1280 and message 1080 by 1920 in portrait give 1080 by 1920; a message of
     * 1280 by 720 is ignored.
     */
    @Override
    public void ScreenResolutionChange(ScreenResolutionMsg msg) {
        Log.d(TAG, "ScreenResolutionChange: " + msg.toString());
        if (!"Ampere".equals(phoneParams.host_type)) {
            return;
        }

        if (VIDEO_WIDTH == msg.Height && VIDEO_HEIGHT == msg.Width) {
            return;
        }

        if (VIDEO_WIDTH == msg.Width && VIDEO_HEIGHT == msg.Height) {
            return;
        }



        if (isRemotePortrait) {
            VIDEO_WIDTH = msg.Width;
            VIDEO_HEIGHT = msg.Height;
        }else {
            VIDEO_WIDTH = msg.Height;
            VIDEO_HEIGHT = msg.Width;
        }

        runOnUiThread(() -> {
            if (!isTablet(this)) {
                updateMatrix(VIDEO_WIDTH, VIDEO_HEIGHT);
            } else {
                updateSurfaceHolderScale();
                updateMatrix(VIDEO_WIDTH, VIDEO_HEIGHT);
            }
        });
    }

    /**
     * smsto opens a composer with the number and body filled in; the user still sends it.
     */
    private void startSms(String tel, String sms) {
        Uri uri = Uri.parse("smsto:" + tel);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", sms);
        startActivity(it);
    }

    /**
     * dial opens the dialer with the number, call places the call directly, and any other type
     * sets no action.
     */
    private void startPhone(String type, String tel) {
        LogUtils.iTag(TAG, "启动拨号盘 " + tel);
        Intent intent = new Intent();
        if (type.equals("dial")) { //拨号盘
            intent.setAction(Intent.ACTION_DIAL);
        } else if (type.equals("call")) { //直接拨打
            intent.setAction(Intent.ACTION_CALL);
        }
        intent.setData(Uri.parse("tel:" + tel));
        startActivity(intent);
    }

    /**
     * 上传手机联系人
     */
    @Override
    public void onUploadPhoneContacts(UploadPhoneContactsMessage message) {
        // The MD5 from the message is passed as an etag; missing or empty becomes null.
        String etag = null;
        if (null != message && !TextUtils.isEmpty(message.MD5)) {
            etag = message.MD5;
        }
        String finalEtag = etag;
        runOnUiThread(() -> {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_PHONE_CONTACTS)) {
                // The observer is registered once, so later requests do not add duplicates.
                if (contactsObserver == null) {
                    contactsResolver = getContentResolver();
                    contactsObserver = new ContactsObserver(mHandler);
                    contactsResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
                }
                phoneViewModel.uploadContacts(true, true, finalEtag, (path, data) -> {
                    if (null != mSocketLifecycleObserver && null != path) {
                        LogUtils.iTag(TAG, "联系人下载路径:" + path);
                        mSocketLifecycleObserver.sendPhoneContacts(path, data);
                    }
                });
            } else {
                // Without the contacts permission the upload is called with false and an empty
                // etag, and whatever path and data it returns are sent, even null.
                phoneViewModel.uploadContacts(false, true, "", (path, data) -> {
                    if (null != mSocketLifecycleObserver) {
                        LogUtils.iTag(TAG, "没有联系人权限。");
                        mSocketLifecycleObserver.sendPhoneContacts(path, data);
                    }
                });
            }
        });
    }

    private void startOnceLocation(){
        LogUtils.iTag(TAG,"开启单次定位");

        if (locationService == null){
            Intent intent = new Intent(IndividualPhoneActivity.this , LocationService.class);

            isLocationServiceBound |= bindService(intent , connection , Service.BIND_AUTO_CREATE);
        }else {
            locationService.startOnceLocation();
        }

    }

    /**
     * 跳转拍照，拍视频界面
     */
    private void jumpTakePhotoPushVideoActivity(SdkUseCameraMsg takePhotoPush) {
        // Needs a camera. Type 1 is the photo path; every other type also gets the RTMP URL for
        // streaming. The edit and save flags pass through, and the result returns under
        // JUMP_SDK_USE_CAMERA_REQUEST_CODE.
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
        if (type != 1) {
            //其他为推流，推到 rtmp_url 的服务器上
            String rtmpUrl = BaseHost.getRtmpUrl();
            LogUtils.iTag(tag, "rtmpUrl = " + rtmpUrl);
            intent.putExtra("rtmp_url", rtmpUrl);
        }

        // JUMP_SDK_USE_CAMERA_REQUEST_CODE marks results coming back from the photo or video screen.
        startActivityForResult(intent, CloudPhoneContents.JUMP_SDK_USE_CAMERA_REQUEST_CODE);
    }

    @Override
    public void onOpenOrCloseRecord(OpenOrCloseRecordMsg openOrCloseRecordMsg) {
        //云上开启录音报文
        if (openOrCloseRecordMsg == null) {
            // Recording messages are ignored while the whole app is in the background.
            LogUtils.eTag(TAG, "openOrCloseRecordMsg== null");
            return;
        }
        if (!PhoneApp.isAppForeground) {
            LogUtils.eTag(TAG, "云手机在后台不处理录音。");
            return;
        }

        // Type 1 starts recording after the audio permission; any other type stops it. A refusal
        // toasts and, when the permission was rejected with no further prompt, offers app
        // settings.
        if (openOrCloseRecordMsg.type == 1) {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_AUDIO_RECORD)) {
                if (lifecycleObserver != null) {
                    lifecycleObserver.startRecord();
                }
            } else {
                PermissionUtils.request(this, PermissionUtils.PERMISSIONS_AUDIO_RECORD, permissionMsg -> {
                    if (permissionMsg == PackageManager.PERMISSION_GRANTED) {
                        if (lifecycleObserver != null) {
                            lifecycleObserver.startRecord();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.phone_get_permission_restart));

                        if (!PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_AUDIO_RECORD)) {
                            return;
                        }

                        new XPopup.Builder(this)
                                .asConfirm("", "需要授予权限才能使用麦克风", "取消", "去设置", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        PermissionUtils.launchAppDetailsSettings(IndividualPhoneActivity.this);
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


    /**
     * Video errors rebuild the TextureView on the UI thread; videoChannelReconnect itself skips
     * the rebuild during kick-off, a pending control reconnect or a background timeout.
     */
    @Override
    public void videoError(int errorCode) {
        LogUtils.eTag(TAG, "videoError() errorCode = " + errorCode);
        if (mHandler == null) return;
        runOnUiThread(() -> {
            videoChannelReconnect();
        });
    }

    /**
     * Marks audio closed, then renegotiates and reopens only the audio channel, unless kicked off,
     * a control reconnect is pending or the background timeout fired.
     */
    @Override
    public void audioError(int errorCode) {
        LogUtils.e(TAG, "audio_channel_tag audioError： errorCode == " + errorCode);
        if (mHandler == null) return;
        runOnUiThread(() -> {
            isAudioOpen = false;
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

    /**
     * The speaker setting is applied each time audio opens, since the channel may have been
     * rebuilt.
     */
    @Override
    public void onAudioOpen() {
        isAudioOpen = true;
        useSpeaker(PhoneApp.isUseSpeaker);
    }

    /**
     * Switches the system speakerphone on or off for the whole device audio route.
     */
    private void useSpeaker(boolean on) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    /** With 非Wi-Fi网络提醒 on, tells the user that the session runs on a mobile network. */
    private void noticeNonWifi(NetWorkState state) {
        if (PhoneApp.isWifiNotice && state == NetWorkState.GPRS) {
            ToastUtils.showToast(R.string.non_wifi_notice);
        }
    }

    @Override
    public void onAudioClose() {
        isAudioOpen = false;
    }

    /**
     * Audio is opened only after video is up, so every video rebuild also renegotiates audio.
     */
    @Override
    public void onVideoOpen() {
        isVideoOpen = true;

        runOnUiThread(() -> {
            if (netWorkConnectView.isShowing()) {
                netWorkConnectView.setVisibility(View.GONE);
            }
        });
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

    /**
     * Takes the frame size from the handshake strings; Integer.valueOf throws
     * NumberFormatException for non-numeric text. The values are copied into finals so the UI task
     * uses this handshake's size even if the fields change before it runs.
     */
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
        // The container and the TextureView take the video's pixel size, and scaling stretches
        // them to the screen. Each axis starts as the larger of screen over video and video over
        // screen. Example: 1600 against a width of 720 gives 2.22, and 2512 against a height of
        // 1280 gives 1.9625. The orientation branches below then replace these values.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();
        layoutParams.width = VIDEO_WIDTH;
        layoutParams.height = VIDEO_HEIGHT;
        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        params.width = VIDEO_WIDTH;
        params.height = VIDEO_HEIGHT;
        mTextureView.setLayoutParams(params);
        surfaceHolder.setLayoutParams(layoutParams);
        int statusBarHeight = getStatusBarHeight(this);
        // realHeight starts from the cached width and realWidth from the cached height; when the
        // height value is the smaller one they are swapped and the status bar height moves from
        // one to the other.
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

        int num = SPUtils.getInstance("cloud_phone").getInt("rotation-degrees", 0);

        float scaleWidth = 0;
        float scaleHeight = 0;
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
        // Reset first so only the landscape tablet with portrait stream case leaves bars.
        mBlackWidth = 0;
        if (isActivityPortrait) {//平板是竖屏
            if (num == 0 || num == 180) {//视屏流是竖屏
                LogUtils.iTag(tag, "平板竖屏,视频流竖屏。");

            } else {

                LogUtils.iTag(tag, "平板竖屏,视频流横屏。");
                //切换成横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Forcing landscape for a landscape stream also updates the flag and the last
                // angle so the orientation listener does not undo it.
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
                // Example: realWidth 2512, status bar 48, video width 720 and scale 1.2125 give
                // (2560 - 873) / 2, about 843 px per side.
                mBlackWidth = (int) (((realWidth + statusBarHeight) - (VIDEO_WIDTH * scaleWidth)) / 2);
                LogUtils.iTag(tag, "onVideoHandshake 黑边宽度：" + mBlackWidth);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mNavigationLl.getLayoutParams();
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

        // Scale is applied after the layout size so the view is stretched from the video's pixel
        // size.
        surfaceHolder.setScaleX(scaleWidth);
        surfaceHolder.setScaleY(scaleHeight);

        surfaceHolder.invalidate();
        mTextureView.invalidate();

    }

    @Override
    public void onShowCloudUi() {
        LogUtils.iTag(TAG, "显示第一帧数据。");
        // Waits 500 ms after the first frame before removing the overlay, and acts only if the
        // overlay is still visible.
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
        // Rebuilds the TextureView. Removing the old view destroys its surface, and
        // onSurfaceTextureDestroyed closes video; attaching the new one calls
        // onSurfaceTextureAvailable, which reopens video when the controller is connected. The
        // stack trace is logged to show which path asked for the rebuild.
        LogUtils.e(TAG, Log.getStackTraceString(new Throwable("重连显示通道")));
        // Cleared first so the util-window guard and other checks see video as down during the
        // rebuild.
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
            removeTextureView();
            TextureView textureView = new TextureView(IndividualPhoneActivity.this);
            mTextureView = textureView;
            mTextureView.setSurfaceTextureListener(IndividualPhoneActivity.this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams
                    .MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            // Posting the add queues it behind pending work on the holder's UI thread. Only the
            // view this call made is added, and only while it is still the current one.
            surfaceHolder.post(() -> {
                // The add is posted behind pending UI work; a later rebuild replacing mTextureView
                // first makes this stale add do nothing.
                if (textureView != mTextureView) return;
                LogUtils.iTag(TAG, "videoChannelReconnect() 添加surface布局。");
                surfaceHolder.addView(textureView, params);
            });
        }
    }

    private void removeTextureView() {
        if (surfaceHolder == null || mTextureView == null) return;
        LogUtils.iTag(TAG, "removeTextureView() 移除TextureView，关闭显示通道。");
        surfaceHolder.removeView(mTextureView);
        mTextureView = null;
    }

    /**
     * 关闭云上相机
     */
    private void closeRtmpCamera(boolean isNeedFlushTake) {
        // Removes the camera menu and stops streaming through the view model, only when the menu
        // exists. With isNeedFlushTake false the stored request is kept so openRtmpCamera(false)
        // can restart after the custom camera screen.
        Log.d(TAG, "关闭相机推流。");
        if (mCameraCustomMenu != null) {
            phoneViewModel.closeRtpm();
            mActivityFrameLayout.removeView(mCameraCustomMenu);
            mCameraCustomMenu = null;
            if (isNeedFlushTake) {
                mOpenCameraPreview = null;
            }
        }
    }

    /**
     * Scan and photo buttons stop streaming but keep the request, then open CustomCameraActivity;
     * the TakePhotoCode branch of onActivityResult uploads the JPEG or reopens streaming. Other
     * buttons go to the view model.
     */
    private void onCustomCameraClick(View view) {
        Log.d(TAG, "onCustomCameraClick: ");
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
            startActivityForResult(intent, CloudPhoneContents.TakePhotoCode.JUMP_SCAN_CODE_REQUEST_CODE);
        } else if (view.getId() == R.id.take_pic) {
            //打开拍照
            isRealBackground = false;
            closeRtmpCamera(false);
            Intent intent = new Intent(this, CustomCameraActivity.class);
            intent.putExtra("jump_custom_camera", "take_photo");
            startActivityForResult(intent, CloudPhoneContents.TakePhotoCode.JUMP_TAKE_PHOTO_REQUEST_CODE);
        } else {
            //云上摄像头
            phoneViewModel.onCameraButtonClick(view);
        }

    }

    private void requestCameraPermission() {
        boolean flag = checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机");
        // Without the permission, a remote request gets a null reply while a local one just
        // returns.
        if (!flag) {
            if (!isFromFloat) {
                mSocketLifecycleObserver.sendTakePictureResponse(null);
                return;
            }
            return;
        }

        // With no camera the request ends with a toast and no reply to the phone.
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
        // Returns true when the permissions are already held. Otherwise it starts a request and
        // returns the flag as it stands when request returns, so a grant delivered later through
        // the callback does not change this call's result. The AtomicBoolean only lets the lambdas
        // write the flag.
        final AtomicBoolean flag = new AtomicBoolean(false);

        //判断是否已经获取了权限
        if (PermissionUtils.hasPermissions(this, permissionArray)) {
            flag.set(true);
        } else {
            //请求相机权限
            PermissionUtils.request(this, permissionArray, permissionMsg -> {
                if (permissionMsg == PackageManager.PERMISSION_GRANTED) {
                    flag.set(true);
                } else {
                    ToastUtils.showToast(getString(R.string.phone_get_permission_restart));

                    // A plain refusal ends with the toast; only permissions rejected with no
                    // further prompt get the settings dialog.
                    if (!PermissionUtils.isRejected(this, permissionArray)) {
                        return;
                    }

                    new AlertDialog.Builder(this)
                            .setMessage("需要授予权限才能使用" + functionName + "功能")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    PermissionUtils.launchAppDetailsSettings(IndividualPhoneActivity.this);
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

        // Kept in the field, saved in onSaveInstanceState and restored in initData, so
        // startPreview still finds the photo after process recreation.
        file = createFile(MediaStore.ACTION_IMAGE_CAPTURE);

        // The authority must match a FileProvider declared with the package name plus
        // .fileProvider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content URI.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 限制录制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        // REQUEST_CODE_CAMERA marks results coming back from the system camera.
        startActivityForResult(intent, CloudPhoneContents.REQUEST_CODE_CAMERA);
    }

    /**
     * Files go under the app's internal files directory in images or videos, named by the time in
     * yyyyMMdd_HHmmss form. Two captures within the same second get the same name. Missing parent
     * folders are created.
     */
    private File createFile(String action) {
        String dirPath = getFilesDir() + File.separator;
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            // 创建图片文件
            file = new File(dirPath + "images", fileName + ".jpg");
        } else {
            // 创建视频文件
            file = new File(dirPath + "videos", fileName + ".mp4");
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Each request code is checked in its own if rather than an else-if chain, so codes must stay
     * distinct. Most branches reply to the phone through the control socket.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: resultCode： " + resultCode);
        Log.d(TAG, "onActivityResult: requestCode： " + requestCode);
        // Only RESULT_OK with data counts. From the float button with an id: toast and
        // sendUserPushVideo. Remote with an id: sendTakeVideoResult(id). From the float button
        // without an id: nothing. Remote without an id: null result.
        if (resultCode == RESULT_OK && requestCode == CloudPhoneContents.JUMP_TAKE_VIDEO_REQUEST_CODE) {
            if (data != null) {
                boolean isFromFloat = data.getBooleanExtra("is_from_float_button", false);
                String id = data.getStringExtra("rtmp_uuid");
                if (isFromFloat || !TextUtils.isEmpty(id)) {
                    if (!TextUtils.isEmpty(id)) {
                        LogUtils.iTag(TAG, "成功推流，返回id: " + id);

                        if (isFromFloat) {
                            ToastUtils.showToast(R.string.phone_shoot_success);//拍摄成功
                            mSocketLifecycleObserver.sendUserPushVideo(id);
                        } else {
                            mSocketLifecycleObserver.sendTakeVideoResult(id);
                        }
                    }
                } else {
                    mSocketLifecycleObserver.sendTakeVideoResult(null);
                }
            }
        }

        if (requestCode == CloudPhoneContents.TakePhotoCode.JUMP_TAKE_PHOTO_REQUEST_CODE || requestCode == CloudPhoneContents.TakePhotoCode.JUMP_SCAN_CODE_REQUEST_CODE) {
            // A JPEG from the custom camera goes to the phone over a JPEG connection.
            if (resultCode == RESULT_OK && data != null && data.getByteArrayExtra("photo_data") != null) {
                mSocketLifecycleObserver.openJpegConnection(data.getByteArrayExtra("photo_data"));
            } else if (resultCode == RESULT_OK && data != null && data.getByteArrayExtra("photo_data") != null) {
                mSocketLifecycleObserver.openJpegConnection(data.getByteArrayExtra("photo_data"));
            } else if (resultCode == CloudPhoneContents.TakePhotoCode.JUMP_CUSTOM_FINISH_RESULT_CODE) {
                // The custom camera closed without a photo: streaming restarts with the stored
                // request.
                openRtmpCamera(false);
            } else {
                // Any other outcome is reported as use-camera result 1001.
                mSocketLifecycleObserver.sendUseCameraResult(1001);
            }
        }

        if (requestCode == CloudPhoneContents.REQUEST_CODE_CAMERA) {
            // A kick-off that happened while the camera was open ends the session now.
            if (isKickOffLine) {
                failedToLogin(9);
                return;
            }
            // Success shows the preview overlay, which uploads the photo; a cancel answers a
            // remote request with null and lets the float button show again.
            if (resultCode == RESULT_OK) {
                startPreview(false);
            } else {
                if (!isFromFloat) {
                    mSocketLifecycleObserver.sendTakePictureResponse(null);
                }
                isNeedInitLocalFloatButton = true;
            }
        }

        // Handles the document picker and upload page results. Null data is a cancel, answered
        // with 1 only when the remote side started the pick. Otherwise the URI becomes a path,
        // files without an extension answer 3, files over 500 MB and disallowed types are refused
        // with a tip, and accepted files are uploaded with progress in the loading dialog.
        if (requestCode == CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE) {
            if (data == null) {
                LogUtils.iTag(TAG, "data:" + data);
                if (!isUploadPage) {
                    mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(1
                            , "", "");
                }
                return;
            }

            Uri uri = data.getData();
            LogUtils.iTag(TAG, "onActivityResult 文件管理器返回：" + uri.toString());
            File file = null;
            // Paths are resolved only above API 19; otherwise file stays null and the error branch
            // below answers 3.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                String filePath = FileUtil.getPathForUri(this, uri);
                LogUtils.iTag(TAG, "path: " + filePath);
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
            }

            if (file == null || !file.getName().contains(".")) {
                LogUtils.eTag(TAG, "select file error");
                showTipsDialog("获取文件出错，未读取到文件路径");
                mHandler.postDelayed(dismissTipRunnable, 2000);
                // 获取文件出错
                mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(3,
                        "", "");
                return;
            }

            final String fileName = file.getName();
            // Extension after the last dot, so report.final.pdf gives pdf, which decides the
            // upload right.
            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            long length = file.length();
            // 500 * 1024 * 1024 is 524,288,000 bytes and fits in an int; a 600 MB file is refused
            // and no reply is sent to the phone.
            if (length > 500 * 1024 * 1024) {
                showTipsDialog("文件大小超过500M,请重新选择");
                mHandler.postDelayed(dismissTipRunnable, 2000);
                // 获取文件过大，不上传
                return;
            }
            LogUtils.iTag(TAG, "选中的file大小：" + length);
            if (!UploadPermissionUtil.getInstance().hasPermissionForFile(fileType)) {
                showTipsDialog("您没有权限上传该类型的文件,请重新选择");
                mHandler.postDelayed(dismissTipRunnable, 2000);
                // 权限不够，不上传
                return;
            }

            showLoadingDialog();
            mLoadingDialog.getTvDialogLoadingContent().setText(R.string.uploading);
            mLoadingDialog.getTvDialogLoadingProgress().setVisibility(View.VISIBLE);
            mLoadingDialog.getTvDialogLoadingProgress().setText("(0%)");


            // Upload callbacks answer 5 for a slicing error, 0 or a plain upload on success, and 4
            // on failure, all suppressed once the user cancelled.
            mUploadMobilePhoneFilePool = phoneViewModel.uploadFile(file, new FileUtil.OnUploadListener() {
                @Override
                public void onCutError(IOException e) {
                    LogUtils.iTag(TAG, "选择真机文件切片失败。");
                    if (!isClickCancel) {
                        // 分片上传错误
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(5,
                                "", "");
                        ToastUtils.showToast(R.string.upload_failed);
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onUploadSuccess(String downloadLink, UploadResponse response) {
                    // 上传成功
                    if (!isClickCancel) {
                        // Local upload page gets sendFileUpload; a remote file request gets result
                        // 0 with the link and name.
                        if (isUploadPage) {
                            mSocketLifecycleObserver.sendFileUpload(downloadLink, fileName);
                        } else {
                            mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(0,
                                    downloadLink, fileName);
                        }
                    }

                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    LogUtils.iTag(TAG, "downloadlink:" + downloadLink);
                    Toast.makeText(IndividualPhoneActivity.this, R.string.file_uploaded_successfully, Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onUploadFail() {
                    // 上传失败
                    LogUtils.iTag(TAG, "选择真机文件上传失败。");
                    if (!isClickCancel) {
                        showTipsDialog(getResources().getString(R.string.upload_failed));
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                        // 上传失败
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(4,
                                "", "");
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onUploadProgress(double progress) {
                    // Progress arrives as a percentage and is shown truncated to an int, for
                    // example 42.7 as (42%).
                    if (mLoadingDialog != null) {
                        mLoadingDialog.getTvDialogLoadingProgress()
                                .setText(String.format(Locale.getDefault(), "(%d%%)", (int) progress));
                    }
                }
            });
        }

        if (requestCode == CloudPhoneContents.JUMP_UPLOAD_FILE_ACT_REQUEST_CODE) {
            if (data != null) {
                // The picker returns the flag it was started with. A remote-started pick answers 1
                // without a link or 0 with it; a local upload with a link sends sendFileUpload; a
                // local upload without a link sends nothing.
                boolean isUpload = data.getBooleanExtra("is_mobile_phone_file_manager",
                        false);
                String downloadLink = data.getStringExtra("downloadLink");
                String fileName = data.getStringExtra("is_mobile_phone_file_name");

                LogUtils.iTag(TAG, "发送文件上传信令，downloadLink = " + downloadLink);
                if (mSocketLifecycleObserver != null) {
                    // 选择真机文件页面不返回文件
                    if (isUpload && TextUtils.isEmpty(downloadLink)) {
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(1,
                                "", "");
                    }
                    if (isUpload && !TextUtils.isEmpty(downloadLink)) {
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(0,
                                downloadLink, fileName);
                    }
                    if (!isUpload && !TextUtils.isEmpty(downloadLink)) {
                        mSocketLifecycleObserver.sendFileUpload(downloadLink, fileName);
                    }
                }
            }
        }

        if (requestCode == CloudPhoneContents.REQUEST_CODE_SCAN_QR_CODE || requestCode == CloudPhoneContents.REQUEST_CODE_SCAN_QR_CODE_PIC) {
            // A timeout answers status 2. Otherwise the custom scanner's string array is used:
            // index 0 is the content and index 2 the saved image path.
            if (resultCode == CloudPhoneContents.TAG_SCAN_RESULT_CODE_TIMEOUT) {
                LogUtils.iTag(TAG, "扫码超时");
                mSocketLifecycleObserver.sendScanResult(1, 2, "扫码超时", "");
            } else if (data != null) {
                LogUtils.iTag(TAG, "用户扫码回调");
                String[] barCodeData = data.getStringArrayExtra("extra_barcode_data");
                if (barCodeData != null) {
                    // Only REQUEST_CODE_SCAN_QR_CODE_PIC uploads the captured image. REQUEST_CODE_SCAN_QR_CODE replies with the
                    // content alone.
                    if (requestCode == CloudPhoneContents.REQUEST_CODE_SCAN_QR_CODE_PIC) {
                        // Picture requests with no saved image answer status 3; otherwise the
                        // image is uploaded, answering 0 with the URL or 4, and the temporary file
                        // is deleted either way.
                        if (TextUtils.isEmpty(barCodeData[2])) {
                            mSocketLifecycleObserver.sendScanResult(1, 3, barCodeData[0], "");
                        } else {
                            FileUtil.uploadFile(IndividualPhoneActivity.this, barCodeData[2], new FileUtil.OnUploadListener() {
                                @Override
                                public void onCutError(IOException e) {
                                    LogUtils.iTag(TAG, "onCutError" + e.getMessage());
                                    mSocketLifecycleObserver.sendScanResult(1, 4, barCodeData[0], "");
                                    FileUtil.deleteFile(barCodeData[2]);
                                }

                                @Override
                                public void onUploadSuccess(String url, UploadResponse response) {
                                    LogUtils.iTag(TAG, "onUploadSuccess=" + url);
                                    mSocketLifecycleObserver.sendScanResult(1, 0, barCodeData[0], url);
                                    FileUtil.deleteFile(barCodeData[2]);
                                }

                                @Override
                                public void onUploadFail() {
                                    LogUtils.iTag(TAG, "onUploadFail");
                                    mSocketLifecycleObserver.sendScanResult(1, 4, barCodeData[0], "");
                                    FileUtil.deleteFile(barCodeData[2]);
                                }

                                @Override
                                public void onUploadProgress(double progress) {

                                }
                            });
                        }
                    } else {
                        mSocketLifecycleObserver.sendScanResult(1, 0, barCodeData[0], "");
                    }
                } else {
                    // Without the array the standard IntentIntegrator result is parsed and replied
                    // the same way, with a toast of content and format.
                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                    final String qrContent = result.getContents();
                    Toast.makeText(this, "扫描结果: " + qrContent + "\n" + "类型: " + result.getFormatName(),
                            Toast.LENGTH_LONG).show();
                    if (requestCode == CloudPhoneContents.REQUEST_CODE_SCAN_QR_CODE_PIC) {
                        FileUtil.uploadFile(IndividualPhoneActivity.this, result.getBarcodeImagePath(),
                                new FileUtil.OnUploadListener() {
                                    @Override
                                    public void onCutError(IOException e) {
                                        LogUtils.iTag(TAG, "onCutError" + e.getMessage());
                                        mSocketLifecycleObserver.sendScanResult(1, 4,
                                                qrContent, "");
                                        FileUtil.deleteFile(result.getBarcodeImagePath());
                                    }

                                    @Override
                                    public void onUploadSuccess(String url, UploadResponse response) {
                                        LogUtils.iTag(TAG, "onUploadSuccess=" + url);
                                        mSocketLifecycleObserver.sendScanResult(1, 0,
                                                qrContent, url);
                                        FileUtil.deleteFile(result.getBarcodeImagePath());
                                    }

                                    @Override
                                    public void onUploadFail() {
                                        LogUtils.iTag(TAG, "onUploadFail");
                                        mSocketLifecycleObserver.sendScanResult(1, 4,
                                                qrContent, "");
                                        FileUtil.deleteFile(result.getBarcodeImagePath());
                                    }

                                    @Override
                                    public void onUploadProgress(double progress) {

                                    }
                                });
                    } else {
                        mSocketLifecycleObserver.sendScanResult(1, 0, qrContent, "");
                    }
                }
            } else {
                // No data at all counts as a user cancel, status 1.
                LogUtils.iTag(TAG, "用户取消扫码");
                mSocketLifecycleObserver.sendScanResult(1, 1, "用户取消", "");
            }
        }


        if (requestCode == CloudPhoneContents.JUMP_SDK_USE_CAMERA_REQUEST_CODE) {
            LogUtils.iTag(TAG, "拍照界面返回。");
            // Nothing can be answered without the socket, so the result is dropped.
            if (mSocketLifecycleObserver == null) {
                return;
            }
            // Result code 0 is RESULT_CANCELED and is answered as error 4.
            if (resultCode == 0) {
                SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(4);
                mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                return;
            }

            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                // A nonzero error_type is sent as is. Otherwise type 1 sends the photo URL and
                // edit flag, and any other type sends the video id, duration, thumbnail path and
                // size.
                int errorType = bundle.getInt("error_type", 0);
                if (errorType != 0) {
                    // 回调错误
                    SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(errorType);
                    mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                    return;
                }

                int type = bundle.getInt("type", 1);
                if (type == 1) {
                    // 拍照
                    String url = bundle.getString("url", "");
                    int edit = bundle.getInt("edit", 0);
                    SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(errorType, url, edit);
                    mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                } else {
                    // 录像
                    String videoId = bundle.getString("video_id", "");
                    double duration = bundle.getDouble("duration", 0);
                    String thumbPath = bundle.getString("thumb_Path", "");
                    int width = bundle.getInt("width", 0);
                    int height = bundle.getInt("height", 0);
                    SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(errorType, videoId, duration, thumbPath, width, height);
                    mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                }
            }
        }

        if (requestCode == CloudPhoneContents.TAG_GET_LOCATION_REQUEST_CODE) {
            // 取消定位或关闭页面
            if (resultCode == CloudPhoneContents.TAG_GET_LOCATION_RESULT_CODE_CANCEL) {
                // A cancel answers status 1 with empty fields; a selection answers 0 with
                // coordinates, address, province and city code; no data answers 2.
                LogUtils.iTag(TAG, "用户选择位置取消");
                mSocketLifecycleObserver.sendMapSelectResult(1, "", 0, 0, "", "", "", "", "", "", "", "", "", "", "", -1, 0.5);
            } else if (data != null) {
                // 选择位置页面返回的数据
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                // Only a non-null location replies, so a result carrying data without this extra
                // sends nothing.
                PLocationData locationData = data.getParcelableExtra("key_get_location");
                if (locationData != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\nLat= ").append(locationData.getLatitude())
                            .append("\nLon= ").append(locationData.getLongitude())
                            .append("\nTitle= ").append(locationData.getTitle())
                            .append("\nAddress= ").append(locationData.getAddress())
                            .append("\nProvince= ").append(locationData.getProvince())
                            .append("\nCityCode= ").append(locationData.getCityCode())
                            .append("\nThumbPath= ").append(locationData.getThumbPath());

                    Log.d(TAG, "jdoe->onActivityResult()" + "\nLat=" + sb.toString());
                    mSocketLifecycleObserver.sendMapSelectResult(0, "", locationData.getLongitude(),
                            locationData.getLatitude(),
                            "", locationData.getAddress(), "", "",
                            "", "",
                            locationData.getProvince(), "", locationData.getCityCode()
                            , "", "", 1, 0.5);
                }
            } else {
                // 定位失败
                LogUtils.iTag(TAG, "定位失败");
                mSocketLifecycleObserver.sendMapSelectResult(2, "", 0, 0, "", "", "", "", "", "", "", "", "", "", "", -1, 0.5);
            }
        }

        if (requestCode == CloudPhoneContents.TAG_SELECT_LOCATION_REQUEST_CODE) {
            // TAG_GET_LOCATION_RESULT_CODE_CANCEL is ignored here, so no reply is sent for this request.
            if (resultCode == CloudPhoneContents.TAG_GET_LOCATION_RESULT_CODE_CANCEL) {
                // 取消关闭
            } else if (data != null) {
                // 选择位置页面返回的数据
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                PLocationData locationData = data.getParcelableExtra("key_get_location");

                // The chosen place is sent as a fixed location fix with accuracy, altitude and
                // speed zero.
                if (locationData != null) {
                    // 注意参数顺序
                    mSocketLifecycleObserver.sendLocationResult(false, 0, locationData.getLongitude(),
                            locationData.getLatitude(), 0f, 0, 0, "", "GCJ-02");
                    ToastUtils.showToast("位置修改成功");
                }
            }
        }

        if (requestCode == CloudPhoneContents.TAG_POI_SEARCH_REQUEST_CODE) {
            if (data != null) {
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                PLocationData locationData = data.getParcelableExtra("key_get_location");
                if (locationData != null) {
                    mSocketLifecycleObserver.sendPoiSearchResult(0, locationData.getLongitude(),
                            locationData.getLatitude(), locationData.getAddress());
                }
            } else {
                // No data means the search was cancelled: status 1 with zero coordinates.
                LogUtils.iTag(TAG, "用户选择位置取消");
                mSocketLifecycleObserver.sendPoiSearchResult(1, 0,
                        0, "");
            }
        }

        if (requestCode == CloudPhoneContents.JUMP_SET_RESOLUTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK && null != data) {
                // Missing extras default to -1 and leave phoneParams' size unchanged; the video
                // channel is rebuilt in both cases unless a reconnect or timeout blocks it.
                int width = data.getIntExtra("select_phone_width", -1);
                int height = data.getIntExtra("select_phone_height", -1);
                LogUtils.iTag(TAG, " onActivityResult: 分辨率发生变化，重连显示通道");
                if (width != -1 && height != -1) {
                    //先暂时修改成用户传过来的
                    phoneParams.width = width;
                    phoneParams.height = height;
                }
                LogUtils.iTag(TAG, " onActivityResult： 清晰度:" + mDefinition + ", 分辨率: " + width + " X " + height);
                waitConnectView.setVisibility(View.VISIBLE);
                if (!isNeedReConnect && !phoneAppApplication.isBackgroundTimeOut()) {
                    videoChannelReconnect();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file path survives recreation; initData reads it back from the photo
        // key.
        if (file != null) {
            outState.putString("photo", file.getPath());
        }
    }

    /**
     * Jump to the preview screen for the selected file.
     */
    private void startPreview(Boolean isVideo){
        // Shows the captured file in PreviewFragment over the activity root and hides the float
        // button. After an upload, a local capture reopens the matching capture tool and sends the
        // file with sendFileUpload, while a remote capture answers with the server path. Back
        // either reopens the tool or answers the remote side with null.
        LogUtils.iTag(TAG, "跳转文件上预览界面。");
        String albumFilePath = file.getPath();
        previewFragment = PreviewFragment.getInstance(albumFilePath, isVideo);
        String tempFileName = "";
        try {
            // The name is the last path segment; String.split drops trailing empty strings, so a
            // path ending in a slash still yields its last named folder.
            String[] str = albumFilePath.split("/");
            tempFileName = str[str.length-1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        String finalFileName = tempFileName;
        previewFragment.setOnPreviewListener(new PreviewFragment.OnPreviewListener() {
            @Override
            public void onUploadSuccess(int fileType, String fileServerPath, UploadResponse response) {
                if (isFromFloat) {
                    // Type 1 reopens the photo camera and type 2 video capture, both removing the
                    // overlay 1 s later; other types go back to the file picker at once.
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
                    // Remote capture: the server path answers the request and the overlay closes
                    // right away.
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

            // Type 3 restores the float button and returns to the file picker. Otherwise a remote
            // request gets null, and a local one reopens the photo or video tool with the overlay
            // closing in both cases.
            @Override
            public void onBack(int fileType) {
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
        // replace swaps the fragment into the root container, and the tag is the fragment class
        // name.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_main,previewFragment,previewFragment.getClass().getName()).commit();
        isNeedInitLocalFloatButton = false;
    }

    /**
     * Processing horizontal and vertical screen switching messages.
     * @param screenChange ScreenChange
     */
    @Override
    public void onScreenChange(ScreenChange screenChange) {
        // A null message counts as status 0. The rotation saved for other code is status times 90,
        // so status 3 means 270, except that the special host_type always saves 0. Phones re-lay
        // the view through addTextureView; tablets rebuild the TextureView on the UI thread so the
        // surface callbacks reopen video.
        Log.d(TAG, "ScreenResolutionChange 横竖屏: " + (screenChange == null ? null : screenChange.screenStatus));
        LogUtils.iTag(TAG, "处理横竖屏切换报文。");
        int screenStatus = 0;
        if (screenChange == null) {
            LogUtils.eTag(TAG, "onScreenChange: null");
        } else {
            screenStatus = screenChange.screenStatus;
        }

        // On tablets the current configuration, not the sensor, resets the orientation flag and
        // last angle.
        if (isTablet(this)) {
            isActivityPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            mOldOriental = isActivityPortrait ? 0 : 90;
        }

        int rotationDegrees = screenStatus * 90;
        LogUtils.iTag(TAG, "横竖屏切换角度: " + rotationDegrees);
        LogUtils.iTag(TAG, "横竖屏切换角度 isNeedReConnect:  " + isNeedReConnect);
        // isRemotePortrait decides whether ScreenResolutionChange stores the size as is or
        // swapped.
        isRemotePortrait = screenStatus == 0 ;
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
                    // The special host_type keeps a live TextureView; other hosts, or a closed
                    // stream, drop it so a new surface is negotiated.
                    if (!"Ampere".equals(phoneParams.host_type) || !isVideoOpen) {
                        removeTextureView();
                    }
                }
                // Measured only when the cache is empty, normalized to portrait by swapping and
                // moving the status bar height.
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
                    // Added 50 ms later, after the layout change above has been applied.
                    surfaceHolder.postDelayed(()-> {
                        LogUtils.iTag(TAG, "onScreenChange() 添加surface布局。");
                        surfaceHolder.addView(mTextureView,tvParam);
                    },50);
                }
            });
        }
    }

    /**
     * Phone path for a remote rotation. Without a TextureView the container size is measured and
     * normalized to portrait; with one, it is dropped unless the special host_type has live video.
     * The container takes the video's pixel size and each axis is scaled by the larger of
     * container over video and video over container. Example: 1080 by 2200 against 720 by 1280
     * gives 1.5 by 1.71875.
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
                    // The view is detached from any previous parent first, because adding a view
                    // that already has a parent throws.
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
        // Returns 0 when the platform has no status_bar_height dimension; the value is in pixels
        // for the current density.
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
        // Forwards touches to the phone. A copy of the event is shifted up by the status bar (or,
        // on a phone showing a 90-degree remote, by the container's window y), adjusted for tablet
        // landscape layouts, mapped through mMatrix and sent. Example: status bar 80 and a touch
        // at (540, 1040) become (540, 960), and a 0.667 matrix sends (360, 640). The original
        // always also goes to super.
        if (null != mMatrix) {
            Log.d(TAG, "surfaceHolder onTouchEvent: mMatrix = " + mMatrix);
            Log.d(TAG, "surfaceHolder onTouchEvent: getStatusBarHeight = " + getStatusBarHeight(this));
            // The copy is transformed so the original event keeps its coordinates for super.
            MotionEvent newEvent = MotionEvent.obtain(event);
            float y = 0;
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
            if (isTablet(this) && !isActivityPortrait) {
                // 横屏黑边
                if (mBlackWidth > 0) {
                    // Touches in either empty bar are not sent; the right bar starts at the
                    // container's portrait height plus the status bar minus the bar width.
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
                    // Without bars the axes are exchanged for the rotated layout: x counts down
                    // from the container width less the status bar, and y takes the raw x.
                    x = surfaceHolderWidth - getStatusBarHeight(this) - y;
                    y = event.getX();
                }
            }
            // setLocation shifts all pointers by the same offset as the first, so multi-touch
            // gestures keep their spacing.
            newEvent.setLocation(x, y);
            newEvent.transform(mMatrix);
            handleMotionEvent(newEvent);
        }

        // Any touch during a pending reconnect, with network present and no status query running,
        // resets the reconnect interval so the next attempt comes sooner.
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
        // On RomUtil.isIPTV() devices a key-down with keycode 0 opens MineActivity and returns
        // false. With a hardware keyboard present, key-downs other than digits and letters are
        // sent as control data; digits and letters are left to the text watcher, which sends them
        // as text. Every other event continues to super.
        int keyCode = event.getKeyCode();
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

            if (isNeedSendKeyData && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mSocketLifecycleObserver != null ) {
                    mSocketLifecycleObserver.sendKeyBoardControlData(keyCode);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Always reports the event as handled; without a socket nothing is sent.
     */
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

    /**
     * The payload is JSON. Effect 1 vibrates once for the given duration, effect 2 plays the
     * timing pattern with the given repeat index, and other values are only logged. Both SDK
     * branches call the same Vibrator methods.
     */
    @Override
    public void onVibrator(Message message) {
        if(message == null)
            return;
        VibratorMsgObj vibratorMsgObj = new Gson().fromJson(message.getLoadString(),VibratorMsgObj.class);
        if(vibratorMsgObj == null)
            return;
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

    /**
     * The Vibrator is looked up lazily when needed, and onStop also cancels any vibration in
     * progress.
     */
    @Override
    public void onVibratorCancel() {
        LogUtils.iTag(TAG, "处理振动报文。");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.cancel();
    }

    /**
     * Opens video only when the controller is connected; otherwise the texture waits until a later
     * rebuild or screen change creates a new one. The Surface is made from mTextureView's current
     * texture, and the previous Surface is released first.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LogUtils.iTag(TAG, "onSurfaceTextureAvailable() surface初始化成功, width = " + width + ", height = " + height);
        if (isControllerConnect) {
            if (mSurface != null) {
                mSurface.release();
            }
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
        // Returning false below leaves release to this class, so the previously kept texture is
        // released here once a different one is destroyed.
        if (mSurfaceTexture != null && mSurfaceTexture != surfaceTexture) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = surfaceTexture;
        // Closes video, and audio only if it is already closed, but leaves the control channel
        // open.
        closeConnection(false,false);
        return false;
    }
    /**
     * 开启视频通道
     */
    private void openVideoAndAudioChannel() {
        // Only the video channel is opened here; onVideoOpen opens audio afterwards. The size sent
        // is the container size normalized to portrait. Example: 2560 by 1552 with a 48 px status
        // bar is sent as 1600 by 2512 with the real display density.
        LogUtils.iTag(TAG,"初始化显示通道握手报文数据, " +
                "surfaceHolderWidth: " + surfaceHolderWidth + ", " +
                "surfaceHolderHeight: " + surfaceHolderHeight);
        //如果宽度大于高度,为横屏需要 宽==》高, 高==》宽
        int tempHeight = surfaceHolderHeight;
        int statusBarHeight = getStatusBarHeight(this);
        int tempWidth = surfaceHolderWidth;
        if (surfaceHolderWidth > surfaceHolderHeight) {
            tempWidth = surfaceHolderHeight + statusBarHeight;
            tempHeight = surfaceHolderWidth - statusBarHeight;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        LogUtils.iTag(TAG,"openVideoAndAudioChannel() 链接显示通道，清晰度 " + mDefinition +
                ", tempHeight" + tempHeight + ", tempWidth" + tempWidth);
        LogUtils.iTag(TAG, "openVideoAndAudioChannel() 链接显示通道，kbox_name" + phoneParams.kbox_name);
        VideoNegotiationMessage videoNegotiationMessage = new VideoNegotiationMessage(
                phoneParams.id,
                token.getJWT(),
                tempWidth,
                tempHeight,
                mDefinition, metrics.densityDpi,
                phoneParams.kbox_name);
        // The decoder gets the current frame size while the negotiation message carries the view
        // size.
        lifecycleObserver.createVideoConnection(mSurface,VIDEO_WIDTH ,VIDEO_HEIGHT ,videoNegotiationMessage );
        lifecycleObserver.openVideoChannel();
    }
    /**
     * Releases the kept texture and the Surface when the window goes away.
     */
    @Override
    public void onDetachedFromWindow() {
        LogUtils.iTag(TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
    /**
     * Builds a new dialog unless one is already showing, and resets the cancel flag for each new
     * upload.
     */
    private void showLoadingDialog(){
        if(mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setOnDialogDismissListener(this);
            mLoadingDialog.show();
        }
        isClickCancel=false;
    }
    /**
     * Clears the upload pool, marks the upload cancelled so later callbacks stay silent, and
     * answers the phone with status 1 whether the pick came from the remote side or the upload
     * page.
     */
    @Override
    public void onDialogDismiss() {
        //弹框点击取消按钮时触发回调
        LogUtils.iTag(TAG,"点击弹框取消按钮。 ");
        if(mUploadMobilePhoneFilePool!=null){
            mUploadMobilePhoneFilePool.clearPool();
        }
        isClickCancel=true;
        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(1,"","");
    }

    /**
     * isVideoOpen is always cleared and the video channel always closed. Audio closes only when
     * forced or already marked closed, so a non-forced close keeps live audio running. The control
     * channel closes only when closeControl is true. Example: a destroyed surface calls (false,
     * false) and only video closes.
     */
    public void closeConnection(boolean closeControl,boolean forceClose) {
        isVideoOpen = false;
        if (lifecycleObserver != null) {
            // forceCloseChannel runs before the individual closes on forced teardown.
            if(forceClose){
                lifecycleObserver.forceCloseChannel();
            }
            lifecycleObserver.closeVideoChannel();
            if(!isAudioOpen||forceClose){
                isAudioOpen = false;
                lifecycleObserver.closeAudioChannel();
            }
        }
        if (closeControl && mSocketLifecycleObserver != null) {
            mSocketLifecycleObserver.closeControlChannel();
        }
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isNeedNavigation() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void ShowOrHideStatusBar() {
    }
    @Override
    public void onHeartbeat() {
    }

    @Override
    public void onStartAppResponse(StartAppStatus status) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * Carries a status-check result code and the phone status from the view model to the
     * getTempState observer in initViewModel.
     */
    public static class TempState {
        int restartCheckPhoneResult;
        int phoneStatus;
        Matrix matrix;
        int width;
        int height;

        public TempState() {
        }

        /**
         * Only the two fields the observer reads are set here.
         */
        public TempState(int restartCheckPhoneResult, int phoneStatus) {
            this.restartCheckPhoneResult = restartCheckPhoneResult;
            this.phoneStatus = phoneStatus;
        }
    }
}
