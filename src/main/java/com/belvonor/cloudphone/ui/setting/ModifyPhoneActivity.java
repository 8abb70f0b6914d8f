/*
 * Lets a signed-in user change the account's bound mobile number in up to two steps, tracked by
 * `sign`. When a number is stored, step one sends an SMS code to that number and checks it with
 * `verifyPhone`. On success `sign` drops to 0, and step two sends a code to the newly typed number
 * and submits it with `modifyPhone`. With no stored number the activity starts directly at step
 * two. Each code request first asks `checkMobile`, on a background thread, whether the typed
 * number is already bound; `requestSendSms` then starts a 60-second `CountDownTimer` that locks
 * the send button.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.belvonor.cloudphone.data.ForgetPwdReq;
import com.belvonor.cloudphone.data.GraphicVerCodeReq;
import com.belvonor.cloudphone.data.Mobile;
import com.belvonor.cloudphone.data.MobileCheckReq;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.SmsVerReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改当前账户的手机号
 */
public class ModifyPhoneActivity extends BaseActivity {
    private static final String TAG = "ModifyPhoneActivity";
    private TextView phoneNum;
    private EditText phoneEdit, verCodeEdit;
    private Button confirm;
    private TextView vercode;
    private String ver = "", user_name = "";
    private Token token;
    private ImageView clear_iv;
    private LinearLayout phone_iv;
    private LinearLayout phone_layout;
    private GraphicVerCodeReq graphicVerCodeReq;
    private PhoneService phoneService;
    private String email_code = "";
    private String IMAGE_URI;
    private CountDownTimer mCountDownTimer;
    private DefaultWaitDialog waitDialog;
    /**
     * Step flag: 1 means the stored number must be verified before a new one can be bound, and 0
     * means the typed number is the one being bound. `initData` sets it to 0 when nothing is
     * stored, and `Check` sets it to 0 after a successful verification.
     */
    private int sign = 1;
    private boolean isNeedShow = false;
    private boolean isNeedSend = true;
    /**
     * Updated only when the input reaches exactly 11 characters. It keeps its last value while the
     * text is shorter, so the confirm path also checks the length itself.
     */
    private boolean isNumCorrect = false; //是否有效手机号
    /**
     * Matches 11 digits that start with 1 followed by 3 to 9. For example, 13812345678 matches and
     * 12812345678 does not.
     */
    private String PHONE_REGEX = "1[3-9]\\d{9}";
    private Handler mHandler = new Handler(Looper.getMainLooper());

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
        return R.layout.activity_modify_phone;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.tool_title_modifyNum);
        initView();
        // The service is created before any listener can fire, because the click handlers and
        // request methods all use it.
        phoneService = ApiClient.getClient().create(PhoneService.class);
        // This value is read once and captured by the listeners below. The duplicate-number checks
        // therefore compare against the number stored when the screen opened, even after the step
        // changes.
        String phone = PreferenceUtil.getPhone(PhoneApp.getAppContext());
        if (!TextUtils.isEmpty(phone)) {
            phone_layout.setVisibility(View.VISIBLE);
            // Masks the middle four digits, e.g. 13812345678 becomes 138****5678; a stored value
            // shorter than 7 characters is shown as it is.
            phoneNum.setText(phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));

        } else {
            // Without a stored number the masked row is hidden and only the input row is shown,
            // and there is no stored number to verify first.
            phone_layout.setVisibility(View.GONE);
            phone_iv.setVisibility(View.VISIBLE);
            sign = 0;

        }
        waitDialog = new DefaultWaitDialog(ModifyPhoneActivity.this, getWindowManager());
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns only for 1 to 10 characters when focus leaves the field. An empty field
                // gives no toast.
                if (!hasFocus && phoneEdit.getText().length() > 0
                        && phoneEdit.getText().length() < 11) {
                    ToastUtils.showCustomToast("手机号格式错误");
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 11) {
                    if (Pattern.compile(PHONE_REGEX).matcher(phoneEdit.getText().toString()).matches() && phoneEdit.getText().toString().length() == 11)/*正则表达式校验手机号码格式*/
                        isNumCorrect = true;
                    else
                        isNumCorrect = false;
                }
            }
        });
        // Send-code button. The format check runs in step two only, and the typed number must
        // differ from the stored one before the network check runs.
        vercode.setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                // Because `&&` binds tighter than `||`, `sign == 1` skips the format test
                // entirely. In step one a code can be requested even with an empty input field.
                if (sign == 1 || Pattern.compile(PHONE_REGEX).matcher(phoneEdit.getText().toString()).matches()
                        && phoneEdit.getText().toString().length() == 11) {
                    if (phoneEdit.getText().toString().equals(phone)) {
                        ToastUtils.showCustomToast("请勿重复绑定手机号");
                    } else if (isNetwork()) {
                        checkPhone();
                    } else {
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                    }

                } else {
                    ToastUtils.showCustomToast("手机号格式错误");
                }
            }
        });
        clear_iv.setOnClickListener(view -> phoneEdit.setText(""));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time. The same button either verifies the stored
                // number or submits the new one, depending on `sign`.
                email_code = verCodeEdit.getText().toString();
                user_name = phoneEdit.getText().toString();
                if (user_name.equals(phone)) {
                    ToastUtils.showCustomToast("请勿重复绑定手机号");
                } else if (sign == 1) {
                    if (email_code.equals("")) {
                        ToastUtils.showCustomToast("验证码不能为空");
                    } else {
                        // The wait dialog is shown only for the step-one check, and `Check`
                        // dismisses it in both of its callbacks.
                        waitDialog.show();
                        Check(); //原手机号验证
                    }
                } else {
                    if (user_name.equals("")) {
                        ToastUtils.showCustomToast("手机号不能为空");
                    } else if (email_code.equals("")) {
                        ToastUtils.showCustomToast("验证码不能为空");
                    } else {
                        // With 11 characters, `isNumCorrect` reflects the current text because the
                        // watcher last ran at that length. For example, 12812345678 is rejected
                        // here even though its length is right.
                        if (phoneEdit.getText().toString().length() != 11 || !isNumCorrect) {
                            ToastUtils.showCustomToast("手机号格式错误");
                        } else {
                            modifyPhone();
                        }

                    }
                }
            }
        });

    }

    /**
     * Step one: sends the stored number and the typed code to `verifyPhone` with the token's JWT.
     * Only an HTTP 200 whose body code is 6666 advances the screen to step two.
     */
    private void Check() {
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        String phone1 = PreferenceUtil.getPhone(PhoneApp.getAppContext());
        String code = verCodeEdit.getText().toString();
        phoneService.verifyPhone(token.getJWT(), new ForgetPwdReq(phone1, code)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                int responseCode = response.code();
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                LogUtils.iTag(TAG, "校验本机号：" + responseCode);
                if (responseCode == 200) {
                    if (response.body() != null) {
                        ResponseCode resCode = response.body();
                        if (resCode.getCode() == 6666) {
                            //验证通过
                            setTitleText(R.string.tool_title_modifyNum);
                            phone_iv.setVisibility(View.VISIBLE);
                            verCodeEdit.setText("");
                            isNeedSend = true;
                            isNeedShow = false;
                            phoneEdit.requestFocus(); //获取焦点
                            // A countdown left over from the step-one SMS would keep the button
                            // disabled. Cancelling it here lets a code be requested for the new
                            // number at once; the button is restyled only when a timer was
                            // running.
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                                mCountDownTimer = null;
                                vercode.setEnabled(true);
                                vercode.setText("获取验证码");
                                vercode.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                            }
                            // From here on, `vercode` and `confirm` take the step-two paths, and
                            // `requestSendSms` targets the typed number.
                            sign = 0;

                        } else {
                            ToastUtils.showCustomToast("验证码有误，请重新输入");
                        }
                    }
                } else {
                    ToastUtils.showCustomToast("服务异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                LogUtils.eTag(TAG, "网络异常");
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    /**
     * Step two: submits the typed number and code to `modifyPhone`. HTTP 200 or 201 is needed
     * before the body is inspected.
     */
    private void modifyPhone() {
        String phone = phoneEdit.getText().toString();
        String code = verCodeEdit.getText().toString();
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        phoneService.modifyPhone(token.getJWT(), new ForgetPwdReq(phone, code)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                if (responseCode == 200 || responseCode == 201) {

                    try {
                        byte[] bytes = response.body().bytes();
                        if (bytes == null) {
                            return;
                        }

                        Gson gson = new Gson();
                        // Any body that parses to a JSON object is reported as a wrong code.
                        // Success is reported only when parsing yields no object.
                        JsonObject responseString = gson.fromJson(new String(bytes), JsonObject.class);
                        if (responseString != null) {
                            ToastUtils.showCustomToast("验证码有误，请重新输入");
                            return;
                        }
                        ToastUtils.showToast("修改成功");
                        // On success the new number replaces the stored one, so later screens and
                        // the next visit to this one use it, and then the activity closes.
                        phoneNum.setText(phone);
                        PreferenceUtil.savePhone(PhoneApp.getAppContext(), phone);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                    }

                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "向WEB端发送请求失败,错误原因：" + t.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }


    /**
     * Returns true only when an active network exists and reports itself available. It uses the
     * application context, so it can be called without an activity.
     */
    public static boolean isNetwork() {
        ConnectivityManager cm = (ConnectivityManager) PhoneApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Always queries the number typed in `phoneEdit`, even in step one. The synchronous
     * `execute()` runs on a new thread because it blocks, and results that touch the UI are posted
     * back with `runOnUiThread`.
     */
    private synchronized void checkPhone() {
        LogUtils.iTag("开始检测手机号是否存在");
        String phoneNum = phoneEdit.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<MobileCheckReq> response = phoneService.checkMobile(new Mobile(phoneNum)).execute();
                    int code = response.code();
                    if (code == 200) {
                        if (response.body() != null) {
                            MobileCheckReq body = response.body();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A true result means the number is already bound to another
                                    // account, so no SMS is sent. Otherwise the flow continues to
                                    // `requestSendSms` on the UI thread.
                                    if (body.isResult() == true) {
                                        ToastUtils.showCustomToast("该手机号已被绑定其他账号!");
                                    } else {
                                        requestSendSms();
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
            }
        }).start();
    }

    /**
     * Sends the SMS request with the stored token's JWT. A missing or invalid token sends nothing
     * and instead posts a `TOKEN_UN_VALID` event on `EventBus` for other components to handle.
     */
    private void requestSendSms() {
        Log.i(TAG, "开始倒计时");
        // In step one the code goes to the stored number, falling back to the typed one if nothing
        // is stored; in step two it goes to the typed number.
        String phoneNum = (sign == 1 && false == TextUtils.isEmpty(PreferenceUtil.getPhone(PhoneApp.getAppContext()))
                ? PreferenceUtil.getPhone(PhoneApp.getAppContext()) : phoneEdit.getText().toString());
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token != null && token.isValid()) {
            Call<ResponseCode> call = phoneService.requestSmsSend(token.getJWT(), new SmsVerReq(phoneNum));
            call.enqueue(new Callback<ResponseCode>() {
                @Override
                public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                    int code = response.code();
                    // When the body is null, no toast is shown and the timer does not start,
                    // whatever the HTTP code.
                    if (null != response.body()) {
                        ResponseCode resCode = response.body();
                        LogUtils.i(TAG, "短信验证请求成功 code  " + code + resCode.getCode());
                        if (code == 201 || code == 200) {
                            // Three business codes each show their own refusal message. Any other
                            // code with HTTP 200 or 201 counts as sent and starts the countdown.
                            if (resCode.getCode() == 7567) {
                                ToastUtils.showCustomToast("超出当天最大发送次数");
                            } else if (resCode.getCode() == 7566) {
                                ToastUtils.showCustomToast("发送过于频繁");
                            } else if (resCode.getCode() == 7568) {
                                ToastUtils.showCustomToast("图片验证码过期，请重新切换");
                            } else {
                                LogUtils.iTag(TAG, "发送成功");
                                timerStart();
                                ToastUtils.showCustomToast("验证码已发送到你的手机，请及时查收");
                            }
                        } else {
                            ToastUtils.showCustomToast("服务器异常，请联系管理员");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseCode> call, Throwable t) {
                    LogUtils.eTag(TAG, "网络响应失败 " + t.getMessage());
                    ToastUtils.showCustomToast("网络异常，请检查网络");
                }
            });
        } else {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

    }


    /**
     * Creates a timer only if none is running, so repeated successes cannot stack countdowns.
     * Focus still moves to the code field each time.
     */
    private void timerStart() {
        if (mCountDownTimer == null) {
            // 60 seconds in total, ticking every second. The button stays disabled until
            // `onFinish` or a cancel in `Check`.
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    vercode.setEnabled(false);
                    vercode.setText("重新获取(" + millisUntilFinished / 1001 + "s)");
                    vercode.setTextColor(Color.parseColor("#B5B5B5"));

                }

                @Override
                public void onFinish() {
                    // Clearing the reference lets the next successful send create a fresh timer in
                    // `timerStart`.
                    mCountDownTimer = null;
                    vercode.setEnabled(true);
                    vercode.setText("获取验证码");
                    vercode.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                }
            }.start();
        }


        verCodeEdit.setFocusable(true);
        verCodeEdit.setFocusableInTouchMode(true);
        verCodeEdit.requestFocus();
    }

    private void initView() {
        phoneNum = findViewById(R.id.text_phonenum);
        phoneEdit = findViewById(R.id.phoneNum_edit);
        verCodeEdit = findViewById(R.id.vercode_edit);
        confirm = findViewById(R.id.aa_confirm);
        vercode = findViewById(R.id.phone_receive_ver_code);
        phone_layout = findViewById(R.id.phone_layout);
        clear_iv = findViewById(R.id.change_user_clear_iv);
        phone_iv = findViewById(R.id.phone_iv);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // The dialog is dismissed and released only while it is showing. Otherwise the reference
        // is kept as it is.
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
        super.onDestroy();
    }
}
