package com.belvonor.cloudphone.ui.phone;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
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
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.baidu.map.MapPlaceChooseActivity;
import com.belvonor.cloudphone.barcode.ScanCodeActivity;
import com.belvonor.cloudphone.location.LocationDetailActivity;
import com.belvonor.cloudphone.location.PLocationData;
import com.belvonor.cloudphone.location.PoiSearchActivity;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.widget.CameraCustomMenu;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.utils.BadgeUtils;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * 个人云手机Activity
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener,
        VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener,
        LoadingDialog.OnDialogDismissListener {

    static final String TAG;

    private boolean isPaused;

    //视频的宽高
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;
    //默认是上传页
    private boolean isUploadPage = true;
    //是否进入后台
    private boolean isRealBackground = true;

    private FrameLayout mActivityFrameLayout;

    //键盘
    private KeyBoardEdittext mKeyBoardEt;

    //长连接观察者
    private SocketLifecycleObserver mSocketLifecycleObserver;

    //自定义相机菜单
    private CameraCustomMenu mCameraCustomMenu;

    private PhoneParams phoneParams;
    private PhoneViewModel phoneViewModel;
    private boolean waitSendHeight;

    private Handler mHandler = new MyHandler(this);

    private int KEY_BOARD_STATUS_SHOW_REPLACE = 1;
    private int mKeyBoardStatus = -1;
    private int mKeyBoardType = -1;
    private OpenCameraPreview mOpenCameraPreview;

    //是否是第一次去设置权限
    private boolean isFirstSetting = true;


    /**
     * 打开RTMP摄像头推流
     */
    private void openRtmpCamera(boolean isReInit) {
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
            layoutParams.setMargins(0, 500, 0, 0);
            mActivityFrameLayout.addView(mCameraCustomMenu, layoutParams);
            phoneViewModel.initRtpm(mActivityFrameLayout, mOpenCameraPreview, isReInit);
        });
    }

    private Runnable closeCameraRunnable = () -> closeRtmpCamera(true);

    /**
     * 关闭相机
     */
    @Override
    public void onCloseCamera() {
        LogUtils.iTag(TAG, "处理关闭相机指令。");
        //延时2s后关闭相机
        mHandler.postDelayed(closeCameraRunnable, 2000);
    }

    /**
     * 显示键盘指令
     */
    @Override
    public void onShowKeyBoard(OpenKeyBoard openKeyBoard) {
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

            waitSendHeight = true;
            if (mKeyBoardType != -1) {
                mKeyBoardStatus = KEY_BOARD_STATUS_SHOW_REPLACE;
                ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt);
            } else {
                ScreenUtil.openSystemKeyBoard(this, mKeyBoardEt, openKeyBoard.type);
            }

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
        LogUtils.dTag(TAG, "收到扫码请求");
        LogUtils.dTag(TAG, "message=" + message.getLoadString());
        //判断是否有相机
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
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
                    intentIntegrator.setRequestCode(4);
                    intentIntegrator.setBarcodeImageEnabled(false);
                } else {
                    intentIntegrator.setRequestCode(5);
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
        LogUtils.iTag(TAG, "收到请求定位报文");
        if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_LOCATION)) {
            startOnceLocation();
        } else {
            PermissionUtils.request(this, PermissionUtils.PERMISSIONS_LOCATION, new PermissionUtils.Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    if (0 == integer) {
                        startOnceLocation();
                    } else {
                        Toast.makeText(IndividualPhoneActivity.this, "授予定位和读取手机状态权限才可以使用定位功能", Toast.LENGTH_SHORT).show();

                        if (isFirstSetting) {
                            isFirstSetting = false;
                            getAppDetailSettingIntent();
                        }
                        LogUtils.iTag(TAG, "未授予权限，发送定位失败报文");
                        mSocketLifecycleObserver.sendLocationResult(false, 2, 0.0, 0.0, (float) 0.0, 0.0, (float) 0.0, "未授予权限", "GCJ-02");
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
                    if (0 == integer) {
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
        LogUtils.iTag(TAG, "收到请求打开地图并标注热点消息");
        isRealBackground = false;
        Intent intent = new Intent();
        intent.setClass(this, LocationDetailActivity.class);
        if (null != openMapMsg) {
            double latitude = openMapMsg.getLatitude();
            double longitude = openMapMsg.getLongitude();
            intent.putExtra("key_get_location", new PLocationData(latitude, longitude, openMapMsg.getDescription()));
        }
        startActivityForResult(intent, 7);
    }

    /**
     * 处理打开地图并选择位置消息
     */
    @Override
    public void onOpenMapSelect(OpenMapMsg openMapMsg) {
        LogUtils.iTag(TAG, "请求打开地图并选取位置消息");
        isRealBackground = false;
        Intent intent = new Intent();
        intent.setClass(this, MapPlaceChooseActivity.class);
        startActivityForResult(intent, 6);
    }

    /**
     * 处理返回首页通知
     */
    @Override
    public void onBackHome() {
        LogUtils.iTag(TAG, "收到返回报文");
        if (PhoneApp.isIndividualUser()) {
            finish();
        }else{
            jumpPhone();
        }
    }

    @Override
    public void onOpenPoiSearch() {
        LogUtils.iTag(TAG, "收到打开poi搜索页面报文");
        Intent intent = new Intent();
        intent.setClass(this, PoiSearchActivity.class);
        startActivityForResult(intent, 8);
    }

    /**
     * 处理移动手机文件管理通知
     */
    @Override
    public void onMobilePhoneFileManager() {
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
                    if (0 == integer) {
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
        int msgNum = showUnreadMessageObj.getUnreadMsgNum();
        String packageName = showUnreadMessageObj.getPackageName();
        BadgeUtils.setBadgeCount(this, msgNum, packageName);
    }

    @Override
    public void onShowStateBarUnreadMsgNum(final StateBarUnreadMsgNumObj showUnreadMessageObj) {
        LogUtils.iTag(TAG, "onNotificationMessage: 接受控制通道推送通知。");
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

    boolean isRemotePortrait = true;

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

    private void startSms(String tel, String sms) {
        Uri uri = Uri.parse("smsto:" + tel);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", sms);
        startActivity(it);
    }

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
        String etag = null;
        if (null != message && !TextUtils.isEmpty(message.MD5)) {
            etag = message.MD5;
        }
        String finalEtag = etag;
        runOnUiThread(() -> {
            if (PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_PHONE_CONTACTS)) {
                phoneViewModel.uploadContacts(true, true, finalEtag, (path, data) -> {
                    if (null != mSocketLifecycleObserver && null != path) {
                        LogUtils.iTag(TAG, "联系人下载路径:" + path);
                        mSocketLifecycleObserver.sendPhoneContacts(path, data);
                    }
                });
            } else {
                phoneViewModel.uploadContacts(false, true, "", (path, data) -> {
                    if (null != mSocketLifecycleObserver) {
                        LogUtils.iTag(TAG, "没有联系人权限。");
                        mSocketLifecycleObserver.sendPhoneContacts(path, data);
                    }
                });
            }
        });
    }

}
