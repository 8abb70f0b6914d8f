package com.belvonor.cloudphone.ui.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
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
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.service.LocationService;
import com.belvonor.cloudphone.service.PingService;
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

/**
 * 实时云手机Activity
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener, VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener, LoadingDialog.OnDialogDismissListener {

    static final String TAG = IndividualPhoneActivity.class.getName();
    public static final String KEY_PHONE_PARAMS = "key_phone_params";

    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String FILE_PATH = "file_path";
    public static final String HAS_CLOUD_MSG = "has_cloud_msg";
    /**
     * socket连接超时时间
     */
    private static final int CONNECT_SOCKET_TIME = 5000;
    /**
     * The MIME type for H.264 (AVC) video.
     */
    private static final String MIME_TYPE = "video/avc";
    private NetWorkState mNetWorkState = NetWorkState.NONE;
    private PhoneParams phoneParams;
    /**
     * 云手机信息VMD
     */
    private PhoneViewModel phoneViewModel;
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
    private int surfaceHolderWidth;
    private int surfaceHolderHeight;
    private String mDefinition = "HD";
    private boolean isPaused;
    private boolean isClickCancel;
    private Runnable dismissTipRunnable;
    private OpenCameraPreview mOpenCameraPreview;
    private TipsErrorDialog mTipsErrorDialog;
    private SurfaceTexture mSurfaceTexture;
    /**
     * The defaults describe a portrait frame of 720 by 1280.
     */
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;
    private Surface mSurface;
    private volatile boolean isAudioOpen = false;
    private volatile boolean isVideoOpen = false;
    private boolean isNeedInitLocalFloatButton = true;
    private boolean isScreenChange = false;
    private volatile boolean isNeedReConnect = false;
    private boolean isFromFloat = true;//浮窗点击
    private boolean isUploadPage = true;
    private boolean isRealBackground = true;
    private OrientationEventListener mOrientationEventListener;
    private Matrix mMatrix = new Matrix();
    /**
     * Handler's no-argument constructor binds to the Looper of the thread that creates the
     * activity, which is the main thread.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * A keyboard status of 1 means shown (replace) and -1 means hidden. mKeyBoardStatus starts out
     * hidden.
     */
    private int KEY_BOARD_STATUS_SHOW_REPLACE = 1;
    private int KEY_BOARD_STATUS_HIDE = -1;
    private int mKeyBoardStatus = -1;
    private int mKeyBoardType = -1;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private boolean isKickOffLine = false;
    private IndividualPhoneUtilWindow mPhoneUtilWindow;
    private boolean isReconnect = false;
    private boolean isRestartActivity = false;
    private int mSendReconnectRequestNum = -1;
    private File file;
    private static PhoneApp phoneAppApplication;
    private boolean isScreenshot = false;
    private ScreenShotManager screenShotManager;
    private CameraCustomMenu mCameraCustomMenu;
    private String[] mFileSuffix = null;
    ContentResolver contactsResolver = null;
    ContactsObserver contactsObserver = null;
    private View mStatusBarView = null;
    Token token;
    private boolean waitSendHeight;
    private NetWorkConnectView netWorkConnectView;
    private ClipBoardAdapter clipBoardAdapter;
    private ClipboardPopupWindow clipboardPopupWindow;
    /**
     * 是否首次设置
     */
    private boolean isFirstSetting = true;


    private void uploadApk() {
        /*Checking for uploading files*/
        if (!UploadPermissionUtil.getInstance().hasApkUploadPermission()) {
            LogUtils.eTag(TAG, "没有上传apk的权限。");
            ToastUtils.showToast(this.getString(R.string.not_upload_file_permission));
            return;
        }
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            // isRealBackground is cleared before every launch of an in-app page. Each upload and
            // picker path below does the same before calling startActivity.
            isRealBackground = false;

            Intent intent = new Intent(this, ApkMangerActivity.class);
            intent.putExtra("phoneType", 1);
            // The id array always holds exactly one element, the current phone's id.
            intent.putExtra("phoneIds", new String[]{phoneParams.id});
            startActivity(intent);
        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_ALL_FILE, resultCode -> {
                // A resultCode of 0 is the only success value. Any other value goes to the
                // rejection handling below.
                if (resultCode == 0) {
                    isRealBackground = false;
                    Intent intent = new Intent(this, ApkMangerActivity.class);
                    startActivity(intent);
                } else {
                    // If the permission was denied with "don't ask again", the app offers its
                    // settings page instead of asking again. A plain denial only shows a toast.
                    boolean isRejected = PermissionUtils.isRejected(this, PermissionUtils.PERMISSIONS_ALL_FILE);
                    if (isRejected) {
                        //是拒绝并且以后不再询问的权限 弹框引导用户去授权
                        new XPopup.Builder(this).asConfirm("", "需要授予权限才能使用该功能", "取消", "去设置", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" scheme with this app's package name opens its own
                                // details page in system settings.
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

    private void uploadPicture(boolean isVideo) {
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            isRealBackground = false;
            Intent intent = new Intent(this, PictureVideoActivity.class);
            intent.putExtra("upload_file_type", isVideo);
            // Request code 104 is shared with FileListActivity, so the result handler receives
            // both pickers under the same code.
            startActivityForResult(intent, 104);
        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_ALL_FILE, resultCode -> {
                if (resultCode == 0) {
                    isRealBackground = false;
                    Intent intent = new Intent(this, PictureVideoActivity.class);
                    intent.putExtra("upload_file_type", isVideo);
                    startActivityForResult(intent, 104);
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

    private void checkUploadFilePermission(boolean isVideo) {
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            // From Android 11, granted runtime storage permissions do not give all-files access,
            // so Environment.isExternalStorageManager() is checked as well. Confirming only opens
            // the system settings page, so the user has to start the upload again after granting.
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
                // Android 10 (API 29) and up use the system document picker with request code 103.
                // Older versions use FileListActivity with request code 104, except on IPTV ROMs,
                // which only show a toast.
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
                if (resultCode == 0) {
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

    private void jumpUploadFileActivity(boolean isVideo) {
        isRealBackground = false;
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("is_mobile_phone_file_manager", isVideo);
        startActivityForResult(intent, 104);
    }

    private void jumpSystemFileManager() {
        LogUtils.iTag(TAG, "jump system fileManager.");
        isRealBackground = false;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 103);
    }

    /**
     * Every change to the observed contacts triggers a new upload. The upload is skipped when
     * phoneViewModel is null. The path is sent only when both the socket observer and the returned
     * path are non-null.
     */
    class ContactsObserver extends ContentObserver {

        /**
         * The handler passed here decides which thread onChange runs on.
         */
        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.iTag(TAG, "联系人发生变化: " + selfChange);
            if (phoneViewModel != null) {
                phoneViewModel.uploadContacts(true, false, "", (String path, String fileMd5) -> {
                    if (mSocketLifecycleObserver != null && path != null) {
                        LogUtils.iTag(TAG, "联系人下载路径:" + path);
                        mSocketLifecycleObserver.sendPhoneContacts(path, fileMd5);
                    }
                });
            }
        }
    }

    @Override
    protected int setLayoutId() {
        boolean isTablet = isTablet((IndividualPhoneActivity.this));
        LogUtils.iTag(TAG, "是否是平板设备:" + isTablet);
        // The flag keeps the screen on for as long as this window is visible. It is set here,
        // before the layout id is returned.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        setScreenshot();
        return R.layout.individual_activity_main;
    }

    /**
     * The handler is static and holds the activity through a WeakReference, so queued messages do
     * not keep a finished activity alive. handleMessage only logs and never reads the reference.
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
    private List<App> pushMessageList = new ArrayList<>();
    private List<String> badgeMessageList = new ArrayList<>();
    private String pushToken = "";
    private int mHandshakeNum = 0;
    private boolean isDelayRunning = false;
    private Runnable mDelayRunnable;
    private Vibrator vibrator;
    private PingService pingService;
    private VideoChannelLifecycleObserver videoChannelLifecycleObserver;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    private DefaultDisposablePoolImpl mUploadMobilePhoneFilePool;
    private LocationService locationService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works if the binder is the LocationService.LocationBinder returned by
            // the bound service.
            LocationService.LocationBinder myBinder = (LocationService.LocationBinder) service;
            locationService = myBinder.getLocationService();
            locationService.setOutLocationListener(new LocationService.OnLocationListener() {
                @Override
                public void onLocation(boolean isOnceLocation, double latitude, double longitude, float accuracy, double altitude, float bearing, String address) {
                    // A fix of exactly (0.0, 0.0) counts as a failure. Status 2 means the location
                    // service is enabled but the fix failed, and 1 means the service is off. Both
                    // send zeroed coordinates, while 0 carries the real fix. All results are
                    // labelled GCJ-02.
                    if (latitude == 0.0 && longitude == 0.0) {//定位失败
                        boolean locServiceEnable = false;
                        locServiceEnable = LocationUtils.isLocServiceEnable(IndividualPhoneActivity.this);
                        if (locServiceEnable) {
                            LogUtils.iTag(TAG, "单次定位失败未知错误");
                            // mSocketLifecycleObserver must be set before the first location
                            // callback arrives, because it is called here without a null check.
                            mSocketLifecycleObserver.sendLocationResult(isOnceLocation, 2, 0, 0, 0, 0, 0, "定位失败，未知错误", "GCJ-02");
                        } else {
                            LogUtils.iTag(TAG, "单次定位失败定位服务不可用");
                            mSocketLifecycleObserver.sendLocationResult(isOnceLocation, 1, 0, 0, 0, 0, 0, "位置服务不可用", "GCJ-02");
                        }
                    } else {
                        mSocketLifecycleObserver.sendLocationResult(isOnceLocation, 0, latitude, longitude, accuracy, altitude, bearing, address, "GCJ-02");
                    }
                }
            });
            // PhoneApp.isRepeatLocation is read once, when the service connects. Changing it later
            // does not switch a running service between repeat and once mode.
            if (PhoneApp.isRepeatLocation) {
                locationService.startRepeatLocation();
            } else {
                locationService.startOnceLocation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service connection is lost, not after
            // unbindService. locationService is cleared here so that a dead instance is not
            // reused.
            locationService = null;
        }
    };
    private boolean isControllerConnect = false;
    private Observer timeOutObserver;
    private PreviewFragment previewFragment;
    private Bitmap bitmap;
    private int mOldOriental = 0;
    private int mBlackWidth = 0;
    boolean isActivityPortrait = true;
    boolean isRemotePortrait = true;
    /**
     * Keeping one stored instance lets Handler.removeCallbacks cancel a pending post of it by
     * identity.
     */
    private Runnable closeCameraRunnable = () -> closeRtmpCamera(true);
}
