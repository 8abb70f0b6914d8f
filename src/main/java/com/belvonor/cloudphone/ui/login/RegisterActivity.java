/*
 * Runs the phone-number sign-up screen. It checks the phone number and password as the user types
 * or leaves a field, asks the server whether the number is already registered, loads a picture
 * code, requests an SMS code and finally posts the registration. initData wires every listener,
 * and initView must run before it because every listener uses the views that initView finds.
 * checkMobile and checkPwd set the isNumCorrect and isPwdCorrect flags and the shared error line,
 * and the click handlers read those flags right after calling them. checkPhone does its network
 * call on a thread of its own and sets isRegister, which the register button reads; the other
 * requests use enqueued Retrofit callbacks.
 */
package com.belvonor.cloudphone.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.GraphicVerCodeReq;
import com.belvonor.cloudphone.data.Mobile;
import com.belvonor.cloudphone.data.MobileCheckReq;
import com.belvonor.cloudphone.data.RegisterUser;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.SmsVerReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The flow is fed by three server answers. The picture-code request fills the pic_ver image. The
 * mobile check sets isRegister and may trigger the SMS request. The SMS request starts the resend
 * countdown when it succeeds.
 */
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    /**
     * Full image address built in requestPicVer from the host URL plus the path the server
     * returns.
     */
    private String IMAGE_URI;
    private Button register;
    private TextView verCode;
    private TextView login, privacy_text;
    private EditText phone_num_edit;
    private ImageView pic_ver, clear_iv, my_eyes, pwd_is_show_confirm;
    private EditText confirm_pwd_edit, ver_code_edit, new_pwd_edit, pic_code_edit;
    private CheckBox read_agree;
    private LinearLayout agree_main;
    /**
     * Updated in checkPhone to the field's current text when the server reports the number as
     * already registered.
     */
    private String phoneNum = "";
    /**
     * The last 11-digit number for which the phone text watcher started a registration check. This
     * keeps repeated edits that end on the same number from checking it twice.
     */
    private String check_phone = "";
    private TextView errorTipsText;
    private LinearLayout errorTips;
    /**
     * The value of ver is cut from the picture path in requestPicVer. username and newPwd are
     * copied from the fields when the register button is clicked.
     */
    private String ver = "", username = "", newPwd = "";
    /**
     * Holds the SMS code read from ver_code_edit on a register click.
     */
    private String email_code = "";
    /**
     * Set only by checkMobile and read right after it by the focus, text and click handlers.
     */
    private boolean isNumCorrect = false;
    private GraphicVerCodeReq graphicVerCodeReq;
    /**
     * Set only by checkPwd. It is true when the new password is empty or matches INPUT_PATTERN,
     * and the confirmation equals it.
     */
    private boolean isPwdCorrect = false;
    /**
     * Set to false when the SMS request fails at the network level.
     */
    private boolean isNeedSend = true;
    private boolean isNeedShow = false;
    private ImageView backIv;
    /**
     * Passed as the fourth argument of RegisterUser in registerUsers.
     */
    private int USER_PER = 1;
    private PhoneService phoneService;
    //是否显示密码
    private boolean isShowPwd = false;
    //是否开始检测
    private boolean isChecked = false;
    //是否注册
    private boolean isRegister = false;
    //是否显示确认密码
    private boolean isShowConfirmPwd = false;
    //定时器
    private CountDownTimer mCountDownTimer;
    /**
     * Needs a leading 1, then a digit from 3 to 9, then nine more digits: 11 characters in all.
     * For example, 13812345678 matches, while 12812345678 fails at the second digit.
     */
    private String PHONE_REGEX = "1[3-9]\\d{9}";//手机号码正则表达式
    /**
     * Two lookaheads require at least one digit and at least one ASCII letter anywhere, and
     * .{6,16} limits the length. For example, abc123 passes, abcdef fails for lack of a digit, and
     * a 17-character mix fails on length.
     */
    private static final String INPUT_PATTERN = "^(?=.*[0-9].*)(?=.*[a-zA-Z].*).{6,16}$";
    /**
     * Holds the most recent background thread started by checkPhone.
     */
    private Thread checkThread;
    /**
     * A handler on the main looper. onDestroy clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The views must be looked up before any listener below touches them.
        initView();
        phoneService = ApiClient.getClient().create(PhoneService.class);
        addHyperlinks();
        // Both password fields start masked, which matches isShowPwd and isShowConfirmPwd starting
        // out false.
        confirm_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        new_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        phone_num_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the phone field validates it, and asks the server about it only if the
                // format is valid and no check is already running.
                if (!hasFocus) {
                    checkMobile();
                    if (isNumCorrect && !isChecked) {
                        checkPhone(false);
                    }
                }
            }
        });
        phone_num_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field holds text. INVISIBLE keeps its
                // space in the layout.
                if (phone_num_edit.getText().length() > 0) {
                    clear_iv.setVisibility(View.VISIBLE);
                } else {
                    clear_iv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any number shorter than 11 digits empties the SMS code field, so a code typed
                // for an earlier number is not kept.
                if (phone_num_edit.getText().length() < 11) {
                    ver_code_edit.setText("");
                } else {
                    // 校验手机号是否正确, 如果不正确显示提示.
                    checkMobile();
                    // A server check starts only when the 11-digit text differs from the last
                    // checked number. check_phone is updated even when a check is already running,
                    // so that number is not retried on a later edit.
                    if (isNumCorrect && !check_phone.equals(s.toString())) {
                        if (!isChecked) {
                            checkPhone(false);
                        }
                        check_phone = s.toString();
                    }
                }
            }
        });

        pic_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture asks the server for a fresh picture code.
                requestPicVer();
            }
        });
        new_pwd_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving either password field runs the format and match check, which updates
                    // the error line.
                    checkPwd();
                }
            }
        });
        confirm_pwd_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkPwd();

                }
            }
        });

        new_pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //不能输入中文和空格
                for (int i = 0; i < s.length(); i++) {
                    char charAt = s.charAt(i);
                    // Characters in the range U+4E00 to U+9FFF (CJK ideographs) and spaces are
                    // removed from the text as it is typed.
                    if (charAt >= '\u4E00' && charAt <= '\u9FFF') {
                        s.delete(i, i + 1);
                    } else if (charAt == ' ') {
                        s.delete(i, i + 1);
                    }
                }
                // Longer input is kept; the toast only warns about it, and checkPwd later rejects
                // anything over 16 characters.
                if (s.toString().length() > 16) {
                    ToastUtils.showCustomToast("新密码长度不超过16位");
                }
            }
        });

        confirm_pwd_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On leaving the confirmation field, a non-empty confirmation that differs
                    // from the new password brings up a mismatch toast.
                    String attr_pwd = confirm_pwd_edit.getText().toString();
                    if (!TextUtils.isEmpty(attr_pwd)) {
                        String newPwd = new_pwd_edit.getText().toString();
                        if (!attr_pwd.equals(newPwd)) {
                            ToastUtils.showCustomToast("两次密码不一致");
                        }
                    }

                }
            }
        });

        confirm_pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //不能输入中文和空格
                for (int i = 0; i < s.length(); i++) {
                    char charAt = s.charAt(i);
                    if (charAt >= '\u4E00' && charAt <= '\u9FFF') {
                        s.delete(i, i + 1);
                    } else if (charAt == ' ') {
                        s.delete(i, i + 1);
                    }
                }
                if (s.toString().length() > 16) {
                    ToastUtils.showCustomToast("密码长度不超过16位");
                }
            }
        });
        clear_iv.setOnClickListener(view -> {
            // Emptying the field also fires the phone text watcher, which then clears the SMS code
            // field because the length is below 11.
            phone_num_edit.setText("");
        });
        my_eyes.setOnClickListener(view -> {
            // Switches between masked and plain text. The flag, the transformation and the icon
            // change together, so the icon always shows the current mode.
            if (isShowPwd) {
                isShowPwd = false;
                new_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                my_eyes.setImageDrawable(getResources().getDrawable(R.mipmap.login_hide_pwd_icon));
            } else {
                isShowPwd = true;
                new_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                my_eyes.setImageDrawable(getResources().getDrawable(R.mipmap.login_show_pwd_icon));
            }
            // The cursor is put back at the end of the text and the typeface is set to the default
            // after the transformation is swapped.
            new_pwd_edit.setSelection(new_pwd_edit.getText().length());
            new_pwd_edit.setTypeface(Typeface.DEFAULT);
        });
        // The same show and hide toggle as above, applied to the confirmation field with its own
        // flag.
        pwd_is_show_confirm.setOnClickListener(view -> {
            if (isShowConfirmPwd) {
                isShowConfirmPwd = false;
                confirm_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd_is_show_confirm.setImageDrawable(getResources().getDrawable(R.mipmap.login_hide_pwd_icon));
            } else {
                isShowConfirmPwd = true;
                confirm_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd_is_show_confirm.setImageDrawable(getResources().getDrawable(R.mipmap.login_show_pwd_icon));
            }
            confirm_pwd_edit.setSelection(confirm_pwd_edit.getText().length());
            confirm_pwd_edit.setTypeface(Typeface.DEFAULT);
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen and closes this one, so back does not return here.
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = phone_num_edit.getText().toString();
                newPwd = new_pwd_edit.getText().toString();
                email_code = ver_code_edit.getText().toString();
                String confirmPwd = confirm_pwd_edit.getText().toString();
                // The checks run in a fixed order, and each failure shows its toast and stops.
                // Empty fields come first, then a password mismatch, then a missing SMS code, then
                // the agreement box.
                if (username.equals("") || newPwd.equals("") || confirmPwd.equals("")) {
                    ToastUtils.showCustomToast("账号信息不能为空");
                    return;
                }
                if (!newPwd.equals(confirmPwd)) {
                    ToastUtils.showCustomToast("两次密码不一致");
                    return;
                }
                if (email_code.equals("")) {
                    ToastUtils.showCustomToast("验证码不能为空");
                    return;
                }
                if (!read_agree.isChecked()) {
                    ToastUtils.showCustomToast("请先阅读并勾选该隐私政策");
                    return;
                }
                // The flags are refreshed from the current text before they are read, because a
                // field may have changed since it last lost focus.
                checkMobile();
                checkPwd();
                LogUtils.i("RegisterActivity", "isNumCorrect " + isNumCorrect + isPwdCorrect + username.length() + newPwd.length());
                // isRegister holds the result of the last server check. If no check has finished
                // it is still false, and the registration request is sent.
                if (username.length() == 11 && newPwd.length() >= 6 && isPwdCorrect && isNumCorrect) {
                    if (!isRegister) {
                        // 如果用户没注册的情况下.
                        registerUsers();
                    } else {
                        ToastUtils.showCustomToast("该账户已注册");
                    }
                }
            }

        });

        verCode.setOnClickListener(view -> {
            // FastClickUtils filters out rapid repeat taps before any validation runs.
            if (!FastClickUtils.isFastClick()) {
                checkMobile();
                checkPwd();
                // Passing true makes checkPhone request an SMS code once the server confirms the
                // number is not yet registered.
                if (isNumCorrect && isPwdCorrect) {
                    checkPhone(true);
                }
            }
        });
        // A picture code is loaded as soon as the screen is set up.
        requestPicVer();
    }

    /**
     * 从服务器获取此手机号的注册状态.
     *
     * @param isAlic 未注册时是否发送短信验证码.
     */
    synchronized private void checkPhone(boolean isAlic) {
        // The number is read on the calling thread before the worker starts, so the request uses
        // the text as it was when the check began.
        LogUtils.iTag("开始检测手机号是否存在");
        final String phone = phone_num_edit.getText().toString();
        // isChecked is set before the thread starts and cleared at the end of run, so a call made
        // while a check is in flight returns without a request.
        if (isChecked) {
            return;
        }
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks, which is why this call runs on its own thread instead of
                    // the main one.
                    Response<MobileCheckReq> resp = phoneService.checkMobile(new Mobile(phone)).execute();
                    if (resp.code() == 200) {
                        if (resp.body() != null) {
                            MobileCheckReq mobileCheckReq = resp.body();
                            // Changing views and flags read by the click handlers is moved back to
                            // the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A false result means the number is free. The SMS code is
                                    // requested only when the caller asked for it, and the error
                                    // line is hidden first.
                                    if (!mobileCheckReq.isResult()) {
                                        isRegister = false;
                                        if (isAlic) {
                                            errorTips.setVisibility(View.INVISIBLE);
                                            requestSendSms();
                                        }
                                    } else {
                                        isRegister = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                errorTipsText.setText("该账户已注册");
                                                errorTips.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        // phoneNum is changed only when it differs from the
                                        // current field text.
                                        if (!phoneNum.equals(phone_num_edit.getText().toString())) {
                                            phoneNum = phone_num_edit.getText().toString();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtils.showCustomToast("服务器异常，请联系管理员");
                    }
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showCustomToast("网络异常，请检查网络");
                        }
                    });
                    e.printStackTrace();
                }
                // This runs after both the success path and an IOException, so a later check is
                // always allowed again.
                isChecked = false;
            }
        });
        isChecked = true;
        checkThread.start();
    }

    private void addHyperlinks() {
        SpannableStringBuilder stringBuilder;
        // Counted by character index: 隐私政策 takes 8 to 12 and 用户协议 takes 15 to 19 of this
        // 19-character text. The end index of each span is exclusive.
        stringBuilder = new SpannableStringBuilder("我已阅读并同意 隐私政策 及 用户协议");
        //设置文本字体颜色

        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF770D")), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF770D")), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span from 14 to 19 opens the local user agreement page. It starts one character
        // earlier than the colour span, so the space before the words can also be tapped.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!FastClickUtils.isFastClick()) {
                    Intent intent = new Intent(RegisterActivity.this.getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("web_url", "file:///android_asset/UserAgreement.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link style is turned off so the clickable part shows only the orange colour,
                // with no underline.
                ds.setUnderlineText(false);
            }
        }, 14, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The span from 7 to 12 opens the local privacy page. Like the other link, it starts at
        // the space before the coloured words.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!FastClickUtils.isFastClick()) {
                    Intent intent = new Intent(RegisterActivity.this.getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("web_url", "file:///android_asset/PrivacyProtocol.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // handlers.
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_text.setText(stringBuilder);
    }


    private void registerUsers() {
        // The phone number fills both of the first two RegisterUser arguments, followed by the
        // password, USER_PER and the SMS code typed in the field.
        phoneService.register(new RegisterUser(phone_num_edit.getText().toString(), phone_num_edit.getText().toString(), new_pwd_edit.getText().toString(), USER_PER, ver_code_edit.getText().toString())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                int code = response.code();
                // An HTTP 200 counts as a failure only when the body carries code 6667, which the
                // message reports as a wrong SMS code. Any other 200 body changes nothing on
                // screen.
                if (code == 200) {
                    if (response.body() != null && response.body().getCode() == 6667) {
                        ToastUtils.showCustomToast("手机验证码错误");
                        errorTips.setVisibility(View.VISIBLE);
                        errorTipsText.setText("手机验证码错误");
                    }
                } else if (code == 201) {
                    LogUtils.i("注册成功 code  " + code + "message " + response.message().toString());
                    ToastUtils.showToast("注册成功");
                    errorTips.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if (code == 409) {
                    ToastUtils.showCustomToast("该账户已存在");
                    errorTips.setVisibility(View.VISIBLE);
                    errorTipsText.setText("该账户已存在");
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                LogUtils.eTag(TAG, "向WEB端发送请求失败,错误原因：" + t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    private void initView() {
        backIv = findViewById(R.id.back_iv);
        // The back arrow acts the same as the system back button.
        backIv.setOnClickListener(view -> onBackPressed());
        phone_num_edit = findViewById(R.id.phone_num);
        new_pwd_edit = findViewById(R.id.new_pwd);
        confirm_pwd_edit = findViewById(R.id.confirm_pwd);
        ver_code_edit = findViewById(R.id.ver_code);
        read_agree = findViewById(R.id.read_agree);
        register = findViewById(R.id.register_login);
        login = findViewById(R.id.existing_login);
        // The orange part of the HTML string sets the colour of the 立即登录 link text.
        login.setText(Html.fromHtml("我已有账号,<font color='#FF770D'>立即登录</font>"));
        agree_main = findViewById(R.id.agree_main);
        verCode = findViewById(R.id.receive_ver_code);
        pic_code_edit = findViewById(R.id.pic_pwd);
        pic_ver = findViewById(R.id.pic_verCode);
        privacy_text = findViewById(R.id.privacy_text);
        clear_iv = findViewById(R.id.register_user_clear_iv);
        my_eyes = findViewById(R.id.register_pwd_is_show_iv);
        pwd_is_show_confirm=findViewById(R.id.pwd_is_show_confirm);
        errorTips = findViewById(R.id.error_area);
        errorTipsText = findViewById(R.id.error_tips);
    }

    private void checkPwd() {
        // An over-long password is rejected before the pattern is compiled. The pattern would also
        // fail it, but this gives the same message sooner.
        if (new_pwd_edit.getText().length() > 16) {
            isPwdCorrect = false;
            errorTips.setVisibility(View.VISIBLE);
            errorTipsText.setText("密码格式错误（6-16位英文字母、数字组合）");
            return;
        }
        Pattern passWordPattern = Pattern.compile(INPUT_PATTERN);
        Matcher passWordMatcher = passWordPattern.matcher(new_pwd_edit.getText().toString());
        // A failed match is an error only when the field has text. An empty password falls through
        // to the match check, and the register click rejects empty fields before this runs.
        if (!passWordMatcher.matches() && new_pwd_edit.getText().toString().length() > 0) {
            isPwdCorrect = false;
            errorTips.setVisibility(View.VISIBLE);
            errorTipsText.setText("密码格式错误（6-16位英文字母、数字组合）");
        } else {
            errorTips.setVisibility(View.INVISIBLE);
            isPwdCorrect = true;
            // The confirmation is compared only after the format passes, so a format error is
            // shown instead of a mismatch.
            if (!new_pwd_edit.getText().toString().equals(confirm_pwd_edit.getText().toString())) {
                isPwdCorrect = false;
                errorTips.setVisibility(View.VISIBLE);
                errorTipsText.setText("两次密码输入不一致");
            } else {
                errorTips.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void checkMobile() {
        Pattern pattern = Pattern.compile(PHONE_REGEX);
        Matcher matcher = pattern.matcher(phone_num_edit.getText().toString());
        String sp = phone_num_edit.getText().toString();
        // The pattern already demands exactly 11 characters, so the length test agrees with it.
        // Both conditions are needed for isNumCorrect to be true.
        if (matcher.matches() && sp.length() == 11) {
            errorTips.setVisibility(View.INVISIBLE);
            isNumCorrect = true;
        } else {
            isNumCorrect = false;
            // The text is set before the error area is shown, so the line never shows an old
            // message.
            errorTipsText.setText("手机号格式错误");
            errorTips.setVisibility(View.VISIBLE);
        }
    }

    private void requestPicVer() {
        phoneService.pictureConfirm().enqueue(new Callback<GraphicVerCodeReq>() {
            @Override
            public void onResponse(Call<GraphicVerCodeReq> call, Response<GraphicVerCodeReq> response) {
                int code = response.code();
                LogUtils.i(TAG, " 图形验证获取成功：code " + code + "message " + response.message().toString());
                // The body is stored before the status is tested, so graphicVerCodeReq is replaced
                // even when the status is not 200 or 201.
                graphicVerCodeReq = response.body();
                if (code == 200 || code == 201) {
                    IMAGE_URI = BaseHost.getHttpHostUrl() + graphicVerCodeReq.getPath();
                    // ver takes the four characters just before the last dot in the path. For
                    // example, for /img/abcd.png the last dot is at index 9, so substring(5, 9)
                    // gives abcd.
                    ver = graphicVerCodeReq.getPath().substring(
                            graphicVerCodeReq.getPath().lastIndexOf('.') - 4, graphicVerCodeReq.getPath().lastIndexOf('.'));
                    LogUtils.i(TAG, "获取成功 path: " + graphicVerCodeReq.getPath() + " /uuid " +
                            graphicVerCodeReq.getUuid() + "//  ver " + ver);
                    // Glide loads the image into pic_ver and shows a fallback icon if the load
                    // fails.
                    Glide.with(getApplicationContext()).load(Uri.parse(IMAGE_URI))
                            .error(R.mipmap.file_list_un_thumb_icon)
                            .into(pic_ver);
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<GraphicVerCodeReq> call, Throwable t) {
                LogUtils.eTag(TAG, "网络响应失败 " + t.getMessage());
                // On a network failure the same fallback icon as Glide's error image is shown.
                pic_ver.setImageResource(R.mipmap.file_list_un_thumb_icon);
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    private void requestSendSms() {
        final Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // A new user has no stored token: the code is then requested without one. A stored token
        // that has expired posts code 500 on the EventBus instead.
        if (token == null || token.isValid()) {
            // A null JWT is sent when there is no stored token. The request carries only the phone
            // number from the field.
            phoneService.requestSmsSend(token == null ? null : token.getJWT(), new SmsVerReq(
                    phone_num_edit.getText().toString())).enqueue(new Callback<ResponseCode>() {
                @Override
                public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                    int code = response.code();
                    ResponseCode req;
                    // A response with no body gives no message at all, whatever its status.
                    if (response.body() != null) {
                        req = response.body();
                        LogUtils.iTag(TAG, "短信验证请求成功 : code  " + code + req.getCode());
                        if (code != 201 && code != 200) {
                            ToastUtils.showCustomToast("服务器异常，请联系管理员");
                        } else {
                            // Within a 200 or 201 reply, the body code selects the message: 7567
                            // is the daily send limit, 7566 is sending too often, and 7568 is an
                            // expired picture code. Any other value counts as sent.
                            if (req.getCode() == 7567) {
                                ToastUtils.showCustomToast("超出当天最大发送次数");
                            } else if (req.getCode() == 7566) {
                                ToastUtils.showCustomToast("发送过于频繁");
                            } else if (req.getCode() == 7568) {
                                ToastUtils.showCustomToast("图片验证码过期，请重新切换");
                            } else {
                                LogUtils.iTag(TAG, "发送成功");
                                // The countdown starts only on a successful send, which keeps the
                                // get-code button disabled while it runs.
                                timerStart();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseCode> call, Throwable t) {
                    LogUtils.eTag(TAG, "网络异常 " + t.getMessage());
                    isNeedSend = false;
                    ToastUtils.showCustomToast("网络异常，请检查网络");
                }
            });
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            // Posts a TOKEN_UN_VALID event with a null payload instead of sending the request.
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        }
    }

    private void timerStart() {
        LogUtils.i(TAG, "开始倒计时");
        // If a countdown is already running, no new timer is made; only the focus moves to the
        // code field below.
        if (mCountDownTimer == null) {
            // Runs for 60000 ms with a tick every 1000 ms. Each tick disables the button and
            // rewrites its label with the seconds left.
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    verCode.setEnabled(false);
                    verCode.setText("重新获取(" + (int) (millisUntilFinished / 1001) + "s)");
                    verCode.setTextColor(Color.parseColor("#B5B5B5"));
                }

                @Override
                public void onFinish() {
                    // The field is cleared when the countdown ends, so the next successful send
                    // can start a new timer.
                    mCountDownTimer = null;
                    verCode.setText("获取验证码");
                    verCode.setEnabled(true);
                    verCode.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                }
            }.start();
        }
        // After a send, the cursor moves to the code field so the user can type the SMS code.
        ver_code_edit.setFocusable(true);
        ver_code_edit.setFocusableInTouchMode(true);
        ver_code_edit.requestFocus();
    }


    @Override
    protected void onDestroy() {
        dismissAutoDialog();
        // Cancelling the timer stops onTick and onFinish from touching views after the activity is
        // gone.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mHandler = null;
        super.onDestroy();
    }
}
