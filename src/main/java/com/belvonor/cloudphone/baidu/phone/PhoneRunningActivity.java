/*
 * Runs a full-screen session on a remote cloud phone: it requests a device with the intent's
 * token, streams its video into the play container, and relays keys, nav buttons and menu actions
 * to it. Control goes from applyDevice, through a posted MSG_REFRESH_LIST into startCloudPhone,
 * then to the play result in onAPICallback, which posts MSG_PLAY_SUCCESS to reveal the stream and
 * apply the stored quality level. A self-rescheduling runnable checks the trial end time every 30
 * seconds and finishes the screen once that time has passed. The floating menu opens a utility
 * window whose actions start other screens, change quality, send batch commands or upload a file.
 * Their results arrive in onActivityResult and in REST callbacks that share the loading dialog and
 * the cancel flag.
 */
package com.belvonor.cloudphone.baidu.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.baidu.hardware.HardwareManager;
import com.belvonor.cloudphone.baidu.map.MapPlaceChooseActivity;
import com.belvonor.cloudphone.baidu.permission.PermissionHelper;
import com.belvonor.cloudphone.baidu.utils.CommonHandler;
import com.belvonor.cloudphone.baidu.utils.Logger;
import com.belvonor.cloudphone.baidu.view.ProFloatMenuView;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.location.PLocationData;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.setting.MineActivity;
import com.belvonor.cloudphone.ui.upload.ApkMangerActivity;
import com.belvonor.cloudphone.ui.upload.FileUploadActivity;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.yd.yunapp.gameboxlib.APICallback;
import com.yd.yunapp.gameboxlib.CloudPhoneManager;
import com.yd.yunapp.gameboxlib.DeviceControl;
import com.yd.yunapp.gameboxlib.GamePadKey;
import com.yd.yunapp.gameboxlib.stat.DXBNetworkState;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the device API result, playback events, nav clicks, handler
 * messages, the float menu and loading-dialog dismissal, so all of those callbacks read and write
 * the same fields.
 */
public class PhoneRunningActivity extends BaseActivity implements APICallback<String>, DeviceControl.PlayListener, View.OnClickListener, CommonHandler.MessageHandler, ProFloatMenuView.OnFloatMenuClickListener, LoadingDialog.OnDialogDismissListener{


    public static final String EXTRA_CODE = "extra.code";
    public static final String EXTRA_TOKEN = "extra.token";
    public static final String EXTRA_PHONE_INFO = "extra.phoneInfo";
    public static final String EXTRA_DATE = "extra.date";
    private static final String TAG = "PhoneRunningActivity";

    private CloudPhoneManager mCloudPhoneManager;
    private FrameLayout mVideoContainer;
    private DeviceControl mDeviceControl;
    private HardwareManager mHardwareManager;
    private ImageView mMenuBtn;
    private ImageView mHomeBtn;
    private ImageView mBackBtn;
    /**
     * Device code copied from the phone record; it is the single entry in the codes array of the
     * batch, location and file-distribution requests.
     */
    private String mPadCode;
    private String mToken;
    private FrameLayout mLoadingLL;
    /**
     * Time of the last back press that showed the exit hint; because it starts at 0, the first
     * press always shows the hint.
     */
    private long mBackClickTime;
    /**
     * Built with this activity as its message handler, so the MSG_* codes sent through it end up
     * in handleMessage; the device-grant callback is also posted through it.
     */
    private CommonHandler mHandler;
    private ProFloatMenuView mMenuView;
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_SHOW_NODATA = 3;
    private static final int MSG_SHOW_EMPTY_DATA = 4;
    private static final int MSG_UPDATE_GPS = 5;
    private static final int MSG_PLAY_SUCCESS = 6;
    private LinearLayout mNavBar;
    private View mStatusBarView = null;
    private LinearLayout mAddView;

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_phone_running;
    }

    /**
     * Phone record from EXTRA_PHONE_INFO; it supplies the device code and the trial end time, and
     * its name is updated by the utility window's rename result.
     */
    private BaiduPhone mPhone;
    private LoadingDialog mLoadingDialog;
    /**
     * Handle for the running upload, kept so onDialogDismiss can clear it when the user cancels
     * the loading dialog.
     */
    private DefaultDisposablePoolImpl mUploadMobilePhoneFilePool;
    /**
     * 选择的真机文件是否取消了
     */
    private boolean isClickCancel;
    /**
     * Created on the first menu tap and reused afterwards; until then it is null, which is why
     * ping updates and result handling check it first.
     */
    private PhoneUtilWindow mPhoneUtilWindow;
    /**
     * 试用结束时间
     */
    private String trialEndDate;
    /**
     * Quality level handed to switchQuality, using the 1/2/3 mapping in doOperation; initData sets
     * it to 1, and MSG_PLAY_SUCCESS applies whatever value is current once playback starts.
     */
    private int currentDefinition = 3;//默认使用标清

    /**显示Dialog超时 */
    private Runnable dismissTipRunnable;
    /**判断云手机是否到期 */
    private Runnable timeOut = new Runnable() {
        // Checks expiry, then schedules itself on handler again 30 seconds later, so it repeats
        // until onDestroy removes it.
        @Override
        public void run() {
            checkIsExpire();
            handler.postDelayed(timeOut,30*1000);
        }
    };

    /**
     * Plain Handler used only for the expiry loop, so removeCallbacks(timeOut) in onDestroy
     * touches nothing else.
     */
    private Handler handler = new Handler();

    /**
     * Order matters: initView creates mHandler, which applyDevice's callback posts through, and
     * mHardwareManager must exist before startCloudPhone uses it, so both are set up before the
     * device request goes out.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The phone and token both come from the launching intent; trialEndDate and mPadCode are
        // copied from the phone so the expiry check and the requests read plain fields.
        mPhone = (BaiduPhone) getIntent().getSerializableExtra(EXTRA_PHONE_INFO);
        mToken = getIntent().getStringExtra(EXTRA_TOKEN);
        trialEndDate = mPhone.lastTrialEndTime;
        mPadCode = mPhone.code;
        //初始化视图
        initView();

        //硬件控制服务初始化
        mHardwareManager = new HardwareManager(this);

        // 启动设备镜像
        applyDevice();
        // The first expiry check runs 30 seconds after launch, not immediately.
        handler.postDelayed(timeOut,30*1000);
        // The device grant arrives asynchronously, so this value is already in place when
        // MSG_PLAY_SUCCESS passes it to switchQuality.
        currentDefinition = 1;
    }

    /**
     * Looks up the views and wires the clicks; it also creates mHandler and gets the cloud phone
     * manager, so applyDevice has to run after it.
     */
    private void initView() {
        mAddView = (LinearLayout) findViewById(R.id.add_view_ll);
        mHandler = new CommonHandler(this);
        mCloudPhoneManager = CloudPhoneManager.getInstance(this);
        mLoadingLL = findViewById(R.id.loading_ll);
        mMenuView = findViewById(R.id.float_menu);
        mMenuView.setOnFloatMenuClickListener(this);
        mVideoContainer = findViewById(R.id.play_container);
        mNavBar = (LinearLayout) findViewById(R.id.nav_bar);
        mMenuBtn = findViewById(R.id.ic_menu);
        mHomeBtn = findViewById(R.id.ic_home);
        mBackBtn = findViewById(R.id.ic_back);

        //注册上述按钮点击事件
        mMenuBtn.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        //云手机虚拟键显示
        mMenuView.setVisibility(View.VISIBLE);
        mMenuView.setOnclick(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created in onStart so it exists before a size check or upload failure posts it to
        // mHandler for a 2-second dismissal.
        dismissTipRunnable =()-> dismissTipDialog();
    }

    /**
     * Finishes the screen at once when the token is empty or no network is available, so no device
     * request is made in those cases.
     */
    private void applyDevice() {
        //申请镜像
        if (TextUtils.isEmpty(mToken)) {
            Toast.makeText(PhoneRunningActivity.this, "设备信息获取失败", Toast.LENGTH_LONG).show();
            Log.d(TAG, "exitPlay: 8");
            exitPlay();
            return;
        }

        // 检测网络是否可用
        if (!DXBNetworkState.isNetworkAvailable(this)) {
            Toast.makeText(PhoneRunningActivity.this, "没有网络连接,请打开网络", Toast.LENGTH_LONG).show();
            Log.d(TAG, "exitPlay: 9");
            exitPlay();
            return;
        }

        // The SDK result is posted to mHandler. Code 1000 is treated as a grant, and result is
        // then the DeviceControl. Any other code treats result as an error string; when that
        // string is empty, a fixed busy message is shown instead before finishing.
        mCloudPhoneManager.applyMarketingDeviceWithToken(mToken, (result, code) -> mHandler.post(() -> {
            Log.d(TAG, "onAPICallback code: " + code);

            if (1000 ==  code) {
                //申请成功
                mDeviceControl = (DeviceControl) result;
                mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            } else {
                //申请失败
                mHandler.sendEmptyMessage(MSG_SHOW_NODATA);
                String errMsg = (String) result;
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "当前设备正被其他终端使用，请稍后再试";
                }
                Toast.makeText(PhoneRunningActivity.this, errMsg, Toast.LENGTH_LONG).show();
                exitPlay();
            }
        }));
    }

    /**
     * 启动设备镜像
     */
    private void startCloudPhone() {
        // Reads the control back from the manager instead of using the value from the grant
        // callback, and finishes if there is none or it has already been released.
        mDeviceControl = mCloudPhoneManager.getDeviceControl();
        if (mDeviceControl == null || mDeviceControl.isReleased()) {
            Toast.makeText(PhoneRunningActivity.this, "未申请云手机，请重新申请", Toast.LENGTH_SHORT).show();
            exitPlay();
        } else {
            // 注册硬件状态回调通知
            mDeviceControl.registerSensorSamplerListener(new DeviceControl.SensorSamplerListener() {
                @Override
                public void onSensorSamper(int sensorType, int samplerType) {
                    Logger.d(TAG, "onSensorSamper = " + sensorType + "  state = " + samplerType);
                    // Each sensor sampling request from the remote device reaches HardwareManager
                    // with the same type and state values.
                    mHardwareManager.registerHardwareState(sensorType, samplerType);
                }
            });
            mHardwareManager.setDeviceControl(mDeviceControl);
            // Streams into play_container and reports the outcome to onAPICallback, because this
            // activity is passed as the callback.
            mDeviceControl.startGame(this, R.id.play_container, this);
        }
    }

    /**
     * 设置超时时间
     */
    private void setNoOpsTimeout() {
        // 无操作超时时间(单位：秒)，超过此时间后回调onNoOpsTimeout接口
        mDeviceControl.setNoOpsTimeout(300, 180);
    }

    /**
     * Swaps the loading layer for the video and gives the float menu the control and device code;
     * it is called only from the MSG_PLAY_SUCCESS case.
     */
    private void playSuccess() {
        mLoadingLL.setVisibility(View.GONE);
        mVideoContainer.setVisibility(View.VISIBLE);
        mMenuView.setDeviceControl(mDeviceControl, mPadCode);
        mNavBar.setVisibility(View.VISIBLE);
    }

    /**
     * Result of startGame. Codes 1001 and 1002 both count as playing: they attach this activity as
     * the play listener and post MSG_PLAY_SUCCESS. Each listed error code sets a message that is
     * toasted before finishing. For example, 196646 shows the same kicked-offline text as 196613.
     * Any other code is only logged.
     */
    @Override
    public void onAPICallback(String apiResult, int errorCode) {
        Log.d(TAG, "onAPICallback 1: " + errorCode);
        if (apiResult != null) {
            Log.e(TAG, "apiResult = " + apiResult);
            Log.e(TAG, "apiResult = " + errorCode);
        }
        String errMsg = null;
        switch (errorCode) {
            case 1001:
            case 1002:
                mDeviceControl.setPlayListener(this);
                mHandler.sendEmptyMessage(MSG_PLAY_SUCCESS);
                break;
            case 196611:
                errMsg = "设备不在线";
                break;
            case 196612:
                errMsg = "设备掉线";
                break;
            case 196613:
            case 196646:
                errMsg = "当前设备被踢下线";
                break;
            case 196616:
                errMsg = "设备被禁用";
                break;
            case 196617:
                errMsg = "设备不存在";
                break;
            case 196809:
                errMsg = "控制服务拒绝连接";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showToast(errMsg);
            exitPlay();
        }
    }

    /**
     * Every exit path goes through here; it only calls finish, and the cleanup happens in
     * onDestroy.
     */
    private void exitPlay() {
        finish();
    }

    /**
     * Stops the stream and releases the hardware manager when they were set up, and removes the
     * expiry loop so it cannot keep running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceControl != null) {
            mDeviceControl.stopGame();
        }
        mMenuView.dismissMenuDialog();
        if (mHardwareManager != null) {
            mHardwareManager.release();
        }
        if (handler != null){
            handler.removeCallbacks(timeOut);
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3 seconds exit. With the last hint at t = 10,000 ms, a press at
        // 12,000 ms (gap 2,000) exits, while a press at 14,000 ms (gap 4,000) shows the hint again
        // and resets the time.
        if (System.currentTimeMillis() - mBackClickTime > 3000) {
            mBackClickTime = System.currentTimeMillis();
            Toast.makeText(PhoneRunningActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
        } else {
            exitPlay();
        }
    }

    /**
     * ping update
     * @param ping
     */
    @Override
    public void onPingUpdate(int ping) {
        Log.d(TAG, "onPingUpdate: " + ping);
    }

    /**
     * Ping Speed
     * @param ping
     * @param speed
     */
    @Override
    public void onPingUpdate(int ping,int speed) {
        Log.d(TAG, "onPingUpdate i: " + ping);
        Log.d(TAG, "onPingUpdate i1: " + speed);
        // Only the ping value reaches the utility window, and only after that window has been
        // opened once.
        if (mPhoneUtilWindow != null){
            mPhoneUtilWindow.setNetworkInfo(ping);
        }
    }

    @Override
    public void onPlayInfo(String playInfo) {
    }

    /**
     * A type of 1 is labelled background in the toast and any other value foreground; for example,
     * type 1 with 300 reads [后台]无操作超时 300s 退出！.
     */
    @Override
    public boolean onNoOpsTimeout(int i, long l) {
        Log.d(TAG, "onNoOpsTimeout() type = " + i + ", timeout = " + l);
        Log.d(TAG, "exitPlay: 2");
        exitPlay();
        Toast.makeText(PhoneRunningActivity.this,
                    String.format("[%s]无操作超时 %ds 退出！", (i == 1 ? "后台" : "前台"), l), Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public void onTouchEventData(int event, int strokeCount, int[] x, int[] y, float[] p, int tooltype, int buttons) {
    }

    @Override
    public void onOutputBright(float v) {
    }

    @Override
    public void onScreenChange(int screenType) {
        Log.d(TAG, "onScreenChange() orientation = " + screenType);
    }

    @Override
    public void onScreenCapture(byte[] bytes) {
        Log.d(TAG, "onScreenCapture: 1111");
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Log.d(TAG, "onControlVideo: " + width + "," +height);
    }

    @Override
    public void onControlVideo(int orientation, int bitrate) {
        Log.d(TAG, "onControlVideo: " + orientation);
    }

    /**
     * Back, home and menu are sent to the remote device as gamepad keys and do nothing before a
     * control exists. The two mode ids come from the float menu, which got this listener in
     * initView; they switch professional mode and show or hide the nav bar to match.
     */
    @Override
    public void onClick(View view) {
        if (view == mBackBtn) {
            if (mDeviceControl != null) mDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_BACK);
        } else if (view == mHomeBtn) {
            if (mDeviceControl != null) mDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_HOME);
        } else if (view == mMenuBtn) {
            if (mDeviceControl != null) mDeviceControl.setGamePadKey(GamePadKey.GAMEPAD_MENU);
        } else if (view.getId() == R.id.tv_mode_professional_vertical){ //显示横向菜单
            mMenuView.setSelectPro(true);
            mNavBar.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.tv_mode_normal_vertical){ //隐藏横向菜单
            mMenuView.setSelectPro(false);
            mNavBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs each step posted from the SDK callbacks: MSG_REFRESH_LIST starts streaming and
     * MSG_PLAY_SUCCESS shows it; MSG_SHOW_NODATA and MSG_SHOW_EMPTY_DATA change nothing here.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_LIST:
                startCloudPhone();
                break;
            case MSG_SHOW_NODATA:
                break;

            case MSG_SHOW_EMPTY_DATA:
                break;

            case MSG_UPDATE_GPS:
                if (mHardwareManager != null) {
                    mHardwareManager.registerHardwareState(211, 1);
                }
                break;
            case MSG_PLAY_SUCCESS:
                playSuccess();
                // Relies on mDeviceControl being set, since this message is posted only after
                // startGame reports success.
                mDeviceControl.switchQuality(currentDefinition);//初始化设置默认清晰度
                break;
            default:
                break;
        }
    }

    /**
     * Hands permission results to PermissionHelper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent -->"+event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }


    /**
     * Each key press is mirrored to the remote device as ACTION_DOWN, and the base class still
     * handles it, so local behaviour for the key is kept.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown -->"+keyCode);
        if (mDeviceControl != null) {
            mDeviceControl.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Mirrors key releases as ACTION_UP, pairing with onKeyDown so the remote side receives
     * complete presses.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp -->"+keyCode);
        if (mDeviceControl != null) {
            mDeviceControl.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
        }
        return super.onKeyUp(keyCode,event);
    }
    /**
     * 检查是否到期
     */
    private void checkIsExpire() {
        // The end time is parsed as yyyy-MM-dd HH:mm:ss in the default time zone. An empty value
        // skips the check, and a value that fails to parse is only printed, so the session keeps
        // running in both cases.
        if (!TextUtils.isEmpty(trialEndDate)) {
            Calendar calendar = Calendar.getInstance();
            long currentTime = System.currentTimeMillis();
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trialEndDate));
                // Milliseconds left in the trial. An end time 10 seconds in the past gives
                // -10,000, which ends the session; one an hour ahead gives 3,600,000 and waits for
                // the next 30-second check.
                long gap = calendar.getTimeInMillis() - currentTime;
                //倒计时结束
                if (gap <= 0) {
                    LogUtils.iTag(TAG, "云手机已到期,断开连接");
                    ToastUtils.showToast(getString(R.string.cloud_phone_expired));
                    Log.d(TAG, "exitPlay: 4");
                    exitPlay();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 隐藏或显示状态栏
     */
    private void ShowOrHideStatusBar() {
        // Landscape hides the status bar view when there is one and sets full-screen; portrait
        // shows it and clears the flag; any other orientation changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏的情况
            if (mStatusBarView != null) {
                mStatusBarView.setVisibility(View.GONE);
            }
            //将状态栏设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏的情况
            if (mStatusBarView != null) {
                mStatusBarView.setVisibility(View.VISIBLE);
            }
            //清除全屏的标志
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showUtilWindow() {
        // The window and its listener are built once and reused; mPhone and the quality level are
        // passed only at creation and are not passed again on later taps.
        if (mPhoneUtilWindow == null) {
            mPhoneUtilWindow = new PhoneUtilWindow(this, mPhone, currentDefinition);
            mPhoneUtilWindow.setListener(new PhoneUtilWindow.OnOperationListener() {
                @Override
                public void onOperationResult(boolean isPhoneClose, String operationItem, String name) {
                    // When the window reports a close, the session ends; a rename result only
                    // updates the in-memory phone name, and only when the name is non-empty.
                    if (isPhoneClose) {
                        Log.d(TAG, "exitPlay: 10");
                        exitPlay();
                    } else if (TextUtils.equals(operationItem, getResources().getString(R.string.select_modify_name_item))) {
                        if (!TextUtils.isEmpty(name)) {
                            LogUtils.iTag(TAG, "更新手机名称为：" + name);
                            mPhone.phoneName = name;
                        }
                    }
                }
                @Override
                public void doOperation(int operationItemType) {
                    HashMap<String, Object> hashMap;
                    HashMap<String, Object> hashMap1;
                    // Branches that return early either dismiss the window themselves or, for the
                    // display-settings screen, leave the dismissal to onActivityResult; every
                    // other branch falls through to the dismiss at the end.
                    if (operationItemType == R.string.select_tab_menu_my) {
                        LogUtils.iTag(TAG, "跳转我的界面。");
                        Intent intent = new Intent(PhoneRunningActivity.this, MineActivity.class);
                        startActivity(intent);
                        if (mPhoneUtilWindow != null) {
                            mPhoneUtilWindow.dismiss();
                        }
                        return;
                    } else if (operationItemType == R.string.util_close_item) {
                        LogUtils.iTag(TAG, "退出云手机");
                        if (mPhoneUtilWindow != null) {
                            mPhoneUtilWindow.dismiss();
                        }
                        Log.d(TAG, "exitPlay: 5");
                        exitPlay();
                        return;
                    } else if (operationItemType == R.string.select_set_definition_item){
                        // The current level goes out under the display key, and the chosen level
                        // comes back under the same key in onActivityResult.
                        Intent intent = new Intent(PhoneRunningActivity.this, BaiduDisplaySettingActivity.class);
                        intent.putExtra("display",currentDefinition);
                        startActivityForResult(intent, CloudPhoneContents.JUMP_SET_RESOLUTION_REQUEST_CODE);
                        return;
                    } else if (operationItemType == R.string.definition_hd){
                        // hd maps to 1, fhd to 2 and sd to 3. The same numbers come back from the
                        // display-settings screen. Before the device is granted only the choice is
                        // kept; playback applies it.
                        currentDefinition = 1;
                        if (mDeviceControl != null) mDeviceControl.switchQuality(currentDefinition);
                    } else if (operationItemType == R.string.definition_fhd){
                        currentDefinition = 2;
                        if (mDeviceControl != null) mDeviceControl.switchQuality(currentDefinition);
                    } else if (operationItemType == R.string.definition_sd){
                        currentDefinition = 3;
                        if (mDeviceControl != null) mDeviceControl.switchQuality(currentDefinition);
                    } else if (operationItemType == R.string.select_shake_it_item) {
                        // Shake and screenshot are sent as batch commands whose cmds map holds
                        // only a type (21 and 25); batchOperation adds the codes array.
                        hashMap = new HashMap<>();
                        hashMap1 = new HashMap<>();
                        hashMap1.put("type", 21);
                        hashMap.put("cmds", hashMap1);
                        batchOperation(hashMap, "操作成功", "操作失败:");
                    } else if (operationItemType == R.string.util_screenshot_item) {
                        hashMap = new HashMap<>();
                        hashMap1 = new HashMap<>();
                        hashMap1.put("type", 25);
                        hashMap.put("cmds", hashMap1);
                        batchOperation(hashMap, "操作成功", "操作失败:");
                    } else if (operationItemType == R.string.util_upload_file_item) {
                        Intent intent = new Intent(PhoneRunningActivity.this, FileUploadActivity.class);
                        intent.putExtra("phone_type", 2);
                        // phone_ids is sent as one bracketed string, so code abc becomes "[abc]",
                        // while the APK screen below receives a String array under phoneIds.
                        intent.putExtra("phone_ids", Arrays.toString(new String[]{mPhone.code}));
                        startActivityForResult(intent, CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
                    } else if (operationItemType == R.string.util_upload_apk_item) {
                        Intent intent = new Intent(PhoneRunningActivity.this, ApkMangerActivity.class);
                        intent.putExtra("phoneType", 2);
                        intent.putExtra("phoneIds", new String[]{mPhone.code});
                        startActivity(intent);
                    } else if (operationItemType == R.string.modify_location) {
                        LogUtils.iTag(TAG, "点击打开地图并选取位置消息");

                        Intent intent = new Intent();
                        intent.setClass(PhoneRunningActivity.this, MapPlaceChooseActivity.class);
                        // TAG_SELECT_LOCATION_REQUEST_CODE returns the chosen location. Result code 9 marks a failed
                        // change and is ignored.
                        startActivityForResult(intent, CloudPhoneContents.TAG_SELECT_LOCATION_REQUEST_CODE);
                    }
                    if (mPhoneUtilWindow != null){
                        mPhoneUtilWindow.dismiss();
                    }
                }

                @Override
                public void onDismissCallback() {
                    mMenuView.showMenuIcon();
                    mNavBar.setVisibility(View.VISIBLE);
                }
            });
        }
        // Shown centred over the nav bar on each menu tap, and the system navigation bar colour is
        // set to white.
        mPhoneUtilWindow.showAtLocation(mNavBar, Gravity.CENTER, 0, 0);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The display-settings result closes the utility window that doOperation left open.
        // Without data the level is kept, and a missing display extra falls back to 3.
        if(requestCode == CloudPhoneContents.JUMP_SET_RESOLUTION_REQUEST_CODE){
            if (mPhoneUtilWindow != null) {
                mPhoneUtilWindow.dismiss();
            }
            if (data != null){
                int def = data.getIntExtra("display",3);
                currentDefinition = def;
                if (mDeviceControl != null) mDeviceControl.switchQuality(def);
            }
        }
        // A cancel result returns early; otherwise a non-null location becomes a type 26 command
        // carrying its longitude and latitude.
        if (requestCode == CloudPhoneContents.TAG_SELECT_LOCATION_REQUEST_CODE) {
            if (resultCode == CloudPhoneContents.TAG_GET_LOCATION_RESULT_CODE_CANCEL) {//修改位置失败
                return;
            }
            if (data != null) {
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                PLocationData location = data.getParcelableExtra("key_get_location");
                /**
                 * 批量修改位置
                 */
                if (location != null) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // batchOperation puts the same single-code array under codes again, replacing
                    // this entry.
                    hashMap.put("codes", new String[]{mPadCode});
                    HashMap<String,Object> hashMap1 = new HashMap<>();
                    hashMap1.put("type", 26);
                    hashMap1.put("longitude",location.getLongitude());
                    hashMap1.put("latitude",location.getLatitude());
                    hashMap.put("cmds",hashMap1);
                    batchOperation(hashMap, "位置修改成功", "位置修改失败:");
                }
            }
        }
        // File uploads run only for result code 103 from the picker screen. The returned Uri is
        // turned into a path only when SDK_INT is above 19; on older versions file stays null and
        // the error tip is shown.
        if (requestCode == CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE && resultCode == 103) {

            if (data == null) {
                LogUtils.iTag(TAG, "data:" + data);
                return;
            }
            Uri result = data.getData();
            LogUtils.iTag(TAG, "onActivityResult 文件管理器返回：" + result.toString());
            File file = null;
            if (Build.VERSION.SDK_INT > 19) {
                String path = FileUtil.getPathForUri(this,result);
                LogUtils.iTag(TAG, "path: " + path);
                if (!TextUtils.isEmpty(path)) {
                    //获取到文件路径
                    file = new File(path);
                }
            }
            if (file != null && file.getName().contains(".")) {
                String fileNameSuffix = file.getName();
                // Takes the text after the last dot, so report.final.pdf gives pdf; names without
                // a dot go to the error branch instead.
                String fileType = fileNameSuffix.substring(fileNameSuffix.lastIndexOf(".") + 1, fileNameSuffix.length());
                //检查大小
                final long size = file.length();
                // The limit is 500 × 1024 × 1024 = 524,288,000 bytes, which fits in an int. A 600
                // MB file is refused, and the tip is closed 2 seconds later by dismissTipRunnable.
                if (size > 500 * 1024 * 1024) {
                    showTipsDialog("文件大小超过500M,请重新选择");
                    mHandler.postDelayed(dismissTipRunnable,2000);
                    return;
                }
                //选中的文件大小
                LogUtils.iTag(TAG, "选中的file大小：" + file.length());
                // showLoadingDialog resets isClickCancel, so a cancel during an earlier upload
                // does not suppress this upload's results.
                showLoadingDialog();
                mLoadingDialog.getTvDialogLoadingContent().setText(R.string.uploading);
                mLoadingDialog.getTvDialogLoadingProgress().setVisibility(View.VISIBLE);
                mLoadingDialog.getTvDialogLoadingProgress().setText("(0%)");
                // Effectively final copy, so the anonymous listener can read the file's name and
                // size later.
                File finalFile = file;
                mUploadMobilePhoneFilePool = uploadFile(file, new FileUtil.OnUploadListener() {
                    @Override
                    public void onCutError(IOException e) {
                        LogUtils.iTag(TAG, "选择真机文件切片失败。");
                        if (!isClickCancel){
                            ToastUtils.showToast(R.string.upload_failed);
                        }
                        if (mLoadingDialog != null){
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onUploadSuccess(String url, UploadResponse response) {
                        // Results that arrive after a user cancel are dropped. On success the
                        // target folder is /DCIM/Camera/ for images and videos and /MyDoc/ for
                        // anything else, and the loading dialog stays up until bindFile's requests
                        // finish.
                        if (!isClickCancel){
                            String filePath = "/MyDoc/";
                            if (FileUtil.isImage(finalFile.getName()) || FileUtil.isVideo(finalFile.getName())) {
                                filePath = "/DCIM/Camera/";
                            }
                            bindFile(finalFile, url, response, filePath);
                        }
                    }

                    @Override
                    public void onUploadFail() {
                        LogUtils.iTag(TAG, "选择真机文件上传失败。");
                        if (!isClickCancel){
                            showTipsDialog(getResources().getString(R.string.upload_failed));
                            mHandler.postDelayed(dismissTipRunnable,2000);
                        }
                        if (mLoadingDialog != null){
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onUploadProgress(double sum) {
                        // Progress is shown as a whole percentage; 42.7 is cut to (42%).
                        if (mLoadingDialog != null) {
                            mLoadingDialog.getTvDialogLoadingProgress().setText(String.format(Locale.getDefault(), "(%d%%)", (int) sum));
                        }
                    }
                });

            } else {
                LogUtils.eTag(TAG, "select file error");
                showTipsDialog("获取文件出错，未读取到文件路径");
            }
        }
    }

    private void showLoadingDialog() {
        // Keeps a dialog that is already showing and otherwise creates a new one with this
        // activity as its dismiss listener; in both cases the cancel flag is cleared.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setOnDialogDismissListener(this);
            mLoadingDialog.show();
        }
        isClickCancel = false;
    }

    /**
     * 批量操作
     */
    private void batchOperation(HashMap<String,Object> hashMap, String successMsg, String failMsg) {
        // When the saved token is valid, sets codes to this device only and posts hashMap; a
        // missing or invalid token posts TOKEN_UN_VALID on EventBus instead, and nothing is sent.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            hashMap.put("codes", new String[]{
                    mPadCode
            });
            Call<ResponseBody> call = ApiClient.getClient().create(PhoneService.class)
                    .batchOperationBaidu(token.getJWT(), hashMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only HTTP-successful replies are read. JSON code 200 shows successMsg, and
                    // any other code is appended to failMsg, so 500 shows 操作失败:500. A failed HTTP
                    // status or an unreadable body shows nothing.
                    if (response.isSuccessful()) {
                        String result = null;
                        try {
                            result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                ToastUtils.showToast(successMsg);
                            } else {
                                ToastUtils.showToast(failMsg + code);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtils.showToast("服务异常");
                }
            });
        } else {
            //token过期
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null,CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    @Override
    public void onClickMenu(View view) {
        showUtilWindow();
    }

    /**
     * Uploads by path through FileUtil and returns the pool that onDialogDismiss clears on cancel.
     */
    public DefaultDisposablePoolImpl uploadFile(File file, FileUtil.OnUploadListener onUploadListener) {
        return FileUtil.uploadFile(this, file.getPath(),onUploadListener);
    }

    @Override
    public void onDialogDismiss() {
        LogUtils.iTag(TAG, "点击弹框取消按钮。 ");
        // Clears the running upload if there is one and sets the flag that makes later upload
        // callbacks skip their messages and the bind step.
        if (mUploadMobilePhoneFilePool != null){
            mUploadMobilePhoneFilePool.clearPool();
        }
        isClickCancel = true;
    }
    /**
     * Two chained requests. First, filesBindUser records the uploaded file for the stored user id.
     * Then, on JSON code 200, sendActionToCloudPhoneBaidu sends a type 11 action with the returned
     * file id, this device and the target folder. Each outcome, success or failure, closes the
     * loading dialog and clears the field.
     */
    private void bindFile(File file, String url, UploadResponse uploadResponse, String path) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            // A missing user_id preference falls back to 0.
            int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
            HashMap<String, Object> params = new HashMap<>();
            params.put("fileserver_url", url);
            params.put("file_name", file.getName());
            params.put("file_type", 3);
            params.put("user_id", userId);
            params.put("file_size", file.length());
            params.put("md5", uploadResponse.getFileMd5());
            params.put("distribute_path", path);
            Call<ResponseBody> call = ApiClient.getClient().create(PhoneService.class)
                    .filesBindUser(token.getJWT(), params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The body is read without an HTTP status check; a null body or bad JSON
                        // falls into the catch and shows the upload-failed toast.
                        byte[] bytes = response.body().bytes();
                        String resultStr = new String(bytes);
                        JSONObject jsonObject = new JSONObject(resultStr);
                        int res = jsonObject.optInt("code");
                        if (res == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int fileId = data.getInt("id");
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("type", 11);
                            params.put("file_ids", new int[]{fileId});
                            params.put("codes", new String[]{mPadCode});
                            params.put("path", path);

                            ApiClient.getClient().create(PhoneService.class)
                                    .sendActionToCloudPhoneBaidu(token.getJWT(),params)
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                            if (response.isSuccessful()) {
                                                try {
                                                    byte[] bytes;
                                                    bytes = response.body().bytes();
                                                    String result = new String(bytes);
                                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + result);
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    int responseCode = jsonObject.optInt("code");
                                                    if (responseCode == 200) {
                                                        ToastUtils.showToast("上传成功");
                                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                                    } else {
                                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + responseCode);
                                                        ToastUtils.showToast("上传失败:" + responseCode);
                                                    }
                                                } catch (Exception e) {
                                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                                }
                                            }

                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            ToastUtils.showToast("网络异常");
                                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }
                                    });
                            // Returning here keeps the dialog open while the distribution request
                            // is pending; that request's own callbacks close it.
                            return;
                        } else {
                            ToastUtils.showToast("用户信息绑定失败:" + res);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.showToast(R.string.upload_failed);
                    }
                    // Reached after a non-200 bind code or an exception, so the dialog is closed
                    // here.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtils.showToast("服务异常");
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                }
            });
        } else {
            //token过期
            LogUtils.eTag(TAG, "token 无效。");
            // The same token handling as batchOperation: no request is made, and the invalid-token
            // event is posted instead.
            EventBus.getDefault().post(new EventMessageInfo<>(null,CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }
}
