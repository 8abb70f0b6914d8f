package com.belvonor.cloudphone.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.StartActivity;
import com.belvonor.cloudphone.data.Action;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.service.LocationService;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.preview.PreviewFragment;
import com.belvonor.cloudphone.ui.widget.ClipboardPopupWindow;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.ui.widget.NetWorkConnectView;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.MyActivityManager;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ScreenShotManager;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.UpdateUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Full-screen view of one cloud phone. It receives socket lifecycle, vibration, texture surface,
 * channel status and loading-dialog dismiss callbacks.
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener,
        VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener, LoadingDialog.OnDialogDismissListener {
    static final String TAG;


    private static PhoneApp phoneAppApplication;
    private NetWorkState mNetWorkState = NetWorkState.NONE;
    private LinearLayout mNavigationLl;
    private FrameLayout mActivityFrameLayout;
    private KeyBoardEdittext mKeyBoardEt;
    private RelativeLayout waitConnectView;
    private PhoneParams phoneParams;
    /**
     * volatile, so a read on any thread sees the latest write.
     */
    private volatile boolean isNeedReConnect = false;
    /**
     * 当前调清晰度，默认HD（高清）
     */
    private String mDefinition = "HD";
    /**
     * 当前手机号前台后台状态
     */
    private boolean isRealBackground = true;
    Token token;
    private Handler mHandler = new MyHandler(this);
    private boolean isReconnect = false;
    /**
     * 发起重连次数，默认为-1
     */
    private int mSendReconnectRequestNum = -1;
    private View mStatusBarView = null;
    private LinearLayout mAddView;
    private boolean isFirstSetting = true;
    private ConstraintLayout surfaceHolder;
    private PhoneViewModel phoneViewModel;
    private Observer timeOutObserver;
    private NetWorkConnectView netWorkConnectView;
    private PreviewFragment previewFragment;
    private ScreenShotManager screenShotManager;
    private boolean isControllerConnect = false;
    private LocationService locationService;
    private ClipboardPopupWindow clipboardPopupWindow;
    boolean isActivityPortrait = true;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    @Override
    protected void initData(Bundle bundle){
        // Tablets and IPTV devices run in landscape; everything else runs in portrait.
        isActivityPortrait = !isTablet(IndividualPhoneActivity.this);
        if (RomUtil.isIPTV()){
            isActivityPortrait = false;
        }
        LogUtils.iTag(TAG, "initData() " + Build.DEVICE);
        // Reconnect state starts clean on every initData. A value of -1 means no reconnect request
        // has been sent, which the touch listener relies on.
        mSendReconnectRequestNum = -1;
        isNeedReConnect = false;
        isReconnect = false;
        phoneAppApplication = (PhoneApp)this.getApplication();
        // When no definition has been stored, the default is "HD".
        mDefinition = (String)PreferenceUtil.get(getApplicationContext(), "definition", "HD");
        // A non-null bundle means the activity is being recreated from saved state. It is not
        // restored: StartActivity is launched in a fresh task, this activity finishes and every
        // tracked activity is popped.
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
            // Wi-Fi maps to WIFI and an unknown type maps to NONE. Every other type reported by
            // NetworkUtils is treated as GPRS.
            if (type.equals(NetworkUtils.NetworkType.NETWORK_WIFI)) {
                mNetWorkState = NetWorkState.WIFI;
            } else if (type.equals(NetworkUtils.NetworkType.NETWORK_UNKNOWN)) {
                mNetWorkState = NetWorkState.NONE;
            } else {
                mNetWorkState = NetWorkState.GPRS;
            }
            LogUtils.iTag(TAG, "当前网络状态，mNetWorkState == "  + mNetWorkState);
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
                // Codec types are matched case-insensitively. Returning here skips the token
                // check, so phoneViewModel and timeOutObserver stay null on this path.
                failedToLogin(5);
                return;
            }
            token = PreferenceUtil.getPrefToken(getApplication());
            // Without a usable token, an event with code 500 is posted on the default bus and the
            // activity closes. No view model, observer or screenshot listener is set up.
            if (token == null || !token.isValid()) {
                LogUtils.eTag(TAG, "initData: token为空，跳转登录界面。");
                EventBus.getDefault().post(
                        new EventMessageInfo<>(null, 500));
                finish();
            } else {
                // The view model must exist before the branch below, since both the connect path
                // and the list path use it.
                initViewModel();
                // There are two entry paths. Parcelled phone params connect straight away; without
                // them, the phone list is fetched instead.
                if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("key_phone_params") != null) {
                    phoneParams = getIntent().getExtras().getParcelable("key_phone_params");
                    // The selected list id is the phone id followed by a comma, for example id 42
                    // becomes "42,".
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
                    initSocket();
                } else {
                    LogUtils.iTag(TAG, "从登录界面跳转到主界面，开始获取手机列表。");
                    phoneViewModel.refreshPhoneList();
                }
                // Payloads are told apart by type. Boolean true means the background timeout
                // expired, a Token replaces the current one, and an Integer 0 or 1 reports
                // background or foreground. Any other payload is only logged.
                timeOutObserver = new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        if (o instanceof Boolean) {
                            Boolean isTimeOut = (Boolean) o;
                            if (isTimeOut) {
                                LogUtils.iTag(TAG, "应用在后台超时。");
                                // Reconnecting is disabled and any pending reconnect stopped
                                // before the connection is closed, DISCONNECT is sent and the RTMP
                                // camera is closed.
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
                                // Background and foreground messages go out only while the
                                // controller channel is connected. Until then, only the local
                                // flags change.
                                if (mSocketLifecycleObserver != null && isControllerConnect) {
                                    LogUtils.iTag(TAG,"发送切后台报文");
                                    mSocketLifecycleObserver.sendBackground();
                                }
                            }else if(isRealBackground && ((Integer) o == 1)){
                                LogUtils.iTag(TAG, "update: 手机进入前台，发送切前台报文。");
                                isRealBackground = false;
                                // After a background timeout, the application keeps its background
                                // flag even though this screen is in the foreground again.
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
                phoneAppApplication.addObserver(timeOutObserver);

                initScreenShotManager();

                ClipboardUtils.setClipboardEventInterface(list -> {
                    if (clipboardPopupWindow != null) {
                        clipboardPopupWindow.refreshAdapter(ClipboardUtils.getClipboardInfos());
                    }
                });

                // Individual users never reach the update check.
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
     * Does nothing unless repeat location is requested. A permission result of 0 means granted.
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
                        if(integer==0){
                            startRepeatLocation();
                        }else{
                            //提示信息，引导手动开启，并且弹出不再提示，不再自动弹出该界面
                            Toast.makeText(IndividualPhoneActivity.this, "授予定位和读取手机状态权限才可以使用实时定位功能", Toast.LENGTH_SHORT).show();
                            // The settings page opens at most once per activity instance, and a
                            // denial then switches repeat location off app-wide, so the prompt
                            // does not come back.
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

    private void getAppDetailSettingIntent() {
        // Opens this app's page in the system settings so the user can grant permissions by hand.
        // NEW_TASK lets the settings screen start in its own task.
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
     * While locationService is null, the service is bound with BIND_AUTO_CREATE. Once it is set,
     * repeat location is started on it directly.
     */
    private void startRepeatLocation(){
        LogUtils.iTag(TAG,"开始重复定位");
        //绑定服务
        if(locationService == null){
            Intent intent = new Intent(this, LocationService.class);
            bindService(intent,connection, Context.BIND_AUTO_CREATE);
        }else{
            locationService.startRepeatLocation();
        }
    }

    /**
     * Every detected screenshot is uploaded. After a successful upload, the preview's last cut is
     * refreshed only if the preview fragment exists.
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
        netWorkConnectView.setHandler(mHandler);
        netWorkConnectView.setListener(() -> {
            LogUtils.iTag(TAG, "触摸弹框，重置重连间隔。" + isNeedReConnect);
            // The connect timer is released only when a reconnect is pending, the network is
            // present, no reconnect request has been counted yet (still -1) and a socket observer
            // exists.
            if(isNeedReConnect && !mNetWorkState.equals(NetWorkState.NONE) && mSendReconnectRequestNum == -1 && mSocketLifecycleObserver != null && !mNetWorkState.equals(NetWorkState.NONE)){
                mSocketLifecycleObserver.releaseConnectTime();
            }
        });

        surfaceHolder = findViewById(R.id.surface_holder);
        surfaceHolder.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {});
        mKeyBoardEt = (KeyBoardEdittext)findViewById(R.id.key_board);
        // On IPTV the keyboard field can be neither clicked nor focused.
        if (RomUtil.isIPTV()){
            mKeyBoardEt.setClickable(false);
            mKeyBoardEt.setFocusable(false);
        }
        mNavigationLl = findViewById(R.id.navigation_ll);
        IndividualPhoneActivity that = this;
        findViewById(R.id.back_iv).setOnClickListener(v -> that.clickNavigationIv(v));
        findViewById(R.id.home_iv).setOnClickListener(v -> that.clickNavigationIv(v));
        findViewById(R.id.replace_iv).setOnClickListener(v -> that.clickNavigationIv(v));

        addKeyboardText();

        // Estimates the soft keyboard height from the part of the window it hides, with a per-ROM
        // correction. For example, on a ROM that is neither MIUI nor EMUI, a 2340 px decor view
        // with a 1500 px visible frame gives 840; subtracting a 130 px navigation bar leaves 710,
        // and subtracting a 120 px navigation strip leaves 590. The uncorrected difference (840)
        // is also passed on, as the second argument.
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
                        // On EMUI, a status bar taller than 110 px takes off the navigation bar
                        // plus a fixed 26 px. Otherwise only the status bar height is taken off.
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


                sendOpenKeyBoardHeightOrClose(screenHeight, (screenHeight - (rect.bottom - rect.top)) , statusBarHeight, navigationBarSize, keyBoardHeight);

            }
        };

        initLocalFloatButton();

    }

    /**
     * Navigation keys are ignored while the preview fragment is added. Each button sends a DOWN
     * and then an UP event, so the remote side sees a complete key press.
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

}
