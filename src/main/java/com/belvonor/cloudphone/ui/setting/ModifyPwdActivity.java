/*
 * Lets the user set a new account password and send it to the server, and ends the session once
 * the server accepts it. Text typed into the field loses Chinese ideographs and spaces as it is
 * entered. Leaving the field or pressing submit runs checkPwd against INPUT_PATTERN, and the
 * result is kept in the shared isPwdCorrect flag. Only a non-empty, matching value reaches
 * submitPassword, which needs the token loaded in initData. After a 200 reply, logout posts
 * TOKEN_UN_VALID on EventBus and finishes the screen.
 */
package com.belvonor.cloudphone.ui.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description: 修改密码
 **/
public class ModifyPwdActivity extends BaseActivity {

    /**
     * Read once in initData. Its JWT authorises the modifyPassword call, so submitPassword must
     * not run before initData has completed.
     */
    private Token token;
    private Button pwdSubmit;
    private static final String TAG = "ModifyPwdActivity";
    private EditText newPwdEditText;
    /**
     * Snapshot of the field taken when submit is pressed. submitPassword sends this value rather
     * than reading the EditText again.
     */
    private String newPwd = "";
    /**
     * Tracks whether the password is shown as plain text. It starts false to match the masking set
     * in initData.
     */
    private boolean new_pwd_Show = false;
    /**
     * Requires at least one digit and one ASCII letter, with 6 to 16 characters of any kind. For
     * example, "abc123" matches, "abcdefg" fails for lack of a digit, and "a1" fails for being too
     * short.
     */
    private static final String INPUT_PATTERN = "^(?=.*[0-9].*)(?=.*[a-zA-Z].*).{6,16}$";
    /**
     * Result of the most recent checkPwd call. The submit and focus handlers each read it straight
     * after calling checkPwd.
     */
    private boolean isPwdCorrect;
    private ImageView my_eyes_new;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The reset-password flag picks the toolbar title. The same flag is cleared after a
        // successful change.
        if (PreferenceUtil.getResetPwd(PhoneApp.getAppContext())) {
            setTitleText(R.string.toolbar_title_setting_pwd);
        } else {
            setTitleText(R.string.toolbar_title_chang_pwd);
        }
        newPwdEditText = findViewById(R.id.new_pwd_ev);
        pwdSubmit = findViewById(R.id.check_bt);
        my_eyes_new = findViewById(R.id.pwd_is_show_two);
        newPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());


        pwdSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPwd = newPwdEditText.getText().toString();
                // Empty input is rejected here because checkPwd counts an empty string as correct.
                if (newPwd.equals("")) {
                    ToastUtils.showCustomToast("密码不能为空");
                } else {
                    checkPwd(newPwd);
                    if (isPwdCorrect && newPwd.length() >= 6) {
                        submitPassword();
                    } else {
                        ToastUtils.showCustomToast("密码格式错误");
                    }
                }
            }
        });

        // Switches between masked and plain display and swaps the eye icon to match the new state.
        my_eyes_new.setOnClickListener(v -> {
            if (new_pwd_Show) {
                new_pwd_Show = false;
                newPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                my_eyes_new.setImageDrawable(getResources().getDrawable(R.mipmap.login_hide_pwd_icon));
            } else {
                new_pwd_Show = true;
                newPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                my_eyes_new.setImageDrawable(getResources().getDrawable(R.mipmap.login_show_pwd_icon));
            }
            // Changing the transformation method can move the cursor, so the selection is put back
            // after the last character.
            newPwdEditText.setSelection(newPwdEditText.getText().length());
            newPwdEditText.setTypeface(Typeface.DEFAULT);
        });

        newPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves a non-empty field, so clearing the field shows
                // no warning.
                if (!hasFocus) {
                    if (newPwdEditText.getText().length() > 0) {
                        checkPwd(newPwdEditText.getText().toString());
                        if (!isPwdCorrect) {
                            ToastUtils.showCustomToast("新密码格式错误");
                        }
                    }
                }
            }
        });


        newPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips characters in the CJK Unified Ideographs block U+4E00 to U+9FFF, as well
                // as spaces, from the text as it is typed.
                for (int i = 0; i < editable.length(); i++) {
                    char tmp = editable.charAt(i);
                    //过滤汉字
                    if (tmp >= '\u4E00' && tmp <= '\u9fff') {
                        editable.delete(i, i + 1);
                        continue;
                    }
                    //过滤空格
                    if (tmp == ' ') {
                        editable.delete(i, i + 1);
                        continue;
                    }
                }

                // Shows a warning when 16 or more characters are present. The text itself is not
                // shortened here.
                if (editable.toString().length() >= 16) {
                    ToastUtils.showCustomToast("密码长度已经是最大长度");
                }

            }
        });


    }

    /**
     * Sets isPwdCorrect instead of returning a value. A regex match gives true, a non-matching
     * non-empty string gives false, and an empty string gives true.
     */
    private void checkPwd(String pwd) {

        Pattern pattern = Pattern.compile(INPUT_PATTERN);
        isPwdCorrect = pattern.matcher(pwd).matches();

        if (isPwdCorrect) {
            isPwdCorrect = true;
        } else {
            if (pwd.length() > 0) {
                isPwdCorrect = false;
            } else {
                isPwdCorrect = true;
            }
        }

    }


    /**
     * Sends newPwd under the "password" key with the stored JWT. The reply is handled
     * asynchronously through Retrofit's enqueue callback.
     */
    private void submitPassword() {
        PhoneService service = ApiClient.getClient().create(PhoneService.class);


        HashMap<String, Object> map = new HashMap<>();
        map.put("password", newPwd);

        Call<Void> result = service.modifyPassword(token.getJWT(), map);
        result.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                int code = response.code();
                LogUtils.iTag(TAG, "result " + response.message().toString() + "code " + code);
                // On a 200 reply, the reset flag and the saved password are cleared before logging
                // out, so the next login needs the new password.
                if (code == 200) {
                    PreferenceUtil.saveResetPwd(getApplicationContext(), false);
                    PreferenceUtil.deletePassword(getApplicationContext());
                    ToastUtils.showToast("密码修改成功，请重新登录");
                    logout();
                } else if (code == 400) {
                    ToastUtils.showCustomToast("新密码格式错误");
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }
            @Override
            public void onFailure(Call<Void> call, Throwable e) {
                // Transport failures such as no network arrive here, not in onResponse.
                LogUtils.eTag(TAG,"向WEB端发送请求失败,错误原因：" + e.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }


    /**
     * Posts TOKEN_UN_VALID with a null payload so the rest of the app can react to the ended
     * session, then closes this screen.
     */
    private void logout() {
        LogUtils.iTag(TAG, "退出登录");
        EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        finish();
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is being torn down.
        dismissAutoDialog();
        super.onDestroy();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.settings_change_pwd;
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
