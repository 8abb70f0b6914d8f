/*
 * Runs the password login screen: it validates the entered credentials, shows errors in a
 * short-lived tips dialog, and hands the actual login to LoginViewModel, whose LiveData results
 * come back through observers set up in initData. On a successful login it saves credentials and
 * the token, uploads a stored push token if there is one, checks whether notifications are
 * enabled, and then opens either the individual or the select-phone screen based on the stored
 * user type. If notifications are off, a popup can send the user to the system settings, and
 * onActivityResult continues to the phone screen when the user returns. Five quick taps on the
 * greeting text open an admin password dialog that leads to a dialog for switching the backend
 * host and port at runtime.
 */
package com.belvonor.cloudphone.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.MachineInfo;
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
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getName();
    private static final String ADMIN_PWD = "<ADMIN_PASSWORD>"; //设置修改ip界面的管理员密码
    /**
     * Ties goToSetting to onActivityResult: returning from the settings screen with this code
     * always continues to jumpPhoneActivity, whatever the result code.
     */
    private static final int APPLICATION_NOTIFY_SWITCH_REQ_CODE = 100;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private ImageView mUserClearIv;
    private ImageView mPwdIsShowIv;
    /**
     * Tracks which transformation the password field currently uses; the eye icon toggles it.
     */
    private boolean isShowPwd = false;
    private LoginViewModel loginViewModel;
    private Button mLoginButton;
    private TextView privacy_txt;
    private TextView register;
    private TextView smsLogin;//短信登录入口
    /**
     * Created lazily on the first login submit and reused; the login result observer dismisses it.
     */
    private DefaultWaitDialog mDefaultWaitDialog;
    private View empty;
    private LinearLayout agree;
    private CheckBox read_agree;

    private TipsErrorDialog tipsErrorDialog;//错误提示框

    /**
     * Main-looper handler that posts and cancels hideDialog, so the error tips dialog is always
     * hidden on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Sliding window of the last five tap times on the greeting text, oldest first; a zero entry
     * means that slot has not been filled yet.
     */
    private long[] mHits = new long[5];
    /**
     * Kept as fields so the buttons of the nested host dialog can dismiss both the admin dialog
     * and itself.
     */
    private AlertDialog adminDialog;
    private AlertDialog selectDialog;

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
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        LogUtils.iTag(TAG, "initData: start ");

        // The factory supplies the ViewModel whose form-state and login-result LiveData are
        // observed below; it must exist before any listener that calls it can fire.
        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);

        final TextView logoText = findViewById(R.id.logo_image);
        logoText.setText("您好!\n欢迎来到" + getString(R.string.start_page_name));

        logoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //连续单击5次后出现弹窗，输入管理员密码修改ip地址
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                // Shifts the window left by one and records this tap as the newest entry.
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // The oldest of five taps within 1000 ms of now means five taps inside one second;
                // e.g. taps at 0, 200, 400, 600 and 800 ms give 0 >= 800 - 1000, so the dialog
                // opens.
                if (mHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    //连续单击5次后，双击多次，之前的数组填充的是双击的时间了。
                    // 这不处理会一直弹dialog
                    mHits = null;
                    // Clearing the window means a sixth quick tap cannot reopen the dialog at
                    // once; five fresh taps are needed again.
                    mHits = new long[5];
                    showUpdateIpAlertDialog();
                }
            }
        });

        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        mUserClearIv = findViewById(R.id.user_clear_iv);
        mPwdIsShowIv = findViewById(R.id.pwd_is_show_iv);
        mLoginButton = findViewById(R.id.login);
        privacy_txt = findViewById(R.id.privacy_txt);
        register = findViewById(R.id.register);
        smsLogin = findViewById(R.id.sms_login);
        empty = findViewById(R.id.empty_login);
        agree = findViewById(R.id.agree_);
        read_agree = findViewById(R.id.read_agr);
        final CheckBox savePwd = findViewById(R.id.save_password);
        TextView forgetPwd = findViewById(R.id.forget_password);
        LinearLayout ll_savePwd = findViewById(R.id.save_password_rl);
        addHyperlinks();
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tipsErrorDialog = new TipsErrorDialog(this, getWindowManager());
        // Tapping the whole row flips the checkbox and tells the ViewModel the new value;
        // setChecked also fires the checkbox listener set further down.
        ll_savePwd.setOnClickListener(v -> {
            boolean check = savePwd.isChecked();
            LogUtils.dTag(TAG, "点击记住密码， " + "checked == " + (!check));
            loginViewModel.updateSavePassword(!check);
            savePwd.setChecked(!check);
        });
        // Only reports errors: a null state is ignored, and a username error takes priority over a
        // password error when both are set.
        loginViewModel.getLoginFormState().observe(this, loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            if (loginFormState.getUsernameError() != null || loginFormState.getPasswordError() != null) {
                showLoginFailed(loginFormState.getUsernameError() != null
                        ? loginFormState.getUsernameError() : loginFormState.getPasswordError());
            }
        });

        // A null result is shown as a server failure; otherwise the wait dialog is closed first,
        // then any error is shown and any success token proceeds to updateUiWithUser.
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
        });
        // Switches between hidden and plain password display and swaps the eye icon to match.
        mPwdIsShowIv.setOnClickListener(v -> {
            if (isShowPwd) {
                //隐藏
                isShowPwd = false;
                //转换为隐藏输出
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdIsShowIv.setImageDrawable(getResources().getDrawable(R.mipmap.login_hide_pwd_icon));
            } else {
                //显示
                isShowPwd = true;
                //转换为可见输出
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPwdIsShowIv.setImageDrawable(getResources().getDrawable(R.mipmap.login_show_pwd_icon));
            }
            // Puts the cursor back at the end of the text after the transformation change and
            // restores the default typeface.
            passwordEditText.setSelection(passwordEditText.getText().length());
            //字体样式
            passwordEditText.setTypeface(Typeface.DEFAULT);
        });

        smsLogin.setOnClickListener(v -> {
            gotoSmsLogin();
        });
        mUserClearIv.setOnClickListener(v -> usernameEditText.setText(""));
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Shows the clear icon only while the username field has text, and refills the password
        // from remembered accounts.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (usernameEditText.getText().length() > 0) {
                    mUserClearIv.setVisibility(View.VISIBLE);
                } else {
                    mUserClearIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the trimmed username in the stored username-to-password map; a match
                // fills the password, and no map or no match empties the password field.
                Map<String, String> map = (Map<String, String>) PreferenceUtil.getObject(PhoneApp.getAppContext(),
                        "user_info_map");
                if (null != map && map.containsKey(s.toString().trim())) {
                    passwordEditText.setText(map.get(s.toString().trim()));
                } else {
                    passwordEditText.setText("");
                }
            }
        });

        TextWatcher afterTextChangedListener = new TextWatcher() {

            private String mPwdBeforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mPwdBeforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextUtils.equals(mPwdBeforeText, s.toString());
            }
        };

        passwordEditText.addTextChangedListener(afterTextChangedListener);

        // Submit handler: fast repeat clicks are dropped, then username, password and agreement
        // checkbox are checked in that order, stopping at the first failure.
        mLoginButton.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            LogUtils.iTag(TAG, "点击登录按钮，判断用户名密码合法性。");
            if (!loginViewModel.isUserNameValid(usernameEditText.getText().toString())) {
                // An empty username gets its own message; any other rejected username gets the
                // generic invalid-username message.
                if (usernameEditText.getText().toString().isEmpty()) {
                    showLoginFailed(R.string.isnull_username);
                } else {
                    showLoginFailed(R.string.invalid_username);
                }
                return;
            }
            if (!loginViewModel.isPasswordValid(passwordEditText.getText().toString())) {

                showLoginFailed(R.string.invalid_password);
                return;
            }
            // The privacy agreement must be ticked after the credentials pass validation, or the
            // request is not sent.
            if (!read_agree.isChecked()) {
                ToastUtils.showCustomToast("请先阅读并勾选该隐私政策");
                return;
            }
            if (mDefaultWaitDialog == null) {
                mDefaultWaitDialog = new DefaultWaitDialog(LoginActivity.this, getWindowManager());
            }
            // The dialog is shown before the request starts and is dismissed in the login result
            // observer.
            mDefaultWaitDialog.show();
            LogUtils.iTag(TAG, "开始登录。");
            loginViewModel.individualLogin(usernameEditText.getText().toString()
                    , passwordEditText.getText().toString());
        });
        // Any checked change, including ones made in code, is forwarded to the ViewModel.
        savePwd.setOnCheckedChangeListener((buttonView, isChecked) -> loginViewModel.updateSavePassword(isChecked));
        forgetPwd.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            startActivity(intent);
        });
        register.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        // Pre-fills the form from the cloud_phone preferences; a missing value reads as an empty
        // string and leaves the field alone.
        String userName = SPUtils.getInstance("cloud_phone").getString("pref_user_name", "");
        String userPwd = SPUtils.getInstance("cloud_phone").getString("pref_user_pwd", "");
        if (userName != null && !userName.isEmpty()) {
            // Setting the username runs the watcher above, which may clear the password, so the
            // saved password must be applied after this line.
            usernameEditText.setText(userName);
        }
        if (userPwd != null && !userPwd.isEmpty()) {
            passwordEditText.setText(userPwd);
            // A saved password implies remember-password was on; this setChecked also reaches the
            // ViewModel through the checked change listener.
            savePwd.setChecked(true);
        }

        LogUtils.iTag(TAG, "initData: end ");
    }

    /**
     * 进入短信登录页面，结束当前页面
     */
    private void gotoSmsLogin() {
        // Replaces this screen with the SMS login screen; finishing keeps the two login screens
        // from stacking.
        Intent intent = new Intent(LoginActivity.this, SmsLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        if (null != intent) {
            // Reads the reason this screen was opened after a failure; 0 is the default when the
            // extra is absent and shows nothing.
            int errorType = intent.getIntExtra("FAILED_TO_LOGIN", 0);
            LogUtils.iTag(TAG, "onWindowFocusChanged:登录页面提示错误信息，errorType == " + errorType);
            switch (errorType) {
                case 5:   //无解码器错误
                    showLoginFailed(R.string.lack_decoder);
                    break;
                case 9: // 多地登录踢下线
                    showLoginFailed(R.string.kick_off_line);
                    break;
                case 10:    //客服重启错误提示
                    showLoginFailed(R.string.server_restart_fail);
                    break;
                //登录请求接口没有拿到云手机的错误提示
                case 4:
                    showLoginFailed(R.string.no_cloud_phone);
                    break;
                //服务端反馈手机没有权限
                case 12:
                    showLoginFailed(R.string.server_phone_not_permission);
                    break;
                default:
                    break;
            }
            // 移除默认的数据错误信息
            intent.removeExtra("FAILED_TO_LOGIN");
        }
        // Runs form validation only when both fields have non-blank text, e.g. after the pre-fill;
        // any error then reaches the form state observer.
        if (!usernameEditText.getText().toString().trim().isEmpty()
                && !passwordEditText.getText().toString().trim().isEmpty()) {
            loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                    passwordEditText.getText().toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers the keyboard helper for the empty view and the agreement row only after
        // initData has assigned the views; onPause unregisters it.
        if (mLoginButton != null) {
            PreventKeyboardBlockUtil.getInstance(this).setBtnView(empty).register();
            PreventKeyboardBlockUtil.getInstance(this).setBtnView(agree).register();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreventKeyboardBlockUtil.getInstance(this).unRegister();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-visible error dialog so it does not outlive the activity window.
        if (tipsErrorDialog != null && tipsErrorDialog.isShowing()) {
            tipsErrorDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the notification settings screen continues the post-login flow, whether
        // or not notifications were turned on.
        if (requestCode == APPLICATION_NOTIFY_SWITCH_REQ_CODE) {
            jumpPhoneActivity();
        }
    }

    private void jumpPhoneActivity() {
        // User type 3 or 0 opens the individual phone screen; any other value, including the
        // default -1 when none is stored, opens the select-phone screen; this screen then
        // finishes.
        int type = (Integer) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", -1);
        if (type == 3 || type == 0) {
            Intent intent = new Intent(this, IndividualPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 推送token
     *
     * @param token token
     */
    private void updateUiWithUser(Token token) {
        // Records a completed password login (last login type 1) and saves the typed credentials
        // and the token before anything is uploaded or any screen is opened.
        PreferenceUtil.put(this, "login_status", true);
        PreferenceUtil.put(this, "pref_last_login_type", 1);

        String enteredUsername = usernameEditText.getText().toString();
        String enteredPwd = passwordEditText.getText().toString();
        PreferenceUtil.saveUsername(PhoneApp.getAppContext(), enteredUsername);
        PreferenceUtil.savePassword(PhoneApp.getAppContext(), enteredPwd);
        PreferenceUtil.savePreToken(PhoneApp.getAppContext(), token);
        //切换用户重置后缀,存储路径判断。
        UploadPermissionUtil.getInstance().setSuffix(false, false);
        String push_token = (String) PreferenceUtil.get(PhoneApp.getAppContext(), "push_token", "");
        // The push token upload happens only if a push token was stored earlier; it is
        // asynchronous and its outcome is only logged, so it never blocks navigation.
        if (!TextUtils.isEmpty(push_token)) {
            PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
            Call<ResponseBody> pushTokenCall = phoneService.uploadPushToken(token.getJWT(), new MachineInfo(push_token));
            pushTokenCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int responseCode = response.code();
                    LogUtils.iTag(TAG, "推送token上传返回码：" + responseCode);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("上传推送token请求失败")));
                }
            });
        }

        // With notifications on, navigation happens right away; otherwise the popup decides
        // between opening the settings and continuing without them.
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean notificationsEnabled = manager.areNotificationsEnabled();
        LogUtils.iTag(TAG, "通知是否被拦截：notificationsEnabled == " + notificationsEnabled);
        if (!notificationsEnabled) {
            // Confirm opens the notification settings and navigation resumes in onActivityResult;
            // cancel navigates at once.
            new XPopup.Builder(this)
                    .asConfirm("",
                            "需要从通知管理中打开通知开关，才能接收到通知。",
                            "取消",
                            "去设置",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    LogUtils.iTag(TAG, "upload file click PositiveButton， " + "jump system setting");
                                    goToSetting();
                                }
                            }, () -> jumpPhoneActivity(), false)
                    .show();
        } else {
            jumpPhoneActivity();
        }
    }

    /**
     * 字符串设置超链接
     */
    private void addHyperlinks() {
        // Character offsets below refer to this exact text; changing it requires updating every
        // span range.
        SpannableStringBuilder style = new SpannableStringBuilder("我已阅读并同意 隐私政策 及 用户协议");
        // Colours the four characters of the privacy policy label (8 to 12) and, next, the user
        // agreement label (15 to 19).
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF770D")),
                8,
                12,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF770D")),
                15,
                19,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置指定位置文字的颜色
        //构建两个需要显示点击效果的类ClickableSpan
        ClickableSpan clickToAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The fast-click guard stops a double tap from opening two web views.
                if (!FastClickUtils.isFastClick()) {
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("web_url", "file:///android_asset/UserAgreement.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The tappable range 14 to 19 covers the space before the user agreement label plus its
        // four characters.
        style.setSpan(clickToAgreement,
                14,
                19,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickToPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!FastClickUtils.isFastClick()) {
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("web_url", "file:///android_asset/PrivacyProtocol.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The tappable range 7 to 12 covers the space before the privacy policy label plus its
        // four characters.
        style.setSpan(clickToPrivacy,
                7,
                12,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps in the TextView.
        privacy_txt.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_txt.setText(style);

    }

    /**
     * 通知跳转
     */
    private void goToSetting() {
        // Links to this app's notification settings
        Intent intent = new Intent();
        // Android 8.0 and newer opens the app notification settings with the package extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 to 7.1 uses the older app_package and app_uid extras for the same
            // settings action.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // Below Android 5.0 the general app details page opens instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // Started for result so returning from settings resumes the login flow through
        // onActivityResult.
        startActivityForResult(intent, APPLICATION_NOTIFY_SWITCH_REQ_CODE);
    }

    /**
     * 提示错误
     *
     * @param errorString 错误语句
     */
    private void showLoginFailed(@StringRes Integer errorString) {
        // Cancels a pending hide first, so each new error is shown for a full 4 seconds rather
        // than being cut short by an earlier timer.
        mHandler.removeCallbacks(hideDialog);
        if (tipsErrorDialog != null) {
            tipsErrorDialog.setTipsText(getResources().getString(errorString));
            tipsErrorDialog.show();
            // Nothing is shown or scheduled if the tips dialog has not been created yet in
            // initData.
            mHandler.postDelayed(hideDialog, 4000);
        }
    }

    /**
     * 隐藏错误提示框
     */
    Runnable hideDialog = new Runnable() {
        @Override
        public void run() {
            // Checks isShowing so a dialog already closed elsewhere, for example in onDestroy, is
            // left alone.
            if (tipsErrorDialog != null && tipsErrorDialog.isShowing()) {
                tipsErrorDialog.dismiss();
            }
        }
    };

    private void showUpdateIpAlertDialog() {
        // 修改IP弹窗
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_update_ip,
                null);
        TextView title = dialogView.findViewById(R.id.edit_title);
        EditText editText = dialogView.findViewById(R.id.edit_input);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView confirm = dialogView.findViewById(R.id.confirm);
        title.setText(getResources().getString(R.string.admin_enter_hint));
        editText.setHint(getResources().getString(R.string.password_hint));

        cancel.setOnClickListener(v -> {
            adminDialog.dismiss();
        });

        confirm.setOnClickListener(v -> {
            // Only an exact match of the admin password opens the host selection dialog on top; a
            // wrong entry shows a toast and keeps this dialog open.
            if (ADMIN_PWD.equals(editText.getText().toString())) {
                showSelectIpAlertDialog();
            } else {
                ToastUtils.showToast(getResources().getString(R.string.admin_pwd_wrong));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        adminDialog = builder.create();
        adminDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps are ignored, so the dialog closes only through its cancel button or after
        // the host dialog completes.
        adminDialog.setCanceledOnTouchOutside(false);
        adminDialog.show();

    }


    /**
     * 选择多地办公切换IP
     */
    private void showSelectIpAlertDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_update_ip_select,
                null);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView confirm = dialogView.findViewById(R.id.confirm);
        RadioButton ip_nanjing_intranet = dialogView.findViewById(R.id.ip_nanjing_intranet);
        RadioButton ip_nanjing_extranet = dialogView.findViewById(R.id.ip_nanjing_extranet);
        RadioButton ip_gaungzhou_extranet = dialogView.findViewById(R.id.ip_gaungzhou_extranet);//广州电信域名IP
        // Pre-selects the option that matches the host in use: an empty value or the default host
        // selects the Guangzhou option, the first fixed host selects the Nanjing intranet option,
        // and anything else selects the Nanjing extranet option.
        String currentIp = BaseHost.DYNAMIC_HOST_IP;
        if (TextUtils.isEmpty(currentIp) || "service-host.example".equals(currentIp)) {
            // 默认是广州公网
            ip_gaungzhou_extranet.setChecked(true);
        } else if (BaseHost.DYNAMIC_HOST_IP.equals("203.0.113.10")) {
            ip_nanjing_intranet.setChecked(true);
        } else {
            ip_nanjing_extranet.setChecked(true);
        }

        cancel.setOnClickListener(v -> {
            selectDialog.dismiss();
            adminDialog.dismiss();
        });

        confirm.setOnClickListener(v -> {
            // With no option selected, confirm does nothing and the dialog stays open.
            if (!ip_nanjing_intranet.isChecked() && !ip_nanjing_extranet.isChecked() && !ip_gaungzhou_extranet.isChecked()) {
                return;
            }
            String trueIp = "";
            String trueHttpPort = "";
            if (ip_nanjing_intranet.isChecked()) {
                trueIp = "203.0.113.10";
                trueHttpPort = ":443";
            }
            if (ip_nanjing_extranet.isChecked()) {
                trueIp = "203.0.113.20";
                trueHttpPort = ":8443";
            }
            if (ip_gaungzhou_extranet.isChecked()) {
                trueIp = "service-host.example";
                trueHttpPort = ":8443";
            }
            // Persists the chosen host and its port string, which includes the leading colon so
            // the two can be joined directly.
            PreferenceUtil.put(this, "current_http_ip", trueIp);
            PreferenceUtil.put(this, "current_http_PORT", trueHttpPort);
            // Applies the new host and port to BaseHost right away, then closes both dialogs.
            BaseHost.setDynamicHostIp(trueIp);
            BaseHost.setDynamicHttpPort(trueHttpPort);
            ToastUtils.showToast("IP修改为:" + trueIp + trueHttpPort);
            selectDialog.dismiss();
            adminDialog.dismiss();
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        selectDialog = builder.create();
        selectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }
}
