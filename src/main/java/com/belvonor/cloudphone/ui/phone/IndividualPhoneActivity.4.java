package com.belvonor.cloudphone.ui.phone;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.WindowManager;
import androidx.lifecycle.ViewModelProvider;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.channel.combination.CombinationChannelLifecycleObserver;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.widget.CameraCustomMenu;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

/**
 * Screen that connects to one cloud phone over a control channel and a combination channel, and
 * relays keyboard, camera and screenshot state.
 */
public class IndividualPhoneActivity extends BaseActivity implements
        SocketLifecycleListener, VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener,
        LoadingDialog.OnDialogDismissListener {

    static final String TAG;
    private PhoneParams phoneParams;

    private PhoneViewModel phoneViewModel;

    private CombinationChannelLifecycleObserver lifecycleObserver;

    private SocketLifecycleObserver mSocketLifecycleObserver;

    /**
     * Read and written from handler callbacks as well as LiveData observers.
     */
    private volatile boolean isNeedReConnect = false;

    private Handler mHandler = new MyHandler(this);

    private CameraCustomMenu mCameraCustomMenu;

    private KeyBoardEdittext mKeyBoardEt;

    private TipsErrorDialog mTipsErrorDialog;

    /**
     * Set while a keyboard height report is still owed to the phone.
     */
    private boolean waitSendHeight;

    private int surfaceHolderHeight;

    private int KEY_BOARD_STATUS_SHOW_REPLACE = 1;

    private int KEY_BOARD_STATUS_HIDE = -1;

    /**
     * Holds KEY_BOARD_STATUS_SHOW_REPLACE or KEY_BOARD_STATUS_HIDE.
     */
    private int mKeyBoardStatus = KEY_BOARD_STATUS_HIDE;

    private int mKeyBoardType = -1;

    /**
     * -1 means no status-query retry is in progress.
     */
    private int mSendReconnectRequestNum = -1;

    private boolean isScreenshot = false;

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
                // The control channel is opened 5000 ms after phone data arrives.
                mHandler.postDelayed(() -> {
                    LogUtils.iTag(TAG, "等待5S后建立控制通道连接。");
                    initSocket();
                }, 5000);
            }

            @Override
            public void onFail(int code) {
                // Code 13 shows a dialog that cannot be cancelled, with advice that depends on the
                // user type.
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
                    mHandler.postDelayed(() -> {
                        boolean networkConnected = NetWorkMonitorManager.getInstance().isNetworkConnected(IndividualPhoneActivity.this);
                        LogUtils.iTag(TAG, "重新获取云手机列表，networkConnected == " + networkConnected +
                                ", phoneParams == " + phoneParams);
                        LogUtils.iTag(TAG, PhoneApp.isIndividualUser() ? "个人用户" : "企业用户");
                        // A refresh happens only for enterprise users on a connected network with
                        // no phone data yet; otherwise this retry does nothing.
                        if (phoneViewModel != null && phoneParams == null && networkConnected && !PhoneApp.isIndividualUser()) {
                            phoneViewModel.refreshPhoneList();
                        }
                    }, 5000);
                }
            }
        });


        phoneViewModel.getRtmpCameraState().observe(this, state -> {
            // Error code -1 carries only flashlight state. Any other code is reported to the
            // phone, and a nonzero one also closes the camera on the UI thread.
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
                // Only status -1 leads to a reconnect. Any other status shows its reason and
                // closes the screen. Codes without a case keep phone_status_init.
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
                // For 403 or 404, enterprise users are sent to login with code 12, while
                // individual users only leave this screen.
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
                        // The counter starts at -1, so requests go out at -1, 0, 1 and 2 (four in
                        // all) before it gives up and resets to -1. A 200 result also resets it.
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

        phoneViewModel.getUserPermissionData().observe(this, userPermissionModel -> {
            // Without a permission model, screenshots are blocked.
            if (userPermissionModel != null){
                isScreenshot = userPermissionModel.isScreenshot();
            }else {
                isScreenshot = false;
            }
            setScreenshot();
        });
    }



    private void sendOpenKeyBoardHeightOrClose(int visibleHeight, int z, int min, int max, int abs) {
        // Treats the keyboard as open when z reaches a third of the visible height or exceeds min
        // + max. The surfaceHolderHeight > 0 check guards the division below.
        if (surfaceHolderHeight > 0 && (z >= visibleHeight / 3 || z > min + max)) {//键盘弹起
            // The height is sent as ten-thousandths of the surface height. For example, abs 600 on
            // a 2000 px surface sends 3000.
            int openKeyHeight = (abs * 10000) / surfaceHolderHeight;
            if (mSocketLifecycleObserver != null) {
                mSocketLifecycleObserver.sendKeyBoardHeight(openKeyHeight);
                // Cleared only after the height was actually sent, so a later hide stays
                // suppressed until an observer exists.
                waitSendHeight = false;
            }
        } else if (visibleHeight / 3 - z <= 0 && z > min + max) {
            LogUtils.dTag(TAG, "onGlobalLayout: else null");
        } else {//键盘隐藏
            // A replaced keyboard is handed back to the system keyboard instead of reporting a
            // close, and the status returns to hidden.
            if (mKeyBoardStatus == KEY_BOARD_STATUS_SHOW_REPLACE) {
                ScreenUtil.openSystemKeyBoard(this, mKeyBoardEt, mKeyBoardType);
                mKeyBoardStatus = KEY_BOARD_STATUS_HIDE;
            } else {
                // While a height report is still pending, no close message is sent.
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
     * Adds or clears FLAG_SECURE only when the window is not already in the wanted state.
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


    private void checkPhoneReconnect(PhoneParams phoneParams) {
        LogUtils.iTag(TAG, "checkPhoneReconnect: isNeedReConnect = " + isNeedReConnect);
        if (!isNeedReConnect) {
            return;
        }
        // The same phone is detected by equal toString output. Then only the control channel is
        // reconnected; otherwise both channels are rebuilt.
        if (this.phoneParams != null && TextUtils.equals(phoneParams.toString(), this.phoneParams.toString())) {
            isNeedReConnect = true;
            LogUtils.iTag(TAG, "checkPhoneReconnect: 云手机没有变更, 开始重连控制通道。");
            reconnectControlAndShowDialog(false, false);
        } else {
            LogUtils.iTag(TAG, "checkPhoneReconnect: 云手机变更，重新建立链接。");
            initSocket();
        }
    }

    private void initSocket() {
        if (phoneParams != null) {
            // The phone id is stored before any connection attempt.
            PreferenceUtil.put(PhoneApp.getAppContext(), "current_phone_id", phoneParams.id);
        }
        // When both observers already exist they are reused: the addresses are replaced and the
        // control channel reopened, with no second lifecycle registration.
        if (mSocketLifecycleObserver != null && lifecycleObserver != null) {
            // Ampere hosts reach the control channel through extranet_ip. The combination channel
            // always uses ip.
            if ("Ampere".equals(phoneParams.host_type)) {
                mSocketLifecycleObserver.setControlIPAndPort(phoneParams.extranet_ip, phoneParams.cport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            } else {
                mSocketLifecycleObserver.setControlIPAndPort(phoneParams.ip, phoneParams.cport, phoneParams.gatewayAddress, phoneParams.gatewayPort);

            }
            lifecycleObserver.setCombinationChannel(phoneParams.ip, phoneParams.dport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            Log.d(TAG, "initSocket: 已经设置了生命周期监听，直接重新创建控制通道链接对象");
            mSocketLifecycleObserver.controlOpen();
        } else {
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
            mSocketLifecycleObserver.setSocketLifecycleListener(this);
            mSocketLifecycleObserver.setVibratorListener(this);
            // Registering with the activity lifecycle lets each observer react to the activity's
            // lifecycle events.
            getLifecycle().addObserver(mSocketLifecycleObserver);

            lifecycleObserver = new CombinationChannelLifecycleObserver(getApplication(),
                    phoneParams.ip, phoneParams.dport, phoneParams.gatewayAddress, phoneParams.gatewayPort);
            lifecycleObserver.setChannelStatusListener(this);
            getLifecycle().addObserver(lifecycleObserver);
        }

    }

}
