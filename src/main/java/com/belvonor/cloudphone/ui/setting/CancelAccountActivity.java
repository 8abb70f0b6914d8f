/*
 * Confirms an account cancellation by asking the stored user to re-enter the password and checking
 * it with a login request. initData shows the saved username from PreferenceUtil, masks the
 * password field, strips spaces and CJK ideographs from typed text, and lets the eye icon toggle
 * plain-text display. The confirm button rejects empty input; Cancel then requires at least six
 * characters and sends individualLogin through Retrofit, turning the HTTP status into RESULT_OK or
 * a toast. The wait dialog is shown only while a request is pending and is dismissed on each
 * outcome and in onDestroy.
 */
package com.belvonor.cloudphone.ui.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.LoginRes;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelAccountActivity extends BaseActivity {

    private static final String TAG = "CancelAccountActivity";

    private EditText login_password;

    private ImageView my_eyes_new;

    private TextView phone_num;

    /**
     * True while the password is shown in plain text; starts false to match the masked
     * transformation set in initData.
     */
    private boolean new_pwd_Show = false;

    private DefaultWaitDialog waitDialog;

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
        return R.layout.activity_cancel_account;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setTitleText (R.string.tool_title_cancel_account);

        login_password = findViewById (R.id.pass_iv);
        phone_num = findViewById (R.id.text_phone_num);
        my_eyes_new = findViewById (R.id.pwd_is_show);

        login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        waitDialog = new DefaultWaitDialog (this,getWindowManager ());

        // The same stored username is sent by Cancel, so the number shown is the account being
        // checked.
        String userPhone = PreferenceUtil.getUsername (PhoneApp.getAppContext ());
        phone_num.setText (userPhone);

        login_password.addTextChangedListener(new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int j) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deleting from the Editable changes the text, which triggers this watcher again
                // on the edited content.
                for (int i = 0; i < editable.length(); i++) {
                    //获取当前字符
                    char get = editable.charAt(i);
                    // 0x4e00 to 0x9fff is the CJK Unified Ideographs block; such characters and
                    // spaces are removed from the password field.
                    if (get >= 0x4e00 && get <= 0x9fff) {
                        //编辑框剔除了中文
                        editable.delete(i, i + 1);
                    } else if (get == ' ') {
                        editable.delete(i, i + 1);
                    }
                }
            }
        });
        my_eyes_new.setOnClickListener (view -> {
            if (new_pwd_Show) {
                new_pwd_Show = false;
                login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                my_eyes_new.setImageDrawable(getResources().getDrawable(R.mipmap.login_hide_pwd_icon));
            } else {
                new_pwd_Show = true;
                login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                my_eyes_new.setImageDrawable(getResources().getDrawable(R.mipmap.login_show_pwd_icon));
            }
            // Changing the transformation method moves the cursor, so it is put back after the
            // last character.
            login_password.setSelection(login_password.getText().length());
            // Reapplies Typeface.DEFAULT after each toggle so the field keeps one font in both
            // modes.
            login_password.setTypeface(Typeface.DEFAULT);
        });

        findViewById (R.id.cancel_confirm).setOnClickListener (v -> {
            // Only emptiness is checked here; the six-character minimum is enforced inside Cancel.
            if (!(login_password.getText().length() == 0)) {
                Cancel();
            } else {
                ToastUtils.showCustomToast("密码不能为空");
            }
        });
    }

    private void Cancel() {

        String password = login_password.getText().toString();
        String username = PreferenceUtil.getUsername (PhoneApp.getAppContext ());
        PhoneService service = ApiClient.getClient ().create (PhoneService.class);
        // length above 5 means six or more: "12345" shows the minimum-length toast, "123456" sends
        // the request.
        if (password.length()>5){
            waitDialog.show ();
            Call<LoginRes> loginResCall = service.individualLogin (new LoginReq (username, password));
            loginResCall.enqueue (new Callback<LoginRes> () {
                @Override
                public void onResponse(Call<LoginRes> call, Response<LoginRes> response) {
                    // Only the HTTP status decides the outcome; the LoginRes body is not read.
                    // Retrofit on Android delivers this callback on the main thread, so views and
                    // finish can be used directly.
                    int i = response.code ();
                    waitDialog.dismiss ();
                    if (i == 200) {
                        LogUtils.i (TAG, "密码正确");
                        // Only a 200 reports RESULT_OK to the starting activity and closes this
                        // screen; every other outcome keeps it open for another try.
                        setResult (RESULT_OK);
                        finish ();
                    }else if (i == 401||i == 400){
                        ToastUtils.showCustomToast ("密码错误");
                    }else {
                        ToastUtils.showCustomToast ("服务异常");
                    }
                }

                @Override
                public void onFailure(Call<LoginRes> call, Throwable t) {
                    // Runs when no HTTP response arrives, such as a connection failure, so the
                    // dialog still has to be dismissed here.
                    waitDialog.dismiss ();
                    ToastUtils.showCustomToast ("网络异常，请检查网络");
                }
            });
        }else {
            ToastUtils.showCustomToast ("密码不能少于6位");
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing from a pending request so its window does not outlive
        // the destroyed activity.
        if(waitDialog != null && waitDialog.isShowing ()){
            waitDialog.dismiss ();
        }
        super.onDestroy ();
    }
}
