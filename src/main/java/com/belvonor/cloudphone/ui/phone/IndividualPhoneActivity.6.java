package com.belvonor.cloudphone.ui.phone;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.channel.combination.CombinationChannelLifecycleObserver;
import com.belvonor.cg.android.core.message.pojo.App;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.Action;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.belvonor.cloudphone.service.LocationService;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.belvonor.cloudphone.ui.widget.FloatingDraftButton;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.ui.widget.NetWorkConnectView;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ScreenShotManager;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndividualPhoneActivity extends BaseActivity
        implements SocketLifecycleListener, VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener, LoadingDialog.OnDialogDismissListener {
    static final String TAG;
    private static PhoneApp phoneAppApplication;
    private PhoneViewModel phoneViewModel;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    private CombinationChannelLifecycleObserver lifecycleObserver;
    private NetWorkState mNetWorkState = NetWorkState.NONE;

    private PhoneParams phoneParams;

    private Vibrator vibrator;


    private TipsErrorDialog mTipsErrorDialog;



    private FloatingDraftButton localFloatButton;
    private boolean isNeedInitLocalFloatButton = true;

    private Bitmap bitmap;


    /**
     * volatile because it is read inside posted runnables and callbacks and written from several
     * places.
     */
    private volatile boolean isNeedReConnect = false;

    private boolean isRealBackground = true; //是否执行切后台操作
    private Observer timeOutObserver;

    //切到后台后倒计时是否结束，是否被踢下线
    private boolean isKickOffLine = false;


    private Runnable mDelayRunnable;
    private Handler mHandler = new MyHandler(this);
    private boolean isDelayRunning;

    //键盘悬浮窗
    private IndividualPhoneUtilWindow mPhoneUtilWindow;
    /**
     * -1 means no virtual keyboard is open.
     */
    private int mKeyBoardType = -1;

    private boolean isPaused;//是否已经调用过onPause()
    private boolean isReconnect = false;
    private boolean isRestartActivity = false;



    private LinearLayout mAddView;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private KeyBoardEdittext mKeyBoardEt;
    private NetWorkConnectView netWorkConnectView;
    private OrientationEventListener mOrientationEventListener;
    private ScreenShotManager screenShotManager;

    //-1 表示没有正在向web端发送的重连请求
    private int mSendReconnectRequestNum = -1;
    private Runnable dismissTipRunnable;
    private LocationService locationService;

    ContentResolver contactsResolver = null;//要获取通讯录权限的contentprovider
    ContactsObserver contactsObserver = null;//要观察contentprovider的contentObserver

    private boolean isControllerConnect = false;

    /**
     * Apps from push messages that arrive before the control channel connects.
     */
    private List<App> pushMessageList = new ArrayList<>();

    /**
     * Package names from badge taps that arrive before the control channel connects.
     */
    private List<String> badgeMessageList = new ArrayList<>();

    /**
     * A push token that arrived before the control channel connected.
     */
    private String pushToken = "";

    /**
     * Any change to contacts triggers a full upload. The result is sent to the cloud phone only
     * when a path comes back and the socket observer exists. It is unregistered in onDestroy.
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
                phoneViewModel.uploadContacts(true, false, "", (path, data) -> {
                    if (mSocketLifecycleObserver != null && path != null) {
                        LogUtils.iTag(TAG, "联系人下载路径:" + path);
                        mSocketLifecycleObserver.sendPhoneContacts(path, data);
                    }
                });
            }
        }
    }

    private void reconnectControlAndShowDialog(boolean isNeedRequestPhoneInfo, boolean isSendReconnectRequest) {
        //判断到期时间是否已到
        if (!TextUtils.isEmpty(phoneParams.trialEndDate)) {
            Calendar calendar = Calendar.getInstance();
            long currTime = System.currentTimeMillis();
            try {
                // The end date is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
                // zone. If it can't be parsed, the error is only printed and the reconnect goes
                // ahead as if the phone had not expired.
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

            // This is checked on the UI thread, after any delay. It lets onDestroy or
            // failedToLogin, which clear isNeedReConnect, stop a reconnect that was already
            // posted.
            if (isKickOffLine || !isNeedReConnect) {
                LogUtils.eTag(TAG, "被踢下线，或者不需要重连。");
                return;
            }

            //断开音视频连接
            closeRtmpCamera(true);

            boolean isConnected = NetWorkMonitorManager.getInstance().isNetworkConnected(IndividualPhoneActivity.this);
            LogUtils.iTag(TAG, "reconnectControlAndShowDialog: 当前网络是否链接，networkConnected = " + isConnected);

            //中断控制通道
            if (mNetWorkState.equals(NetWorkState.NONE) && !isConnected) {
                LogUtils.iTag(TAG, "reconnectControlAndShowDialog: 没有网络链接，停止重连控制通道，刷新界面。");
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.stopReConnect();
                }

                // Clearing isReconnect means that once the network returns, the next call starts
                // again with a fresh status request instead of a plain channel reconnect.
                isReconnect = false;

                LogUtils.iTag(TAG, getResources().getString(R.string.net_work_unconnect));
                netWorkConnectView.releaseTimeOut();

                //显示网络断开
                netWorkConnectView.setNetWorkText(getResources().getString(R.string.net_work_connect_time_out));

            } else {
                //显示连接中，重连控制通道
                netWorkConnectView.setConnectTimeout();

                // Only the first call in a reconnect cycle sends a request. Later calls just
                // restart the control channel, and only while no web request is pending.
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

    private void requestPhoneStatus(boolean isSendReconnectRequest) {
        if (phoneViewModel != null) {
            // 0 marks a reconnect request to the web side as in flight. While it stays at 0,
            // reconnectControlAndShowDialog will not start the control channel itself.
            mSendReconnectRequestNum = 0;//标记正在向web端发送重连请求
            //这里是延时发送。
            if (isSendReconnectRequest && mHandler != null) {
                LogUtils.iTag(TAG, "延时向WEB端发送重连请求。");
                mHandler.postDelayed(() -> {

                    LogUtils.iTag(TAG, "等待5秒后，发送重连请求，获取云手机状态。isNeedReConnect " + isNeedReConnect);
                    // This is checked again after the 5000 ms delay, because the screen may have
                    // been destroyed or the reconnect cancelled in the meantime.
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


    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the clipboard can only be read while the app has focus. The read
            // is posted to the decor view so it runs after the window is set up.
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
        if (!PhoneApp.isIndividualUser()) {
            //个人用户不需要刷新token
            ((PhoneApp) getApplication()).startRefreshToken();
        }
        //开启监听
        mAddView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        super.onResume();

        initPing();
    }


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

        // This must match the add in onResume. Without it, every resume would stack another layout
        // listener.
        mAddView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);

        //退出页面时要关闭虚拟键盘
        if (mKeyBoardType != -1) {
            runOnUiThread(() -> ScreenUtil.hideSystemKeyBoard(IndividualPhoneActivity.this, mKeyBoardEt));
            // When a keyboard type is set, the cloud side is also told to close its keyboard, so
            // both ends agree it is hidden.
            mSocketLifecycleObserver.sendClientCloseKeyBoard();
        }

        //关闭悬浮窗
        if (mPhoneUtilWindow != null && mPhoneUtilWindow.isShowing()) {
            mPhoneUtilWindow.dismiss();
            // Set to null so that a new window is built the next time it is needed.
            mPhoneUtilWindow = null;
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtils.iTag(TAG, "onStop: ");
        super.onStop();
        EventBus.getDefault().unregister(this);

        if (vibrator != null) {
            vibrator.cancel();
        }


        // The background flag and message are skipped when isRealBackground is false. The message
        // is sent only while the control channel is connected.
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

        // Pending callbacks are removed before mHandler is set to null. After that, the null check
        // in requestPhoneStatus stops any new delayed request from being posted.
        mHandler.removeCallbacksAndMessages(null);

        if (contactsObserver != null) {
            contactsResolver.unregisterContentObserver(contactsObserver);
            contactsObserver = null;
        }

        if (dismissTipRunnable != null) {
            mHandler.removeCallbacks(dismissTipRunnable);
        }

        mHandler = null;

        // Cleared before the listeners are detached, so any reconnect callback that still runs
        // returns early.
        isNeedReConnect = false;
        dismissTipDialog();

        phoneAppApplication.removeObserver(timeOutObserver);


        //移除通道状态监听
        if (mSocketLifecycleObserver != null) {
            // Listeners are detached before the lifecycle observers are removed, so no channel
            // callback reaches a destroyed activity.
            mSocketLifecycleObserver.setSocketLifecycleListener(null);
        }


        if (lifecycleObserver != null) {
            lifecycleObserver.setChannelStatusListener(null);
        }

        getLifecycle().removeObserver(mSocketLifecycleObserver);

        getLifecycle().removeObserver(lifecycleObserver);

        NetWorkMonitorManager.getInstance().unregister(this);

        //退出时将后台数据置为空
        phoneAppApplication.setPhoneBackground(false);
        phoneAppApplication.setBackgroundTimeOut(false);

        if (locationService != null) {
            unbindService(connection);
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
        runOnUiThread(() -> {
            LogUtils.iTag(TAG, "netWorkListener: 当前网络状态，netWorkState == " + netWorkState);

            LogUtils.iTag(TAG, "netWorkListener: phoneParams is null " + (phoneParams == null));
            if (phoneParams == null && phoneViewModel != null) {
                phoneViewModel.refreshPhoneList();
            }

            // The state is stored before the check, so that reconnectControlAndShowDialog reads
            // the new value.
            mNetWorkState = netWorkState;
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void getEventMessage(EventMessageInfo eventMessageInfo) {
        super.getEventMessage(eventMessageInfo);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getStickyEventMessage(EventMessageInfo eventMessageInfo) {
        super.getEventMessage(eventMessageInfo);
        int type = eventMessageInfo.getType();
        switch (type) {
            case 504:
                // Each handled sticky event is removed. Otherwise EventBus would deliver it again
                // the next time this activity registers, for example after onStop and a later
                // start.
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);
                finish();
                break;
            case 111:
                LogUtils.iTag(TAG, "推送 token：" + eventMessageInfo.getMessage());
                // This local shadows the field. The field is written through this only when the
                // token can't be sent yet, so it is kept until the control channel connects.
                String pushToken = (String) eventMessageInfo.getMessage();

                if (mSocketLifecycleObserver != null && isControllerConnect) {
                    LogUtils.iTag(TAG, "getStickyEventMessage：发送新的推送token到云手机");
                    mSocketLifecycleObserver.sendNewPushToken(pushToken);
                } else {
                    this.pushToken = (String) eventMessageInfo.getMessage();
                }

                // The token is saved and uploaded whether or not it reached the cloud phone, but
                // only when a view model exists.
                if (phoneViewModel != null) {
                    PreferenceUtil.put(PhoneApp.getAppContext(), "push_token", pushToken);
                    phoneViewModel.uploadPushToken(pushToken);
                }
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);
                break;
            case 112:
                LogUtils.iTag(TAG, "收到推送消息打开云手机中的应用" + eventMessageInfo.getMessage());
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);

                App app = (App) eventMessageInfo.getMessage();
                if (isControllerConnect) {
                    mSocketLifecycleObserver.startAppByUri(app);
                } else {
                    // Apps opened from a push while the control channel is down are queued here,
                    // not dropped.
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
                    // Package names for badge taps are queued the same way until the channel
                    // connects.
                    badgeMessageList.add(packageName);
                }
                EventBus.getDefault().removeStickyEvent(eventMessageInfo);
                break;

        }
    }


    /**
     * 显示本地蓝色悬浮球
     */
    private void showLocalFloatButton() {
        LogUtils.iTag(TAG, "显示本地悬浮球。isNeedInitLocalFloatButton  == " + isNeedInitLocalFloatButton);

        // When the flag is off, the button is hidden and no bitmap is decoded.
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

        isDelayRunning = false;
    }

    private void dismissLocalFloatButton() {
        localFloatButton.setVisibility(View.GONE);
    }

    /**
     * 发生异常退到登录
     */
    private void failedToLogin(int type) {
        LogUtils.eTag(TAG, "发生异常退到登录: " + type);
        // UI cleanup is posted to the main thread. isNeedReConnect is cleared right away, so
        // reconnect paths already queued return early.
        runOnUiThread(() -> {
            dismissLocalFloatButton();

            closeRtmpCamera(true);
        });
        isNeedReConnect = false;

        // The event for returning to login is posted only for non-individual users.
        if (!PhoneApp.isIndividualUser()) {
            EventBus.getDefault().post(new EventMessageInfo<>(type, 500));
        }
        finish();
    }


    private void closeSelf() {
        LogUtils.iTag(TAG, "关闭云手机。");
        if (FloatWindowManager.getInstance().isButtonShowing()) {
            FloatWindowManager.getInstance().dismissFloatButton(getApplicationContext());
        }
        // This asks the view model to disconnect. The activity itself is not finished here.
        phoneViewModel.sendConnectAction(Action.DISCONNECT, true);
    }

    /**
     * Opens the launcher home screen. This activity is left running instead of being finished.
     */
    private void jumpPhone() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }
}
