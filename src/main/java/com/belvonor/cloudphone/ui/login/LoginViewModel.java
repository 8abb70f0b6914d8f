/*
 * Drives the login screen: it validates form input into a form-state LiveData, sends password or
 * SMS-code login requests through Retrofit, and publishes each outcome as a LoginResult on a
 * second LiveData. Before sending, the password flows update the remembered-credentials map and
 * preferences according to the save-password flag, which updateSavePassword must set before login
 * or individualLogin runs for it to apply. On a successful individual or SMS login, user type,
 * user id and account name are written to preferences before the result is posted, so observers
 * can read them once they see success. uploadPushToken is separate and needs a valid stored token.
 */
package com.belvonor.cloudphone.ui.login;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.LoginRes;
import com.belvonor.cloudphone.data.MachineInfo;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.login.LoginRepository;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewModel extends ViewModel {

    private static final String TAG = "LoginViewModel";
    /**
     * Validation outcome for the form; only this class writes it, and the view sees it through the
     * read-only LiveData returned by getLoginFormState.
     */
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    /**
     * Each request callback below sets one LoginResult here: a Token on success, or a string
     * resource id or server message on failure.
     */
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();

    private LoginRepository loginRepository;

    /**
     * Defaults to false, so a password login before updateSavePassword(true) removes that username
     * from the remembered map. Only login and individualLogin read it; the SMS flow ignores it.
     */
    private boolean isSavePassWord = false;

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void login(String username, String password) {
        // Map from username to password, kept as one serialized object; each call reads it,
        // changes it and writes it back, so entries for other usernames survive. The cast assumes
        // the stored object is such a map.
        Map<String, String> userInfoMap = (Map<String, String>) PreferenceUtil.getObject(PhoneApp.getAppContext(), "user_info_map");
        if (userInfoMap == null) {
            userInfoMap = new HashMap<>();
        }

        // When saving, the credentials go both to the single last-user keys and to the map; when
        // not, only this username's map entry is dropped and the single keys stay as
        // updateSavePassword left them.
        if (isSavePassWord) {
            LogUtils.iTag(TAG, "用户选择记住密码。");
            SPUtils.getInstance("cloud_phone").put("pref_user_name", username);
            SPUtils.getInstance("cloud_phone").put("pref_user_pwd", password);
            userInfoMap.put(username, password);
        } else {
            userInfoMap.remove(username);
        }
        PreferenceUtil.saveObject(PhoneApp.getAppContext(), "user_info_map", userInfoMap);


        // The request is asynchronous; the method returns before any result, which arrives only
        // through loginResult.
        PhoneService service = ApiClient.getNewClient().create(PhoneService.class);
        LogUtils.iTag(TAG, "向WEB端发起登录请求。username = " + username);
        Call<Token> call = service.login(new LoginReq(username, password));
        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(@NonNull Call<Token> call, @NonNull Response<Token> response) {
                // Status picks the result: 200 wraps the body as the Token (null if the body is
                // empty), 400 and 401 map to login_failed, and any other code, such as 500, maps
                // to server_failed.
                int code = response.code();
                if (code == 200) {
                    LogUtils.iTag(TAG, "接收到WEB端响应，登录成功，code == " + code);
                    // setValue must run on the main thread; this relies on Retrofit delivering
                    // these callbacks there.
                    loginResult.setValue(new LoginResult(response.body()));
                } else if (code == 401 || code == 400) {
                    LogUtils.eTag(TAG, "接收到WEB端响应，登录失败，账号或密码错误 code == " + code);
                    loginResult.setValue(new LoginResult(R.string.login_failed));
                } else {
                    LogUtils.eTag(TAG, "接收到WEB端响应，登录失败，服务器异常 code == " + code);
                    loginResult.setValue(new LoginResult(R.string.server_failed));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Token> call, @NonNull Throwable throwable) {
                LogUtils.eTag(TAG, "向WEB端发送登录请求失败,错误原因：" + throwable.getMessage());
                // Reached when no HTTP response arrived at all, such as a timeout or no
                // connection, so it is reported as a network error rather than a server one.
                loginResult.setValue(new LoginResult(R.string.net_failed));
            }
        });
    }

    /**
     * Does the same credential bookkeeping and status mapping as login, but calls the individual
     * endpoint, whose LoginRes body also carries user type, trial dates and user id that are saved
     * before the token is published.
     */
    public void individualLogin(String username, String password) {

        Map<String, String> userInfoMap = (Map<String, String>) PreferenceUtil.getObject(PhoneApp.getAppContext(), "user_info_map");
        if (userInfoMap == null) {
            userInfoMap = new HashMap<>();
        }

        if (isSavePassWord) {
            LogUtils.iTag(TAG, "用户选择记住密码。");
            SPUtils.getInstance("cloud_phone").put("pref_user_name", username);
            SPUtils.getInstance("cloud_phone").put("pref_user_pwd", password);
            userInfoMap.put(username, password);
        } else {
            userInfoMap.remove(username);
        }
        PreferenceUtil.saveObject(PhoneApp.getAppContext(), "user_info_map", userInfoMap);


        PhoneService service = ApiClient.getNewClient().create(PhoneService.class);
        LogUtils.iTag(TAG, "向WEB端发起登录请求。username = " + username);
        Call<LoginRes> call = service.individualLogin(new LoginReq(username, password));
        call.enqueue(new Callback<LoginRes>() {
            @Override
            public void onResponse(@NonNull Call<LoginRes> call, @NonNull Response<LoginRes> response) {
                int code = response.code();
                int userType;
                if (code == 200) {
                    LogUtils.iTag(TAG, "接收到WEB端响应，登录成功，code == " + code);
                    try {
                        LoginRes loginRes = response.body();
                        // A null body throws here and is caught below, turning into server_failed.
                        userType = loginRes.userType;

                        // Example: userType 1 with trialStartDate "" stores 4 and still saves the
                        // user id; userType 1 with a start date stays 1.
                        if (loginRes.userType == 1 && TextUtils.isEmpty(loginRes.trialStartDate)) {
                            // 类型 1 但没有试用开始日期的账号归为类型 4
                            userType = 4;
                        }

                        LogUtils.iTag(TAG, "用户类型为：" + userType);
                        // Written before the later steps, so if anything below throws, the stored
                        // type stays updated while the result reports server_failed.
                        PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", userType);

                        String trialEndDate = loginRes.trialEndDate;
                        if (!TextUtils.isEmpty(trialEndDate)) {
                            // The date gets a midnight time appended before the expiry check; only
                            // true is ever written here, so a flag set by an earlier login is not
                            // cleared by this one.
                            if (PhoneApp.isExpire(trialEndDate + " 00:00:00")) {
                                SPUtils.getInstance("cloud_phone").put("user_trial_end", true);
                            }
                        }

                        SPUtils.getInstance("cloud_phone").put("user_today_tree_trial", loginRes.flag);
                        // The account name is saved even when the save-password flag is off; only
                        // the password depends on that flag.
                        SPUtils.getInstance("cloud_phone").put("pref_user_name", username);
                        // Any other user type, for example 3, leaves the stored user_id as an
                        // earlier login set it.
                        if (userType == 1 || userType == 2 || userType == 4) {
                            LogUtils.iTag(TAG, "是个人用户,用户id == " + loginRes.userId);
                            PreferenceUtil.put(PhoneApp.getAppContext(), "user_id", loginRes.userId);
                        }

                        // Only the jwt from the response is wrapped, so observers get the same
                        // Token shape as from login.
                        loginResult.setValue(new LoginResult(new Token(loginRes.jwt)));
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "解析登录数据失败：" + Log.getStackTraceString(e));
                        loginResult.setValue(new LoginResult(R.string.server_failed));
                    }


                } else if (code == 401 || code == 400) {
                    LogUtils.eTag(TAG, "接收到WEB端响应，登录失败，账号或密码错误 code == " + code);
                    loginResult.setValue(new LoginResult(R.string.login_failed));
                } else {
                    LogUtils.eTag(TAG, "接收到WEB端响应，登录失败，服务器异常 code == " + code);
                    loginResult.setValue(new LoginResult(R.string.server_failed));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginRes> call, @NonNull Throwable throwable) {
                LogUtils.eTag(TAG, "向WEB端发送登录请求失败,错误原因：" + throwable.getMessage());
                loginResult.setValue(new LoginResult(R.string.net_failed));
            }
        });
    }

    /**
     * 短信验证码登录
     */
    public void individualSmsLogin(String mobile, String captcha) {
        // No password bookkeeping happens here, and isSavePassWord is not consulted.
        PhoneService service = ApiClient.getNewClient().create(PhoneService.class);
        HashMap<String, Object> loginParam = new HashMap<>();
        loginParam.put("mobile", mobile);
        loginParam.put("captcha", captcha);

        Call<LoginRes> call = service.individualSmsLogin(loginParam);
        call.enqueue(new Callback<LoginRes>() {
            @Override
            public void onResponse(@NonNull Call<LoginRes> call, @NonNull Response<LoginRes> response) {
                int code = response.code();
                if (code == 200) {
                    LogUtils.iTag(TAG, "接收到WEB端响应，登录成功，code == " + code);
                    try {
                        LoginRes loginRes = response.body();
                        LogUtils.iTag(TAG, "用户类型为：" + loginRes.userType);
                        // Unlike individualLogin, the raw type is stored with no 1-to-4 remapping,
                        // and user_id is saved for every type.
                        PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", loginRes.userType);
                        PreferenceUtil.put(PhoneApp.getAppContext(), "user_id", loginRes.userId);
                        SPUtils.getInstance("cloud_phone").put("pref_user_name", mobile);
                        // Clears any remembered password; pref_user_name now holds the mobile
                        // number instead of a password account name.
                        SPUtils.getInstance("cloud_phone").remove("pref_user_pwd");
                        loginResult.setValue(new LoginResult(new Token(loginRes.jwt)));
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "解析登录数据失败：" + Log.getStackTraceString(e));
                        loginResult.setValue(new LoginResult(R.string.server_failed));
                    }

                } else if (code == 401 || code == 400) {
                    LogUtils.eTag(TAG, "接收到WEB端响应，登录失败，验证码失效或错误 code == " + code);
                    try {
                        // The error body is read as JSON with a msg field; that text goes to the
                        // String constructor so the view can show the server's own wording.
                        JSONObject responseJson = new JSONObject(response.errorBody().string());
                        String msg = responseJson.getString("msg");
                        loginResult.setValue(new LoginResult(msg));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // Falls back to a fixed resource when the body cannot be read or lacks
                        // msg, for example plain text or a JSON object without that key.
                        loginResult.setValue(new LoginResult(R.string.login_sms_failed));
                    }

                } else {
                    LogUtils.eTag(TAG, "接收到WEB端响应，登录失败，服务器异常 code == " + code);
                    loginResult.setValue(new LoginResult(R.string.server_failed));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginRes> call, @NonNull Throwable throwable) {
                LogUtils.eTag(TAG, "向WEB端发送登录请求失败,错误原因：" + throwable.getMessage());
                loginResult.setValue(new LoginResult(R.string.net_failed));
            }
        });
    }

    public void uploadPushToken(String pushToken) {
        LogUtils.iTag(TAG, "uploadPushToken: ");
        // Requires a stored, valid token; if it is missing or invalid, a TOKEN_UN_VALID event is
        // posted on the default EventBus and nothing is sent, even when pushToken is set.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("token 失效。")));
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        // Checked after the token, so an empty push token with an invalid token still triggers the
        // token event.
        if (TextUtils.isEmpty(pushToken)) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("推送token为空。")));
            return;
        }
        LogUtils.iTag(TAG, "向web端上报推送 token,机型：" + Build.MANUFACTURER.toUpperCase());
        // The JWT is passed with a MachineInfo built from the push token; the outcome is only
        // logged, and nothing is published to loginResult.
        Call<ResponseBody> call = ApiClient.getClient().create(PhoneService.class).uploadPushToken(token.getJWT(), new MachineInfo(pushToken));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                if (code == 200) {
                    LogUtils.iTag(TAG, "推送token上传成功，返回码：" + code);
                } else {
                    LogUtils.eTag(TAG, "推送token上传失败，返回码：" + code);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("上传推送token请求失败")));
            }
        });

    }

    /**
     * Sets loginFormState once per call: a username error wins, the password is checked only if
     * the username passes, and with both valid the state is the plain valid one. Example: ("",
     * "x") gives invalid_username only; ("bob", " ") gives invalid_password.
     */
    public void loginDataChanged(String username, String password) {
        boolean isValid = true;
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
            isValid = false;
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
            isValid = false;
        }

        if (isValid) {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    /**
     * Applies the same checks and produces the same states as loginDataChanged.
     */
    public void checkChanged(String userName, String password) {
        boolean isValid = true;
        if (!isUserNameValid(userName)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
            isValid = false;
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
            isValid = false;
        }

        if (isValid) {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // Username check: email format if it contains '@', otherwise non-blank
    public boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return !username.trim().isEmpty();
        }
    }

    // Password check: non-blank
    public boolean isPasswordValid(String password) {
        return password != null && !password.trim().isEmpty();
    }


    public void updateSavePassword(boolean savePassWord) {
        // Enabling only sets the flag; nothing is stored until the next login or individualLogin
        // call.
        isSavePassWord = savePassWord;
        if (!isSavePassWord) {
            // Disabling clears the single remembered password at once, but the user_info_map entry
            // is removed only by a later password login.
            SPUtils.getInstance("cloud_phone").remove("pref_user_pwd");
        }

    }
}
