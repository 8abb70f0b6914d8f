/*
 * Lets a user bind or change the account email by requesting a verification code for a new address
 * and then submitting the code with that address. The int extra keyed by BIND_EMAIL picks the
 * mode: 1, the default, binds; any other value also shows the current email masked. The code
 * button validates the address and calls requestSendEmail, whose success starts a 60-second
 * countdown that blocks resending. The confirm button validates both fields and calls bindEmail,
 * which saves the new email to preferences and closes the screen on success. Both requests use
 * Retrofit's asynchronous enqueue and report outcomes through toasts.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.EmailReq;
import com.belvonor.cloudphone.data.EmailUserReq;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyEmailActivity extends BaseActivity {
    public static final String BIND_EMAIL = "bind_email";
    public static final String MODIFY_EMAIL = "modify_email";
    private static final String TAG = "ModifyEmailActivity";
    /**
     * Loaded from preferences for the masked display, then overwritten with the field text on each
     * confirm click.
     */
    private String email = "";
    private boolean isShowPwd = false;
    /**
     * Set only when the new-email field loses focus; the confirm check for every mode except 2
     * depends on it.
     */
    private boolean isEmailCorrect = false;
    private EditText newEmailEdit, verCodeEdit;
    private Button confirm;
    private LinearLayout bind_layout;
    private TextView verCode;
    private CountDownTimer mCountDownTimer;
    /**
     * Used by both the code button, which compiles it on each click, and the focus listener;
     * matches() requires the whole text to fit, so leading or trailing spaces fail.
     */
    private String EMAIL_REGEX =
            "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";

    /**
     * Read from the BIND_EMAIL extra; 1 hides the current-email row, and 2 skips the focus-based
     * format check on confirm.
     */
    private int sign;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Token token;
    private PhoneService phoneService;
    private TextView text_email;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_modifysms;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initView();
        Intent intent = getIntent();
        // Defaults to 1 when the extra is absent, so a bare launch opens in bind mode with the
        // current-email row hidden.
        sign = intent.getIntExtra(BIND_EMAIL, 1);
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        email = PreferenceUtil.getEmail(PhoneApp.getAppContext());
        if (sign == 1){
            setTitleText(R.string.tool_title_bind_sms);
            bind_layout.setVisibility(View.GONE);
        }else{
            setTitleText(R.string.tool_title_sms);
            bind_layout.setVisibility(View.VISIBLE);
            // Needs initView to have run first, and the stored email must contain '@', otherwise
            // noPassByEmail throws.
            text_email.setText(noPassByEmail(email));
        }
        phoneService = ApiClient.getClient().create(PhoneService.class);
        //获取验证码
        verCode.setOnClickListener(view ->{
            String emailreg = EMAIL_REGEX;
            Pattern emailPatternA = Pattern.compile(emailreg);
            Matcher emailMatcherA = emailPatternA.matcher(newEmailEdit.getText().toString());
            // Clicks that FastClickUtils reports as fast are dropped without any toast.
            if (!FastClickUtils.isFastClick()){
                // Empty input is checked before the pattern, so it gets its own empty-email toast
                // rather than a format error.
                if (newEmailEdit.getText().toString().equals("")) {
                    ToastUtils.showCustomToast("邮箱不能为空");
                } else if (!emailMatcherA.matches()) {
                    ToastUtils.showCustomToast("邮箱格式错误");
                } else {
                    // The send request is made only when a network is reported available;
                    // otherwise only a toast is shown.
                    if (isNetwork()){
                        requestSendEmail();
                    }else{
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                    }
                }
            }
        });

        newEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only on focus loss; an empty field clears the flag silently,
                // while non-empty invalid text also shows a format toast.
                if (!hasFocus) {
                    Pattern emailPattern = Pattern.compile(EMAIL_REGEX);
                    Matcher matcher = emailPattern.matcher(newEmailEdit.getText().toString());
                    if (!matcher.matches()) {
                        if (newEmailEdit.getText().length()>0) {
                            ToastUtils.showCustomToast("邮箱格式错误");
                        }
                        isEmailCorrect = false;
                    } else {
                        isEmailCorrect = true;
                    }
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field overwrites email before any check, so after this it no longer holds
                // the stored address.
                email = newEmailEdit.getText().toString();
                String code = verCodeEdit.getText().toString();
                // Mode 2 only checks that both fields are non-empty before binding.
                if (sign == 2) {
                    if (email.equals("")) {
                        ToastUtils.showCustomToast("邮箱不能为空");
                    } else if (code.equals("")) {
                        ToastUtils.showCustomToast("验证码不能为空");
                    } else {
                        bindEmail();
                    }
                } else {
                    if (email.equals("")) {
                        ToastUtils.showCustomToast("邮箱不能为空");
                    } else if (code.equals("")) {
                        ToastUtils.showCustomToast("验证码不能为空");
                    } else if (!isEmailCorrect || email.equals("")){
                        ToastUtils.showCustomToast("邮箱格式错误");
                    }else{
                        bindEmail();
                    }
                }
            }
        });
    }

    /**
     * Static and uses the application context, so it can be called without an activity;
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
     */
    public static boolean isNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) PhoneApp.getAppContext().getSystemService(PhoneApp.getAppContext().CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    private void bindEmail(){
        LogUtils.iTag(TAG,"bindEmail 绑定邮箱");
        String code = verCodeEdit.getText().toString();
        String email_text = newEmailEdit.getText().toString();
        // The JWT comes from the token loaded in initData, so initData must run before any confirm
        // click.
        phoneService.modifyEmail(token.getJWT(),new EmailUserReq(code, email_text)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                int code = response.code();
                LogUtils.iTag(TAG,"bindEmail onResponse response code "+code);
                // Both 200 and 201 count as HTTP success; the body code is then checked, and only
                // one specific value is treated as a wrong verification code, while any other
                // value counts as success.
                if (code == 200 || code == 201){
                    ResponseCode responseCode = response.body();
                    if (responseCode.getCode() == 6667) {
                        ToastUtils.showCustomToast("邮箱验证码错误，请重新获取");
                    }else{
                        LogUtils.iTag(TAG,"绑定成功");
                        // The saved address is the one captured when the request was built, not
                        // whatever the field holds when the reply arrives.
                        PreferenceUtil.saveEmail(PhoneApp.getAppContext(), email_text);
                        ToastUtils.showToast( "绑定成功");
                        finish();
                    }
                }else if (code == 400){
                    ToastUtils.showCustomToast("登录密码错误，请重新输入");
                }else{
                    ToastUtils.showToast("服务异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                LogUtils.eTag(TAG,"向WEB端发送请求失败,错误原因："+t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    /**
     * Requires an '@'. Otherwise the first substring gets a negative end and throws.
     */
    private String noPassByEmail(String email){
        String name = email.substring(0, email.indexOf('@'));
        String domain = email.substring(email.indexOf('@'), email.length());

        String hidden;
        String masked;
        if(name.length()>3) {
            hidden = name.substring(3, name.length());
            masked = name.substring(0, 3) + "****";
            Log.i(TAG, "start " + masked + "  " + hidden);
            return masked + domain;
        }else{
            masked = "****";
            return masked + domain;
        }
    }

    private void requestSendEmail() {
        phoneService.requestEmailsend(new EmailReq(newEmailEdit.getText().toString())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                int code = response.code();
                // A response without a body is ignored silently, with no toast and no countdown.
                if (response.body() != null){
                    ResponseCode body = response.body();
                    Log.i(TAG, "code  " + code+body.getCode());
                    // Three specific body codes each map to their own refusal toast; any other
                    // body code under HTTP 200 or 201 counts as sent and starts the countdown.
                    if (code == 201 || code == 200) {
                        if (body.getCode() == 7567) {
                            ToastUtils.showCustomToast("超出当天最大发送次数");
                        }else if (body.getCode() == 7566){
                            ToastUtils.showCustomToast("发送过于频繁");
                        }else if (body.getCode() == 7568){
                            ToastUtils.showCustomToast("图片验证码过期，请重新切换");
                        }else{
                            LogUtils.iTag(TAG,"发送成功");
                            timerStart();
                        }
                    } else {
                        ToastUtils.showCustomToast("服务异常");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                LogUtils.eTag(TAG,"向WEB端发送请求失败,错误原因："+t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    private void timerStart() {
        Log.i(TAG, "开始倒计时");
        // A running timer is kept rather than replaced, so repeated successes can't stack
        // countdowns; onFinish clears the field so the next success builds a fresh one.
        if (mCountDownTimer == null) {
            // 60000 ms in total with 1000 ms ticks; each tick keeps the button disabled and greyed
            // until onFinish restores it.
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long l) {
                    verCode.setEnabled(false);
                    verCode.setText("重新获取(" + l / 1001 + "s)");
                    verCode.setTextColor(Color.parseColor("#B5B5B5"));
                }

                @Override
                public void onFinish() {
                    mCountDownTimer = null;
                    verCode.setEnabled(true);
                    verCode.setText("获取验证码");
                    verCode.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                }
            }.start();
        }
        // Runs even when a timer was already running, moving focus to the code field after every
        // successful send.
        verCodeEdit.setFocusable(true);
        verCodeEdit.setFocusableInTouchMode(true);
        verCodeEdit.requestFocus();
    }

    private void initView() {
        newEmailEdit = findViewById(R.id.for_new_email);
        verCodeEdit = findViewById(R.id.for_new_ver_code);
        confirm = findViewById(R.id.for_confirm);
        bind_layout = findViewById(R.id.text_bind);
        verCode = findViewById(R.id.sms_receive_ver_code);
        text_email = findViewById(R.id.text_email);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its callbacks stop touching this activity's views after
        // destruction.
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        dismissAutoDialog();
        super.onDestroy();
    }

}
