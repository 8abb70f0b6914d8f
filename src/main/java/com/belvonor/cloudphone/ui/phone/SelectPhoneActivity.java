/*
 * Hosts the main screen, where a radio group swaps a phone list fragment and a settings fragment
 * inside one container, hiding rather than removing them so each keeps its state. While started,
 * the activity is registered on EventBus and takes a sticky push-token event, stores the token and
 * reports it to the server with the saved login token. It also gathers device build, screen and
 * telephony details into a ModelInfo and posts them as JSON once READ_PHONE_STATE is granted.
 * Clipboard listening is registered in initData and removed in onDestroy.
 */
package com.belvonor.cloudphone.ui.phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.MachineInfo;
import com.belvonor.cloudphone.data.ModelInfo;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.UploadModelReq;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.recommend.RecommendFragment;
import com.belvonor.cloudphone.ui.setting.MainFragment;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.UpdateUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPhoneActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private PhoneListFragment mPhoneFragment;
    private RecommendFragment recommendFragment;
    private MainFragment mMainFragment;
    private TelephonyManager telephonyManager;
    /**
     * Stays null until a build succeeds; because it is a field, a later call whose build throws
     * still sends the result of an earlier successful build.
     */
    private ModelInfo info = null;
    /**
     * Created in initData, so uploadPhoneModel must not run before initData; the same builder is
     * reused on every upload, overwriting its fields each time.
     */
    private ModelInfo.ModelInfoBuild modelInfoBuild = null;
    private static final String TAG = "SelectPhoneActivity";
    /**
     * Matched in onRequestPermissionsResult; only this code leads to uploadPhoneModel.
     */
    private static final int REQUEST_PHONE_STATE = 2;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_select_phone;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        FrameLayout select_phone_container_fl = findViewById(R.id.select_phone_container_fl);
        RadioGroup radioGroup = findViewById(R.id.radio_group);
        // The listener is set before rd_home is checked, so the setChecked call fires
        // onCheckedChanged and adds the phone list on first show; with these steps swapped the
        // container would start empty.
        radioGroup.setOnCheckedChangeListener(this);
        RadioButton rd_home = findViewById(R.id.rd_home);
        rd_home.setChecked(true);

        //检测版本更新
        UpdateUtils.checkUpdate(this, new UpdateUtils.OnRequestListener() {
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

        modelInfoBuild = new ModelInfo.ModelInfoBuild();
        // Read only by uploadPhoneModel, which relies on it being set here first.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        //注册剪贴板事件
        ClipboardUtils.registerClipEvents(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // From Android 10 the clipboard can be read only by the app that has focus, so the read is
        // posted to the decor view's queue to run after resume completes rather than inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ClipboardUtils.getPrimaryClip(getApplication());
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: " + hashCode());
        ((PhoneApp) getApplication()).startRefreshToken();
        // Registered here and unregistered in onStop so the pair stays balanced, since EventBus
        // throws if one subscriber registers twice. On registration any sticky event already
        // posted is delivered at once to the sticky subscriber below.
        EventBus.getDefault().register(this);
    }

    //------------------ Event接收事件 ---------------start------------------------
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getStickyEventMessage(EventMessageInfo<String> messageInfo) {
        super.getEventMessage(messageInfo);
        // Only events of type 111 are handled here; other types reach just the base handler.
        if (messageInfo.getType() == 111) {//接收EventBus通知消息
            LogUtils.iTag(TAG, "收到推送 token");
            String refTokenStr = messageInfo.getMessage();
            // Removing the sticky event stops it from being delivered again at the next onStart
            // registration, which would otherwise store and upload the same token on every return
            // to this screen.
            EventBus.getDefault().removeStickyEvent(messageInfo);
            //保存 推送 token
            PreferenceUtil.put(PhoneApp.getAppContext(), "push_token", refTokenStr);
            //向web端上报token
            uploadPushToken(refTokenStr);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    //------------------ Event接收事件 ---------------end------------------------

    @Override
    public void onBackPressed() {
        // Back launches the home screen instead of finishing, so this activity stays in its task
        // and reappears as it was.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launcherIntent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment added so far is hidden first, so after commit only the one chosen below
        // is visible.
        hideAllFragment(transaction);
        switch (checkedId) {
            case R.id.rd_home:
                // Each fragment is created and added once, on its first selection; later
                // selections only show it, keeping its views and state.
                if (mPhoneFragment == null) {
                    mPhoneFragment = new PhoneListFragment();
                    transaction.add(R.id.select_phone_container_fl, mPhoneFragment);
                } else {
                    transaction.show(mPhoneFragment);
                }
                break;
            case R.id.rd_mind:
                if (mMainFragment == null) {
                    mMainFragment = new MainFragment();
                    transaction.add(R.id.select_phone_container_fl, mMainFragment);
                } else {
                    transaction.show(mMainFragment);
                }
                break;
            default:
                // Any checked id other than the two handled buttons aborts with an exception.
                throw new IllegalStateException("Unexpected value: " + checkedId);
        }
        transaction.commit();
    }

    /**
     * 推送 token 上传 web 端
     */
    private void uploadPushToken(String pushToken) {
        LogUtils.iTag(TAG, "uploadPushToken: ");
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // The login token is checked first; with no valid token nothing is sent and TOKEN_UN_VALID
        // is posted for listeners, even when the push token itself is present.
        if (prefToken != null && prefToken.isValid()) {
            if (TextUtils.isEmpty(pushToken)) {
                // The Throwable is built only so the log carries a stack trace; nothing is thrown.
                LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("推送token为空。")));
                return;
            }
            LogUtils.iTag(TAG, "向web端上报推送" + " token,机型：" + Build.MANUFACTURER.toUpperCase());
            PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
            // The stored JWT authorises the request, and the push token travels inside a
            // MachineInfo body.
            Call<ResponseBody> inputBeanCall = phoneService.uploadPushToken(prefToken.getJWT(), new MachineInfo(pushToken));
            inputBeanCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    // Only HTTP 200 counts as success; any other status is logged as a failure,
                    // with no retry.
                    if (code == 200) {
                        LogUtils.iTag(TAG, "推送token" + "上传成功，返回码：" + code);
                    } else {
                        LogUtils.eTag(TAG, "推送token" + "上传失败，返回码：" + code);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("上传推送token请求失败")));
                }
            });
        } else {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("token 失效。")));
            //eventbus通知token失效
            EventBus.getDefault().post(new EventMessageInfo<String>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }


    }


    /**
     * Fragments still null were never added to the manager, so they are skipped.
     */
    public void hideAllFragment(FragmentTransaction transaction) {
        if (mPhoneFragment != null) {
            transaction.hide(mPhoneFragment);
        }
        if (mMainFragment != null) {
            transaction.hide(mMainFragment);
        }
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
    }

    /**
     * 上传机型参数
     */
    @SuppressLint("HardwareIds")
    public void uploadPhoneModel() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String deviceId = Settings.System.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            // This read needs READ_PHONE_STATE; a SecurityException or any other exception in the
            // chain stops the build, is caught below and leaves info unchanged.
            modelInfoBuild.setDeviceSoftwareVersion(telephonyManager.getDeviceSoftwareVersion());
            modelInfoBuild
                    //制造商，只读字段
                    .setManufacturer(Build.MANUFACTURER)
                    //整个产品的名称。只读字段
                    .setModel(Build.MODEL)
                    //品牌，只读字段
                    .setBrand(Build.BRAND)
                    // 硬件名称
                    .setHardware(Build.HARDWARE)
                    //主板
                    .setBoard(Build.BOARD)
                    //硬件序列号
                    .setSerial(Build.SERIAL)
                    //设备名称，只读字段
                    .setDevice(Build.DEVICE)
                    //修订版本列表
                    .setBuild_id(Build.ID)
                    //手机产品名
                    .setProduct(Build.PRODUCT)
                    .setModifyWidth(dm.widthPixels + "")
                    .setModifyHeight(dm.heightPixels + "")
                    .setAndroid_id(deviceId)
                    .setDisplay(Build.DISPLAY)
                    .setNetworkOperator(telephonyManager.getNetworkOperator())
                    .setNetworkOperatorName(telephonyManager.getNetworkOperatorName())
                    .setNetworkCountryIso(telephonyManager.getNetworkCountryIso())
                    .setFingerprint(Build.FINGERPRINT)
                    .setSystemVersion(String.valueOf(Build.VERSION.SDK_INT))
                    .setSystemVersionRelease(Build.VERSION.RELEASE);
            info = modelInfoBuild.build();
        } catch (Exception e) {
            LogUtils.eTag(TAG, "获取机型参异常：" + Log.getStackTraceString(e));
        }
        // Only reached with null when no build has ever succeeded; then nothing is uploaded.
        if (info == null) {
            return;
        }
        //上传
        String name = Build.BRAND + "_" + Build.MODEL;
        // The whole ModelInfo is serialised by Gson into one JSON string carried as a field of the
        // request.
        UploadModelReq upModelReq = new UploadModelReq(name, new Gson().toJson(info));
        LogUtils.iTag(TAG, "向web端发送机型参数：" + upModelReq.toString());
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        // Unlike uploadPushToken, this request is sent without the JWT.
        Call<ResponseBody> addModel = phoneService.addModel(upModelReq);
        addModel.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                ResponseBody responseBody = response.body();
                LogUtils.iTag(TAG, "接收到web端添加机型参数接口响应：responseCode == " + responseCode);
                try {
                    // Success has two levels: HTTP 200 with a body, then a JSON "code" of 200
                    // inside it. optInt yields 0 when "code" is absent, so such a body is logged
                    // as a failure.
                    if (responseCode == 200 && responseBody != null) {
                        // bytes() reads the whole body, and new String decodes it with the
                        // platform default charset before parsing.
                        JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                        int respCode = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        if (respCode == 200) {
                            LogUtils.iTag(TAG, "添加机型参数成功：code == " + respCode);
                        } else {
                            LogUtils.eTag(TAG, "添加机型参数失败：code == " + respCode + ", msg: " + message);
                        }
                    } else {
                        LogUtils.eTag(TAG, "添加机型参数请求失败：responseCode == " + responseCode);
                    }
                } catch (Exception e) {
                    // A read error or malformed JSON ends here and is only logged.
                    LogUtils.eTag(TAG, "添加机型参数接口数据解析异常：" + Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "添加机型参数接口请求失败：" + Log.getStackTraceString(t));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHONE_STATE) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            // The upload runs only when the permission was granted; a denial ends the handling
            // silently.
            if (PermissionUtils.hasPermissions(SelectPhoneActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                uploadPhoneModel();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerClipEvents in initData.
        ClipboardUtils.unRegisterClipEvents();
    }

    @Override
    protected boolean hasToolbar() {
        // Flags read by BaseActivity: no toolbar, not full screen, navigation shown.
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isNeedNavigation() {
        return true;
    }
}
