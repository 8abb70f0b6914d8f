/*
 * Runs a two-step password reset. First the user enters a phone number and an SMS code, which are
 * exchanged for a login token; then the user enters a new password, which is sent with that token.
 * Edits to the phone field check it against an 11-digit mobile pattern and, once it is valid, ask
 * the server on a background thread whether the number is registered. Tapping the code button
 * repeats that check, requests an SMS and starts a 60-second countdown. The confirm button acts on
 * whichever area is visible, and the listeners share state through fields such as isNumCorrect,
 * isRegister, isChecked and token.
 */
package com.belvonor.cloudphone.ui.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.LoginRes;
import com.belvonor.cloudphone.data.Mobile;
import com.belvonor.cloudphone.data.MobileCheckReq;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {
    private static final String TAG = "ForgetPasswordActivity";
    private ImageView my_eyes;
    private EditText new_pwd_edit;
    private EditText ver_code_edit;
    private EditText phone_num_edit;
    private Button confirm;
    private TextView verCode;
    private String username = "";
    private String email_code = "";
    private boolean isShowPwd = false;
    /**
     * Written only by checkMobile, so each listener calls checkMobile before reading it to match
     * the current phone text.
     */
    private boolean isNumCorrect = false;
    private boolean isPwdCorrect = false;
    /**
     * Holds the result of the last registration check. It starts true, so confirm can call
     * modifyPwd before any server answer has arrived.
     */
    private volatile boolean isRegister = true;
    private boolean isNeedShow = false;
    private PhoneService phoneService;
    private ImageView clear_iv;
    private CountDownTimer mCountDownTimer;
    private LinearLayout getVerArea;
    private LinearLayout modifyArea;
    private ImageView backIv;
    /**
     * Set from the SMS-login response in modifyPwd. modifyArea becomes visible only after this is
     * assigned, and step two reads its JWT.
     */
    private Token token;
    /**
     * True while a registration-check thread is running; checkPhone returns early while it is set,
     * so only one check is in flight at a time.
     */
    private boolean isChecked = false;
    /**
     * The two lookaheads require at least one digit and one ASCII letter, and the length must be 6
     * to 16. For example abc123 matches, abcdef fails for lack of a digit, and a1 fails as too
     * short.
     */
    private static final String INPUT_PATTERN = "^(?=.*[0-9].*)(?=.*[a-zA-Z].*).{6,16}$";
    private Thread checkThread;
    /**
     * The pattern is a 1, then a digit from 3 to 9, then nine more digits, for 11 digits in all.
     * For example 13812345678 matches, while 12812345678 fails on its second digit.
     */
    private String PHONE_REGEX = "1[3-9]\\d{9}";
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Styles the status bar before returning the layout id. LIGHT_STATUS_BAR gives dark icons over
     * the head_bg colour, and LAYOUT_FULLSCREEN lets content draw beneath the bar.
     */
    @Override
    protected int setLayoutId() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        window.setStatusBarColor(getResources().getColor(R.color.head_bg));
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initView must run first, because every listener attached below refers to the views it
        // looks up.
        initView();
        phoneService = ApiClient.getNewClient().create(PhoneService.class);
        // The field starts masked, matching isShowPwd = false.
        new_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
        phone_num_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, an invalid non-empty number is reported; an empty field raises
                // no toast.
                if (!hasFocus) {
                    checkMobile();
                    if (!isNumCorrect) {
                        if (phone_num_edit.getText().length() > 0)
                            ToastUtils.showCustomToast("手机号格式错误");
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
                // The clear button shows only while there is text. INVISIBLE keeps its space in
                // the layout.
                if (phone_num_edit.getText().length() > 0) {
                    clear_iv.setVisibility(View.VISIBLE);
                } else {
                    clear_iv.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Below 11 characters, any typed code is cleared, so a code does not stay after
                // its number is edited. At 11 or more, a valid number starts a registration check
                // without sending an SMS, unless a check is already running.
                if (phone_num_edit.getText().length() < 11) {
                    ver_code_edit.setText("");
                } else {
                    checkMobile();
                    if (isNumCorrect) {
                        if (!isChecked) {
                            checkPhone(false);
                        }
                    } else {
                        if (phone_num_edit.getText().length() > 0)
                            ToastUtils.showCustomToast("手机号格式错误");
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

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (phone_num_edit.getText().length() < 11) {
                    ver_code_edit.setText("");
                } else {
                    checkMobile();
                    if (isNumCorrect) {
                        if (!isChecked) {
                            checkPhone(false);
                        }
                    } else {
                        if (phone_num_edit.getText().length() > 0)
                            ToastUtils.showCustomToast("手机号格式错误");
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

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // FastClickUtils filters out repeated taps. checkPhone(true) requests the SMS only if the
        // server reports the number as registered.
        verCode.setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                if (isNumCorrect||phone_num_edit.getText().toString().length()==11) {
                    checkPhone(true);
                } else {
                    ToastUtils.showCustomToast("请先正确输入手机号");
                }
            }
        });
        /*登录密码*/
        new_pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes CJK unified ideographs (U+4E00 to U+9FFF) and spaces. Each delete
                // re-triggers this watcher on the shortened text, so a character shifted into an
                // index already visited is still examined in that nested pass.
                for (int index = 0; index < s.length(); index++) {
                    char charAt = s.charAt(index);
                    if (charAt >= 0x4E00 && charAt <= 0x9FFF) {
                        //这是中文
                        s.delete(index, index + 1);
                    } else if (charAt == ' ') {
                        s.delete(index, index + 1);
                    }

                }
                // This only warns; the text is not cut, and checkPwd later rejects anything over
                // 16 characters.
                if (s.toString().length() > 16)
                    ToastUtils.showCustomToast("新密码长度必须小于16位");
            }
        });
        // Clearing also fires the phone watchers, which empty the code field because the length
        // drops below 11.
        clear_iv.setOnClickListener(v ->
                phone_num_edit.setText(""));
        my_eyes.setOnClickListener(v -> {
            if (isShowPwd) {
                //当前显示密码，改为隐藏
                isShowPwd = false;
                new_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                my_eyes.setImageDrawable(this.getResources().getDrawable(R.mipmap.login_hide_pwd_icon));
            } else {
                //否则显示密码
                isShowPwd = true;
                new_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                my_eyes.setImageDrawable(this.getResources().getDrawable(R.mipmap.login_show_pwd_icon));
            }
            new_pwd_edit.setSelection(new_pwd_edit.getText().length());
            //                setTypeface必须设置在setTransformationMethod方法后面
            new_pwd_edit.setTypeface(Typeface.DEFAULT);
        });

        //修改密码接口
        confirm.setOnClickListener(view -> {
            // The visible area marks the step: getVerArea for phone and code, otherwise modifyArea
            // for the new password once modifyPwd has succeeded.
            if (getVerArea.getVisibility() == View.VISIBLE) {
                //忘记密码页面
                username = phone_num_edit.getText().toString();
                email_code = ver_code_edit.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showCustomToast("请输入手机号");
                } else if (email_code.equals("")) {
                    ToastUtils.showCustomToast("请输入验证码");
                } else {
                    // The check is rerun because the field may have changed since the last check.
                    // isRegister reflects the latest server answer and stays true until one says
                    // otherwise.
                    checkMobile();
                    if (username.length() == 11 && isNumCorrect) {
                        if (isRegister) {
                            modifyPwd();
                        } else {
                            ToastUtils.showCustomToast("该手机号未注册");
                        }
                    } else {
                        ToastUtils.showCustomToast("账号格式错误");

                    }
                }
            } else {
                //重置密码页面
                checkPwd();
                // An empty field also passes checkPwd and is sent unchanged.
                if (isPwdCorrect) {
                    String password = new_pwd_edit.getText().toString();
                    HashMap<String, Object> body = new HashMap<>();
                    body.put("password", password);
                    // The JWT comes from step one. token is set here, because modifyArea is shown
                    // only after modifyPwd stores it.
                    Call<Void> voidCall = phoneService.modifyPassword(token.getJWT(), body);
                    voidCall.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                            int code = response.code();
                            LogUtils.iTag(TAG, "result " + response.message().toString() + "code " + code);
                            // On 200 the saved password is removed and this activity finishes. A
                            // 400 is shown as a format error, and any other code as a server
                            // error.
                            if (code == 200) {
                                //密码修改成功，删除本地密码，跳转登录页面
                                ToastUtils.showToast("密码修改成功，请重新登录");
                                PreferenceUtil.deletePassword(getApplicationContext());
                                finish();
                            } else if (code == 400){
                                ToastUtils.showCustomToast("新密码格式错误");
                            } else {
                                ToastUtils.showCustomToast("服务器异常，请联系管理员");
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            LogUtils.eTag(TAG, "向WEB端发送请求失败,错误原因：" + t.getMessage());
                            ToastUtils.showCustomToast("网络异常，请检查网络");
                        }
                    });
                } else {
                    ToastUtils.showCustomToast("新密码格式错误");
                }
            }
        });
    }

    /**
     * Sets isPwdCorrect from the current field: a full match of INPUT_PATTERN or an empty field
     * passes. For example pass12 passes, while password fails for lack of a digit.
     */
    private void checkPwd() {
        //密码须同时包含数字和字母，长度6-16位
        Pattern pattern = Pattern.compile(INPUT_PATTERN);
        String password = new_pwd_edit.getText().toString();
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches() || new_pwd_edit.getText().toString().length() <= 0) {
            isPwdCorrect = true;
        } else {
            isPwdCorrect = false;
        }
    }

    /**
     * matches() requires the whole text to fit PHONE_REGEX, so any extra leading or trailing
     * character sets isNumCorrect to false.
     */
    private void checkMobile() {
        Pattern r = Pattern.compile(PHONE_REGEX);
        Matcher matcher = r.matcher(phone_num_edit.getText().toString());
        String phone = phone_num_edit.getText().toString();
        //手机格式正确
        if (matcher.matches() && phone.length() == 11) {
            isNumCorrect = true;
        } else {
            isNumCorrect = false;
        }
    }

    /**
     * synchronized together with isChecked lets only one check start at a time. The flag is set
     * before start() and cleared when the thread finishes. The request uses a blocking execute()
     * on the new thread and posts UI work back with runOnUiThread. With isAlic true, an SMS is
     * requested once the number is confirmed registered.
     */
    private synchronized void checkPhone(boolean isAlic) {
        //验证当前手机号是否已注册，需要时发送验证码
        LogUtils.iTag("开始检测手机号是否存在");
        // The number is read here on the calling thread, so the worker never touches the view.
        String phoneNum = phone_num_edit.getText().toString();
        if (isChecked) {
            return;
        }
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Call<MobileCheckReq> call = phoneService.checkMobile(new Mobile(phoneNum));
                try {
                    Response<MobileCheckReq> result = call.execute();
                    if (result.code() == 200) {
                        if (result.body() != null) {
                            MobileCheckReq checkMobile = result.body();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isRegister is written on the UI thread, where the confirm
                                    // listener reads it.
                                    if (!checkMobile.isResult()) {
                                        isRegister = false;
                                        ToastUtils.showCustomToast("该账号未注册，无法重置密码");
                                    } else {
                                        isRegister = true;
                                        if (isAlic) {
                                            requestSendSms();
                                        }
                                    }

                                }
                            });
                        }
                    } else {
                        ToastUtils.showCustomToast("服务器异常，请联系管理员");
                    }
                } catch (IOException e) {
                    ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showCustomToast("网络异常，请检查网络");
                        }
                    });
                    e.printStackTrace();
                }
                // The flag is cleared on success, on a non-200 status and on IOException alike, so
                // a later edit or tap can check again.
                isChecked = false;
            }
        });
        isChecked = true;
        checkThread.start();
    }

    /**
     * Logs in with the mobile number and SMS code; the returned JWT is what authorises
     * modifyPassword in step two. A 200 switches the view to the password area. A 400 or 401 shows
     * the msg field of the JSON error body, falling back to login_sms_failed if the body cannot be
     * read or parsed. Any other status shows a generic toast.
     */
    private void modifyPwd() {
        // Builds its own service from a new client instead of using the phoneService field.
        PhoneService phoneService = ApiClient.getNewClient().create(PhoneService.class);
        HashMap<String, Object> loginParums = new HashMap<>();
        loginParums.put("mobile", username);
        loginParums.put("captcha", email_code);
        phoneService.individualSmsLogin(loginParums).enqueue(new Callback<LoginRes>() {
            @Override
            public void onResponse(@NonNull Call<LoginRes> call, @NonNull Response<LoginRes> response) {
                int code = response.code();
                if (code == 200) {
                    LogUtils.iTag(TAG, "接收到WEB端响应，登录成功，code == " + code);
                    LoginRes res = response.body();
                    token = new Token(res.jwt);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getVerArea.setVisibility(View.GONE);
                            modifyArea.setVisibility(View.VISIBLE);
                        }
                    });

                } else if (code == 401 || code == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        ToastUtils.showCustomToast(jsonObject.getString("msg"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showCustomToast(getString(R.string.login_sms_failed));
                    }
                }else{
                    ToastUtils.showCustomToast("服务器异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginRes> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "向WEB端发送登录请求失败,错误原因：" + t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    /**
     * Success is judged by the code inside the response body, not by the HTTP status. A body code
     * of 200 starts the countdown; any other code shows the body's message. A missing body shows a
     * server-error toast.
     */
    private void requestSendSms() {
        //发送短信验证码
        HashMap<String, Object> loginParums = new HashMap<>();
        loginParums.put("mobile", phone_num_edit.getText().toString());
        phoneService.requestSmsSend(loginParums).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCode> call, @NonNull Response<ResponseCode> response) {
                int code = response.code();
                if (response.body() != null) {
                    ResponseCode responseCode = response.body();
                    LogUtils.i(TAG, "短信验证请求成功 code  " + code + responseCode.getCode());
                    if (responseCode.getCode() == 200) {
                        //验证码已成功发送，请及时查收
                        LogUtils.iTag(TAG, "发送成功");
                        timerStart();
                        ToastUtils.showCustomToast("验证码已发送到你的手机，请及时查收");
                    } else {
                        ToastUtils.showCustomToast(responseCode.getMessage());
                    }
                }else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCode> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "向WEB端发送请求失败,错误原因：" + t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    /**
     * A timer is created only when none is running, so a repeated success does not start a second
     * countdown. It runs 60000 ms in total and ticks every 1000 ms, keeping the button disabled.
     * onFinish re-enables the button and clears the field so the next success can start a new
     * timer.
     */
    private void timerStart() {
        /*用于倒计时*/
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    //设置是否可点击
                    verCode.setEnabled(false);
                    //这里设置点击后，按钮上的倒计时显示。
                    verCode.setText("重新获取(" + millisUntilFinished / 1001 + "s)");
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
        // Focus moves to the code field so the user can type the code just sent.
        ver_code_edit.setFocusable(true);
        ver_code_edit.setFocusableInTouchMode(true);
        ver_code_edit.requestFocus();
    }

    private void initView() {
        phone_num_edit = findViewById(R.id.for_phone_num);
        new_pwd_edit = findViewById(R.id.for_new_pwd);
        ver_code_edit = findViewById(R.id.for_ver_code);
        confirm = findViewById(R.id.forget_confirm);
        verCode = findViewById(R.id.for_receive_ver_code);
        my_eyes = findViewById(R.id.forget_pwd_is_show_iv);
        clear_iv = findViewById(R.id.forget_user_clear_iv);
        backIv = findViewById(R.id.back_iv);
        getVerArea = findViewById(R.id.get_ver_area);
        modifyArea = findViewById(R.id.get_modify_area);
        // The back icon goes through onBackPressed, so it behaves like the system back action.
        backIv.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        dismissAutoDialog();
        // Cancelling a running countdown stops its ticks from updating views after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mHandler = null;
        super.onDestroy();
    }
}
