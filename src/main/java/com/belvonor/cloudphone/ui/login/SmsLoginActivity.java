/*
 * Runs the SMS-code login screen: the user enters a mobile number, requests a code, ticks the
 * agreement box and submits, and LoginViewModel performs the login and reports back through
 * LiveData observers. A successful login stores the session in PreferenceUtil and uploads the push
 * token if one is saved. It then asks the user to enable notifications if they are off, and opens
 * the phone screen either directly or after returning from system settings. Failures reach the
 * user through one shared TipsErrorDialog that hides itself after four seconds. Tapping the
 * greeting text five times within a second opens a password-gated dialog that rewrites the stored
 * HTTP host and port.
 */
package com.belvonor.cloudphone.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.MachineInfo;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.belvonor.cloudphone.utils.keyboard.PreventKeyboardBlockUtil;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录界面
 */

public class SmsLoginActivity extends BaseActivity {

    private static final String TAG = SmsLoginActivity.class.getName();
    /**
     * Compared with the text typed into the admin dialog; only an exact, case-sensitive match
     * opens the host selection dialog.
     */
    private static final String ADMIN_PWD = "ADMIN_PASSWORD_PLACEHOLDER";
    /**
     * Ties goToSetting's startActivityForResult to onActivityResult, so the return from
     * notification settings continues to the phone screen.
     */
    private static final int APPLICATION_NOTIFY_SWITCH_REQ_CODE = 100;

    /**
     * Accepts 11 digits that start with 1 and have 3 to 9 as the second digit, e.g. 13812345678
     * passes and 12812345678 fails. It is recompiled on every code request.
     */
    private String PHONE_REGEX = "1[3-9]\\d{9}";

    private LoginViewModel loginViewModel;
    private EditText phoneEdit, verEditText;
    private ImageView mUserClearIv;
    private TextView pwdLogin, vercode;
    private DefaultWaitDialog mDefaultWaitDialog;
    private TipsErrorDialog tipsErrorDialog;
    private Button mLoginButton;
    /**
     * Kept as fields because the dialogs' cancel and confirm lambdas dismiss them later, and the
     * host dialog's buttons close both.
     */
    private AlertDialog adminDialog;
    private AlertDialog selectDialog;
    private TextView privacy_txt;
    /**
     * Non-null only while a 60 second resend countdown runs; timerStart uses this to avoid
     * starting a second timer.
     */
    private CountDownTimer mCountDownTimer;

    private View empty;
    private LinearLayout agree;
    private CheckBox read_agree;
    /**
     * Bound to the main looper so the delayed hideDialog runs on the UI thread that owns the
     * dialog.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Sliding window of the last five tap times on the greeting text, oldest at index 0.
     */
    private long[] mHits = new long[5];

    @Override
    protected int setLayoutId() {
        return R.layout.activity_sms_login;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets the status bar colour from the transparent colour resource.
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        LogUtils.iTag(TAG, "initData: start ");
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        TextView logoImage = findViewById(R.id.logo_image);
        logoImage.setText("您好!\n欢迎来到"+getString(R.string.start_page_name));
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the window left by one and appends the new tap time. If the oldest of the
                // five is within 1000 ms of now, five taps fell inside one second. For example,
                // taps at 0, 200, 400, 600 and 800 ms give mHits[0] = 0 >= 800 - 1000.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    //重置
                    mHits = null;
                    // A fresh zeroed window means the next tap cannot trigger again until five new
                    // taps have been made.
                    mHits = new long[5];
                    showUpdateIpAlertDialog();
                }
            }
        });
        phoneEdit = findViewById(R.id.username);
        verEditText = findViewById(R.id.password);
        mLoginButton = findViewById(R.id.login);
        privacy_txt = findViewById(R.id.privacy_txt);
        mUserClearIv = findViewById(R.id.user_clear_iv);
        pwdLogin = findViewById(R.id.pwd_login);
        empty = findViewById(R.id.empty_login);
        agree = findViewById(R.id.agree_);
        vercode = findViewById(R.id.phone_receive_ver_code);
        read_agree = findViewById(R.id.read_agr);

        addHyperlinks();

        tipsErrorDialog = new TipsErrorDialog(this, getWindowManager());
        // Type 2 is what updateUiWithUser stores after an SMS login, so the saved phone number is
        // prefilled only when the last login used this screen.
        int loginType = (int) PreferenceUtil.get(this, "pref_last_login_type", 2);
        phoneEdit.setText(loginType == 2 ? PreferenceUtil.getPhone(this) : "");
        mUserClearIv.setOnClickListener(v -> phoneEdit.setText(""));

        loginViewModel.getLoginFormState().observe(this, loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            if (loginFormState.getUsernameError() != null || loginFormState.getPasswordError() != null) {
                showLoginFailed(loginFormState.getUsernameError());
            }
        });

        // The result's error, success and errorMsg are checked independently, so any combination
        // that is set is acted on. The wait dialog shown by the login button is dismissed here
        // when a non-null result arrives.
        loginViewModel.getLoginResult().observe(this, loginResult -> {
            if (loginResult == null) {
                showLoginFailed(R.string.server_failed);
                return;
            }
            if (mDefaultWaitDialog != null) {
                mDefaultWaitDialog.dismiss();
            }
            if (loginResult.getError() != null) {
                showLoginFailed(loginResult.getError());
            }
            if (loginResult.getSuccess() != null) {
                updateUiWithUser(loginResult.getSuccess());
            }
            if (loginResult.getErrorMsg() != null) {
                showLoginFailed(loginResult.getErrorMsg());
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout, so the
                // field does not shift as text appears.
                if (phoneEdit.getText().length() > 0) {
                    mUserClearIv.setVisibility(View.VISIBLE);
                } else {
                    mUserClearIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        vercode.setOnClickListener( button -> {
            if(FastClickUtils.isFastClick()){
                return;
            }
            Pattern p = Pattern.compile(PHONE_REGEX);
            Matcher m = p.matcher(phoneEdit.getText().toString());
            // matches() requires the whole text to fit the pattern, so extra spaces or digits fail
            // and show the format toast instead of sending a request.
            if(m.matches() && phoneEdit.getText().toString().length() == 11){
                requestSendSms();
            } else {
                ToastUtils.showCustomToast("手机号格式错误");
            }
        });

        mLoginButton.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;
            LogUtils.iTag(TAG, "点击登录按钮，判断用户名密码合法性。");
            // Checks run in order: empty number, then empty code, then the unticked agreement box.
            // Each failure stops before the wait dialog is shown.
            if (phoneEdit.getText().toString().isEmpty()) {
                showLoginFailed(R.string.sms_login_hint_num);
                return;
            }
            if (verEditText.getText().toString().isEmpty()) {
                showLoginFailed(R.string.sms_login_hint_ver_code);
                return;
            }
            if(!read_agree.isChecked()){
                ToastUtils.showCustomToast("请先阅读并勾选该隐私政策");
                return;
            }
            // The wait dialog is created lazily on first submit and reused afterwards; the
            // loginResult observer dismisses it.
            if (mDefaultWaitDialog == null) {
                mDefaultWaitDialog = new DefaultWaitDialog(this, this.getWindowManager());
            }
            mDefaultWaitDialog.show();
            LogUtils.iTag(TAG, "开始登录。");
            // The login request sends the phone number and code as typed, without trimming.
            loginViewModel.individualSmsLogin(phoneEdit.getText().toString(), verEditText.getText().toString());

        });

        pwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPwdLogin();
            }
        });
    }

    /**
     * finish() removes this screen so Back from the password login does not return here.
     */
    private void gotoPwdLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void requestSendSms(){
        Log.i(TAG, "开始倒计时");

        String phone = phoneEdit.getText().toString();
        // Builds a fresh PhoneService from ApiClient.getNewClient() for each request, with a
        // single "mobile" field in the body map.
        PhoneService phoneServiceSms = ApiClient.getNewClient().create(PhoneService.class);
        HashMap<String, Object> mMap = new HashMap<>();
        mMap.put("mobile", phone);
        phoneServiceSms.requestSmsSend(mMap).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                int code = response.code();
                // Retrofit calls onResponse for any HTTP status, and the body is null for non-2xx
                // replies, so this branch covers server errors as well as empty bodies.
                if(response.body() != null) {
                    ResponseCode rc = response.body();
                    LogUtils.i(TAG, "短信验证请求成功 code  " + code +rc.getCode());
                    // Only an application code of 200 starts the resend countdown. Any other code
                    // shows the server's own message and leaves the button enabled.
                    if(rc.getCode() == 200) {
                        LogUtils.iTag( TAG, "发送成功");
                        timerStart();
                        ToastUtils.showCustomToast("验证码已发送到你的手机，请及时查收");
                    }else {
                        ToastUtils.showCustomToast(rc.getMessage());
                    }
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                LogUtils.eTag(TAG, "网络响应失败 " + t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    /**
     * Runs only if no countdown is active, so repeated successful sends cannot stack timers. The
     * button stays disabled from the first tick until onFinish.
     */
    private void timerStart() {
        if(mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    vercode.setEnabled(false);
                    vercode.setText("重新获取(" + millisUntilFinished / 1001 + "s)");
                    vercode.setTextColor(Color.parseColor("#B5B5B5"));
                }
                @Override
                public void onFinish() {
                    // Clearing the field on finish lets the next successful send start a new
                    // countdown.
                    mCountDownTimer = null;
                    vercode.setEnabled(true);
                    vercode.setText(getString(R.string.receive_pwd));
                    vercode.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                }
            }.start();
        }
    }

    /**
     * Shows the login failure reason passed by whichever screen started this one in the
     * FAILED_TO_LOGIN extra. Values without a case, including the default 0, show nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        if (intent != null) {
            int errorType = intent.getIntExtra("FAILED_TO_LOGIN", 0);
            LogUtils.iTag(TAG, "onWindowFocusChanged:登录页面提示错误信息，errorType == " +
                    errorType);
            switch (errorType) {
                case 9:
                    showLoginFailed(R.string.kick_off_line);
                    break;
                case 10:
                    showLoginFailed(R.string.server_restart_fail);
                    break;
                case 12:
                    showLoginFailed(R.string.server_phone_not_permission);
                    break;
                case 5:
                    showLoginFailed(R.string.lack_decoder);
                    break;
                case 4:
                    showLoginFailed(R.string.no_cloud_phone);
                    break;
                default:
                    break;
            }
            // Removing the extra from the activity's own intent stops the same message from
            // appearing again on every later focus change.
            intent.removeExtra("FAILED_TO_LOGIN");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mLoginButton is assigned only in initData, so this check skips registration until the
        // views have been looked up.
        if (mLoginButton != null) {
            PreventKeyboardBlockUtil.getInstance(this).setBtnView(empty).register();
            PreventKeyboardBlockUtil.getInstance(this).setBtnView(agree).register();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the helper is released whenever the screen
        // leaves the foreground.
        PreventKeyboardBlockUtil.getInstance(this).unRegister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the code button after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (tipsErrorDialog != null && tipsErrorDialog.isShowing()) {
            tipsErrorDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: the user continues to the phone screen whether or not
        // notifications were enabled in settings.
        if (requestCode == APPLICATION_NOTIFY_SWITCH_REQ_CODE) {
            jumpPhoneActivity();
        }
    }

    private void jumpPhoneActivity() {
        // User types 3 and 0 go straight to IndividualPhoneActivity. Anything else, including a missing
        // value (-1), goes to SelectPhoneActivity.
        int conType = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", -1);
        if (conType == 3 || conType == 0) {
            Intent intent = new Intent(SmsLoginActivity.this, IndividualPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Finishing here removes the login screen, so Back from the phone screen does not return
        // to it.
        finish();
    }

    private void updateUiWithUser(Token token) {
        // 设置当前登录状态
        PreferenceUtil.put(SmsLoginActivity.this, "login_status", true);

        // Records the SMS login type that initData reads to decide whether to prefill the phone
        // number.
        PreferenceUtil.put(this, "pref_last_login_type", 2);
        String username = phoneEdit.getText().toString();

        // 保存数据
        PreferenceUtil.savePhone(PhoneApp.getAppContext(), username);
        PreferenceUtil.saveUsername(PhoneApp.getAppContext(), username);
        PreferenceUtil.savePreToken(PhoneApp.getAppContext(), token);
        UploadPermissionUtil.getInstance().setSuffix(false, false);

        // 上传当前通知token
        String pushTokenStr = (String) PreferenceUtil.get(PhoneApp.getAppContext(),
                "push_token", "");
        // The push token upload is fire-and-forget: its result is only logged and does not block
        // or change navigation.
        if (!TextUtils.isEmpty(pushTokenStr)) {
            PhoneService pushTokenService = ApiClient.getClient().create(PhoneService.class);
            Call<ResponseBody> call = pushTokenService.uploadPushToken(token.getJWT(),
                    new MachineInfo(pushTokenStr));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    LogUtils.iTag(TAG, "推送token上传返回码：" + code);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtils.eTag(TAG, Log.getStackTraceString(
                            new Throwable("上传推送token请求失败")));
                }
            });
        }

        boolean notificationsEnabled = NotificationManagerCompat.from(SmsLoginActivity.this).areNotificationsEnabled();
        LogUtils.iTag(TAG, "通知是否被拦截：notificationsEnabled == " +
                notificationsEnabled);
        // When notifications are off, confirming opens settings and proceeds through
        // onActivityResult. Cancelling calls jumpPhoneActivity directly, so both choices reach the
        // phone screen.
        if (!notificationsEnabled) {
            new XPopup.Builder(this)
                    .asConfirm("", "需要从通知管理中打开通知开关，才能接收到通知。", "取消", "去设置",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    LogUtils.iTag(TAG, "upload file click " +
                                            "PositiveButton， jump system setting");
                                    goToSetting();
                                }
                            }, this::jumpPhoneActivity, false)
                    .show();
        } else {
            jumpPhoneActivity();
        }
    }

    private void addHyperlinks() {

        // Character offsets in this text: 隐私政策 occupies 8 to 11 and 用户协议 occupies 15 to 18, with
        // spaces at 7, 12 and 14.
        SpannableStringBuilder message = new SpannableStringBuilder("我已阅读并同意 隐私政策 及 用户协议");
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF770D"));
        // Colour spans cover exactly 8 to 12 and 15 to 19, the two link phrases without spaces.
        message.setSpan(colorSpan1, 8, 12,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF770D"));
        message.setSpan(colorSpan2,15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The fast-click guard keeps a double tap from opening two WebViewActivity
                // instances.
                if (!FastClickUtils.isFastClick()) {
                    Intent intentLog = new Intent(getApplicationContext(), WebViewActivity.class);
                    String urlUser = "file:///android_asset/UserAgreement.html";
                    intentLog.putExtra("web_url", urlUser);
                    startActivity(intentLog);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Clears the default link underline, leaving only the orange colour as the visual
                // cue.
                ds.setUnderlineText(false);
            }

        };

        ClickableSpan clickableSpan2= new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!FastClickUtils.isFastClick()) {
                    Intent intentLog = new Intent(getApplicationContext(), WebViewActivity.class);
                    String protocol = "file:///android_asset/PrivacyProtocol.html";
                    intentLog.putExtra("web_url", protocol);
                    startActivity(intentLog);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Click ranges start one character earlier than the colour ranges, so the space before
        // each phrase is tappable too. 7 to 12 opens PrivacyProtocol.html and 14 to 19 opens
        // UserAgreement.html.
        message.setSpan(clickableSpan2, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(clickableSpan1, 14, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for ClickableSpan taps to be delivered from a plain
        // TextView.
        privacy_txt.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_txt.setText(message);
    }

    /**
     * 跳转到设置页面
     */
    private void goToSetting() {
        Intent intent = new Intent();

        // Android 8.0 and later read the package from EXTRA_APP_PACKAGE. Versions 5.0 to 7.1 read
        // the "app_package" and "app_uid" extras. Older versions fall back to the general app
        // details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // Started for a result so that onActivityResult resumes the post-login navigation when the
        // user comes back.
        startActivityForResult(intent, APPLICATION_NOTIFY_SWITCH_REQ_CODE);
    }

    /**
     * 显示登录错误提示
     *
     * @param errorString 错误信息
     */
    private void showLoginFailed(Integer errorString) {
        // Cancelling the pending hide first gives every new message its full four seconds. A
        // second error at 3 s stays until 7 s instead of closing at 4 s.
        mHandler.removeCallbacks(hideDialog);
        // tipsErrorDialog is created in initData; before that, errors are silently dropped.
        if (tipsErrorDialog != null) {
            tipsErrorDialog.setTipsText(getResources().getString(errorString));
            tipsErrorDialog.show();
            mHandler.postDelayed(hideDialog, 4000L);
        }
    }

    /**
     * Same behaviour as the resource-id overload, for messages that arrive as text from the server
     * or the view model.
     */
    private void showLoginFailed(String errorMsg) {
        mHandler.removeCallbacks(hideDialog);
        if (tipsErrorDialog != null) {
            tipsErrorDialog.setTipsText(errorMsg);
            tipsErrorDialog.show();
            mHandler.postDelayed(hideDialog, 4000L);
        }
    }

    private void showUpdateIpAlertDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_update_ip, null);
        TextView titleView = view.findViewById(R.id.edit_title);
        EditText editText = view.findViewById(R.id.edit_input);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView confirm = view.findViewById(R.id.confirm);

        titleView.setText(getResources().getString(R.string.admin_enter_hint));
        editText.setHint(getResources().getString(R.string.password_hint));
        // Cancel closes only this dialog. A wrong password keeps it open with a toast so the user
        // can retry.
        cancel.setOnClickListener(v -> adminDialog.dismiss());
        confirm.setOnClickListener(v -> {
            if (ADMIN_PWD.equals(editText.getText().toString())) {
                showSelectIpAlertDialog();
            } else {
                ToastUtils.showToast(getResources().getString(R.string.admin_pwd_wrong));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        adminDialog = builder.create();
        adminDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adminDialog.setCanceledOnTouchOutside(false);
        adminDialog.show();
    }

    private void showSelectIpAlertDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_update_ip_select, null);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView confirm = view.findViewById(R.id.confirm);
        RadioButton ipNJIntranetRb = view.findViewById(R.id.ip_nanjing_intranet);
        RadioButton ipNJExtranetRb = view.findViewById(R.id.ip_nanjing_extranet);
        RadioButton ipGZExtranetRb = view.findViewById(R.id.ip_gaungzhou_extranet);

        // Preselects a radio button from the host currently in use: any non-empty host other than
        // the named one selects the first button if it matches the first address, otherwise the
        // second. An empty host or the named host selects the third.
        if (!TextUtils.isEmpty(BaseHost.DYNAMIC_HOST_IP) && !"server.example".
                equals(BaseHost.DYNAMIC_HOST_IP)) {
            if (BaseHost.DYNAMIC_HOST_IP.equals("203.0.113.11")) {
                ipNJIntranetRb.setChecked(true);
            } else {
                ipNJExtranetRb.setChecked(true);
            }
        } else {
            ipGZExtranetRb.setChecked(true);
        }
        cancel.setOnClickListener(v -> {
            selectDialog.dismiss();
            adminDialog.dismiss();
        });
        confirm.setOnClickListener(v -> {
            // Nothing is saved unless one of the three buttons is checked. The ports carry a
            // leading colon so they can be appended directly after the host.
            if (ipNJIntranetRb.isChecked() || ipNJExtranetRb.isChecked() || ipGZExtranetRb.isChecked()) {
                String ip = "";
                String port = "";
                if (ipNJIntranetRb.isChecked()) {
                    ip = "203.0.113.11";
                    port = ":443";
                }
                if (ipNJExtranetRb.isChecked()) {
                    ip = "203.0.113.131";
                    port = ":8443";
                }
                if (ipGZExtranetRb.isChecked()) {
                    ip = "server.example";
                    port = ":8443";
                }
                // The choice is written both to preferences and to BaseHost, so it applies
                // immediately and is also kept under the current_http keys.
                PreferenceUtil.put(SmsLoginActivity.this, "current_http_ip", ip);
                PreferenceUtil.put(SmsLoginActivity.this, "current_http_PORT", port);
                BaseHost.setDynamicHostIp(ip);
                BaseHost.setDynamicHttpPort(port);
                ToastUtils.showToast("IP修改为:" + ip + port);
                selectDialog.dismiss();
                adminDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        selectDialog = builder.create();
        selectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();

    }

    /**
     * Shared by both showLoginFailed overloads so removeCallbacks can find and cancel the one
     * pending hide. The isShowing check makes a late run harmless.
     */
    Runnable hideDialog = new Runnable() {
        @Override
        public void run() {
            if (tipsErrorDialog != null && tipsErrorDialog.isShowing()) {
                tipsErrorDialog.dismiss();
            }
        }
    };
}
