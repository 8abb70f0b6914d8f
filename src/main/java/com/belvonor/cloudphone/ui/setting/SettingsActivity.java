/*
 * Builds the settings screen and wires its switches. Location replay, speaker, Wi-Fi notice and
 * notice state are static flags on PhoneApp that each click flips and mirrors in the switch icon.
 * The root switch instead asks the server to change root for the phone stored under
 * "current_phone_id". The result is kept in the "current_phone_root" preference, and the icon is
 * rebuilt from that value after a failure. The channel name and the individual-user flag decide
 * which rows are visible. Logout clears stored account fields and posts TOKEN_UN_VALID.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BatchRootReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.display.DisplaySettingActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PackageUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UpdateUtils;
import com.blankj.utilcode.util.LogUtils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description: 设置界面
 **/
public class SettingsActivity extends BaseActivity {

    private static final String TAG = "settingsActivity";

    private ImageView root;
    /**
     * Cached copy of the "current_phone_root" preference, where 1 means root is on. It is read
     * again before each toggle and after each failed request, so the preference is the source of
     * truth.
     */
    private volatile int enable_root;
    /**
     * Shown while a root request is in flight. Callbacks check it for null because onDestroy may
     * have already dismissed and cleared it.
     */
    private DefaultWaitDialog waitDialog;
    private Token token;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Window window = SettingsActivity.this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.head_bg));
        window.setNavigationBarColor(getResources().getColor(R.color.white));
        setTitleText(R.string.toolbar_title_settings);
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        findViewById(R.id.change_pwd).setOnClickListener(view -> {
            Intent intent = new Intent(SettingsActivity.this, ModifyPwdActivity.class);
            startActivity(intent);
        });
        RelativeLayout repeatLocationLayout = findViewById(R.id.repeat_location_setting);
        // The "chuangli" channel hides the location replay row. The individual-user branch below
        // may hide it as well.
        boolean isVRSLocation = TextUtils.equals(PackageUtils.getChannelName(this), "chuangli");
        repeatLocationLayout.setVisibility(isVRSLocation ? View.GONE:View.VISIBLE);
        RelativeLayout definitionLayout = findViewById(R.id.definition_setting);
        definitionLayout.setOnClickListener(view -> {
            Intent intent = new Intent(SettingsActivity.this, DisplaySettingActivity.class);
            startActivity(intent);
        });
        root = findViewById(R.id.one_root);
        waitDialog = new DefaultWaitDialog(this, getWindowManager());

        // Individual users lose the definition, location and root rows. For other users, the root
        // icon is set from the saved preference, 0 if absent.
        if (PhoneApp.isIndividualUser()) {//个人版不显示定位、清晰度、root设置
            definitionLayout.setVisibility(View.GONE);
            repeatLocationLayout.setVisibility(View.GONE);
            findViewById(R.id.root).setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
        } else {
            enable_root = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "current_phone_root", 0);
            root.setImageResource(enable_root == 1 ? R.mipmap.switch_open : R.mipmap.switch_close);
            findViewById(R.id.root).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            findViewById(R.id.modify_pwd_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            definitionLayout.setVisibility(View.VISIBLE);
        }
        
        // Only failure and already-latest results produce a toast. The success callback is left
        // empty here.
        findViewById(R.id.app_check_update).setOnClickListener(view -> UpdateUtils.checkUpdate(SettingsActivity.this, new UpdateUtils.OnRequestListener() {
            @Override
            public void onRequestFail() {
                ToastUtils.showToast("检查更新失败，请重试");
            }

            @Override
            public void onLatest() {
                ToastUtils.showToast("已是最新版");
            }

            @Override
            public void onRequestSuccess() {

            }
        }));

        findViewById(R.id.modify_pwd_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FastClickUtils filters repeated taps so that a double tap does not open two
                // password screens.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(SettingsActivity.this, ModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        ImageView repeat_location_switch = findViewById(R.id.repeat_location_switch);
        // Without location permission, the replay flag is forced off and the switch is drawn
        // closed. A later tap can still turn it on.
        boolean isLocationPermission = PermissionUtils.hasPermissions(this, PermissionUtils.PERMISSIONS_LOCATION);
        if (isLocationPermission) {
            if (PhoneApp.isRepeatLocation) {
                repeat_location_switch.setImageResource(R.mipmap.switch_open);
            } else {
                repeat_location_switch.setImageResource(R.mipmap.switch_close);
            }
        } else {
            repeat_location_switch.setImageResource(R.mipmap.switch_close);
            PhoneApp.isRepeatLocation = false;
        }
        repeat_location_switch.setOnClickListener(v -> {
            PhoneApp.isRepeatLocation = !PhoneApp.isRepeatLocation;
            if (PhoneApp.isRepeatLocation) {
                repeat_location_switch.setImageResource(R.mipmap.switch_open);
            } else {
                repeat_location_switch.setImageResource(R.mipmap.switch_close);
            }
        });

        // The dialog cannot be dismissed by touching outside it. It stays up until the request
        // callback dismisses it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneApp.isRoot = !PhoneApp.isRoot;
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.show();
                enable_root = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "current_phone_root", 0);
                // Requests the opposite of the saved state. For example, a saved value of 1 sends
                // false, which asks the server to turn root off.
                OpenOrCloseRoot(!(enable_root == 1));
            }
        });

        ImageView speaker_switch = findViewById(R.id.speaker_switch);
        if (PhoneApp.isUseSpeaker) {
            speaker_switch.setImageResource(R.mipmap.switch_open);
        } else {
            speaker_switch.setImageResource(R.mipmap.switch_close);
        }

        speaker_switch.setOnClickListener(v -> {
            PhoneApp.isUseSpeaker = !PhoneApp.isUseSpeaker;
            if (PhoneApp.isUseSpeaker) {
                speaker_switch.setImageResource(R.mipmap.switch_open);
            } else {
                speaker_switch.setImageResource(R.mipmap.switch_close);
            }
            // Broadcasts the new speaker state as a boolean under "speaker_key" so that receivers
            // can switch audio output.
            Intent speakIntent = new Intent("com.belvonor.cloudphone.SPEAKER_ACTION");
            speakIntent.putExtra("speaker_key", PhoneApp.isUseSpeaker);
            sendBroadcast(speakIntent);
        });

        ImageView wifi_notice_switch = findViewById(R.id.wifi_notice_switch);
        wifi_notice_switch.setImageResource(PhoneApp.isWifiNotice ? R.mipmap.switch_open : R.mipmap.switch_close);
        View wifiNotice = findViewById(R.id.toolbar_wifi_none);
        // The tap target is the whole Wi-Fi notice row, while only the icon changes its image.
        wifiNotice.setOnClickListener(v -> {
            PhoneApp.isWifiNotice = !PhoneApp.isWifiNotice;
            if (PhoneApp.isWifiNotice) {
                wifi_notice_switch.setImageResource(R.mipmap.switch_open);
            } else {
                wifi_notice_switch.setImageResource(R.mipmap.switch_close);
            }
        });

        ImageView notice_switch = findViewById(R.id.notice_switch);
        notice_switch.setImageResource(PhoneApp.isNotice ? R.mipmap.switch_open : R.mipmap.switch_close);
        // Uses the same view id as the icon above, so the icon itself is the tap target.
        View noticeView = findViewById(R.id.notice_switch);
        noticeView.setOnClickListener(v -> {
            PhoneApp.isNotice = !PhoneApp.isNotice;
            if (PhoneApp.isNotice) {
                notice_switch.setImageResource(R.mipmap.switch_open);
            } else {
                notice_switch.setImageResource(R.mipmap.switch_close);
            }
        });

        View logout = findViewById(R.id.logout_ev);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

    }

    /**
     * Sends a batch root request that contains only the current phone id, with an empty string if
     * none is stored. The switch icon and preference change only on a 200 reply.
     */
    private void OpenOrCloseRoot(boolean OpenOrClose) {
        String phoneId = (String) PreferenceUtil.get(PhoneApp.getAppContext(), "current_phone_id", "");
        PhoneService service = ApiClient.getClient().create(PhoneService.class);
        String[] rootStr = new String[1];
        rootStr[0] = phoneId;
        // Created on the thread that handled the click, so the delayed dismissal runs on that
        // thread's looper.
        Handler handler = new Handler();
        Call<ResponseBody> result = service.openOrCloseRoot(token.getJWT(), new BatchRootReq(rootStr, OpenOrClose));
        result.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {

                    // On success, the wait dialog stays up for 5000 ms before it is dismissed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                        }
                    }, 5000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            root.setImageResource(OpenOrClose ? R.mipmap.switch_open : R.mipmap.switch_close);
                        }
                    });
                    // Stores 1 for open and 0 for closed, matching the reads in initData and the
                    // click handler.
                    PreferenceUtil.put(PhoneApp.getAppContext(), "current_phone_root", OpenOrClose ? 1 : 0);
                } else {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preference was not updated on this path, so re-reading it
                            // restores the icon to the state from before the tap.
                            enable_root = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "current_phone_root", 0);
                            root.setImageResource(enable_root == 1 ? R.mipmap.switch_open : R.mipmap.switch_close);
                        }
                    });
                    ToastUtils.showCustomToast("服务异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enable_root = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "current_phone_root", 0);
                        root.setImageResource(enable_root == 1 ? R.mipmap.switch_open : R.mipmap.switch_close);
                    }
                });
                ToastUtils.showCustomToast("操作失败，请检查网络");
            }
        });
    }

    /**
     * Clears user type (set to -1), email, phone and the bind flag, then posts TOKEN_UN_VALID and
     * closes the screen.
     */
    private void logout() {
        LogUtils.iTag(TAG, "退出登录");
        PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", -1);
        PreferenceUtil.saveEmail(PhoneApp.getAppContext(), "");
        PreferenceUtil.savePhone(PhoneApp.getAppContext(), "");
        PreferenceUtil.saveBind(PhoneApp.getAppContext(), false);
        EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        finish();
    }


    @Override
    protected void backClick() {
        // The toolbar back button behaves the same as the system back button.
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Dismisses and clears the dialog only if it is still showing, which is why the pending
        // callbacks null-check waitDialog.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
