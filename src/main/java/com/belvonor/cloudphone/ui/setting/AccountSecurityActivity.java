/*
 * Shows and edits a signed-in user's account settings. Each time the screen resumes it reads the
 * username, phone, email, identity-verification flag and password flag from PreferenceUtil, and
 * taps open the editing screens. Linking WeChat runs as a chain: wxBind sends an authorization
 * request, the resulting code comes back as an EventBus event, and a worker thread either
 * exchanges that code for tokens or checks the stored token, refreshing it when rejected, before
 * getUserInfo stores and shows the nickname. Deleting the account goes through a confirm dialog,
 * the deleteUser call and logout, which clears stored user fields and posts TOKEN_UN_VALID.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.IdCardInfo;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.wxapi.OkhttpClientUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSecurityActivity extends BaseActivity {
    private static final String TAG = "AccountSecurityActivity";
    /**
     * App id passed to WXAPIFactory and registerApp in wxBind and put into the code-exchange and
     * refresh URLs; these places must agree on the same value.
     */
    private static final String CURRENT_ID = "YOUR_WX_APP_ID";


    /**
     * Hooks for BaseActivity: not full screen, with a toolbar, and activity_security as the
     * layout.
     */
    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_security;
    }

    /**
     * Mirrors the WeChat switch, true while it shows the open image; set from the stored nickname
     * at start, flipped on tap, and reset to false by a missing app, bindFailed, or a timeout,
     * cancel or deny event.
     */
    private boolean isBind = false;
    private String username;
    private String phone;
    private String email;
    private TextView bind_sms;
    private TextView existing_sms;
    private TextView phone_num;
    private TextView user_name;
    private TextView wx_nickname;

    private TextView auth_text;
    /**
     * Copied from PreferenceUtil.getBind in refreshInfos and passed to AuthenticationActivity as
     * idCard_bind.
     */
    private boolean idCard_bind;

    private OkhttpClientUtils okhttpClientUtils;
    /**
     * WeChat OAuth values; the token callbacks overwrite these fields and also persist access
     * token, openid and refresh token through PreferenceUtil.
     */
    private String access_token;
    private String openid;
    private String refresh_token;
    private String nickname;
    /**
     * Each WX_GET_TYPE event replaces this with a new worker thread.
     */
    private Thread uploadThread;

    private TextView modifyPwd;
    private boolean resetPwd;

    /**
     * Shown when deletion is confirmed and dismissed on every cancelAccount path and in onDestroy.
     */
    private DefaultWaitDialog waitDialog;
    /**
     * Filled by saveUserData from the server and handed to AuthenticationActivity by the
     * authentication tap.
     */
    private IdCardInfo idCardInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(AccountSecurityActivity.this.getResources().getColor(R.color.white));
        window.setNavigationBarColor(AccountSecurityActivity.this.getResources().getColor(R.color.white));
        setTitleText(R.string.toolbar_title_user_setting);

        modifyPwd = findViewById(R.id.modify_pwd_text);

        findViewById(R.id.modify_pwd).setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                Intent intent = new Intent(this, ModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        user_name = findViewById(R.id.user_name);
        bind_sms = findViewById(R.id.num_sms);
        existing_sms = findViewById(R.id.sms);
        phone_num = findViewById(R.id.phone_Num);
        wx_nickname = findViewById(R.id.wx_nickname);
        auth_text = findViewById(R.id.auth_text);
        waitDialog = new DefaultWaitDialog(this, getWindowManager());
        idCardInfo = new IdCardInfo();

        // Registration must come before the WeChat flow, because the authorization code only
        // reaches getStickyEventMessage through EventBus; onDestroy undoes it.
        EventBus.getDefault().register(this);
        okhttpClientUtils = new OkhttpClientUtils();

        // The initial switch state depends only on the stored nickname: a non-empty one counts as
        // linked.
        nickname = PreferenceUtil.getNickName(PhoneApp.getAppContext());
        if (!TextUtils.isEmpty(nickname)) {
            wx_nickname.setVisibility(View.VISIBLE);
            wx_nickname.setText(nickname);
            findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_open);
            isBind = true;
        } else {
            wx_nickname.setVisibility(View.INVISIBLE);
            findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_close);
            isBind = false;
        }

        findViewById(R.id.authentication).setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                // A verified user needs the identity number fetched by saveUserData; while it is
                // still empty (request pending, failed or not yet sent) a toast is shown and
                // nothing opens.
                if (PreferenceUtil.getBind(PhoneApp.getAppContext())) {
                    if (TextUtils.isEmpty(idCardInfo.getNumber())) {
                        ToastUtils.showCustomToast("服务异常");
                        return;
                    }
                }
                Intent intent = new Intent(AccountSecurityActivity.this, AuthenticationActivity.class);
                intent.putExtra("idCard_bind", idCard_bind);
                intent.putExtra("idUser_info", idCardInfo);
                startActivity(intent);
            }
        });

        findViewById(R.id.modify_sms).setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                Intent modify_Sms_intent = new Intent(AccountSecurityActivity.this, ModifyEmailActivity.class);
                // bind_email is 2 when an email is stored and 1 when not; email is read by
                // refreshInfos in onResume, which has run before any tap can arrive.
                if(!email.equals("")){
                    modify_Sms_intent.putExtra("bind_email", 2);
                }else {
                    modify_Sms_intent.putExtra("bind_email", 1);
                }
                startActivity(modify_Sms_intent);
            }
        });

        findViewById(R.id.modify_phoneNum).setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                Intent modify_Phone_intent = new Intent(AccountSecurityActivity.this, ModifyPhoneActivity.class);
                startActivity(modify_Phone_intent);
            }
        });

        findViewById(R.id.bind_wechat).setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                // The flag flips before any work starts; turning on is undone at once when the
                // WeChat app is missing, and later by bindFailed or a timeout, cancel or deny
                // event.
                isBind = !isBind;
                if (isBind) {
                    findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_open);
                    if (isInstallWx()) {
                        wxBind();
                    } else {
                        ToastUtils.showToast(R.string.about_un_install_wx);
                        isBind = false;
                        findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_close);
                    }
                } else {
                    // Turning off only hides the nickname and stores an empty one, so the switch
                    // starts closed next time; the stored tokens and openid are left in place.
                    findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_close);
                    wx_nickname.setVisibility(View.GONE);
                    PreferenceUtil.saveNickName(PhoneApp.getAppContext(), "");
                }
            }
        });

        findViewById(R.id.cancel_account).setOnClickListener(v -> {
            if (!FastClickUtils.isFastClick()) {
                // With the password flag set the confirm dialog appears at once; otherwise
                // CancelAccountActivity runs first, and the dialog follows only when
                // onActivityResult sees RESULT_OK.
                if (PreferenceUtil.getResetPwd(this)) {
                    cancelAccountTips();
                } else {
                    Intent cancel_acc = new Intent(AccountSecurityActivity.this, CancelAccountActivity.class);
                    startActivityForResult(cancel_acc, REQUEST_CODE_CANCEL);
                }
            }
        });
    }

    /**
     * Starts WeChat authorization; the answer comes later, as a WX_GET_TYPE event whose message is
     * the code.
     */
    private void wxBind() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, CURRENT_ID);
        wxapi.registerApp(CURRENT_ID);
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what lets getUserInfo read the nickname afterwards; state
        // is a fixed tag sent with the request.
        req.scope = "snsapi_userinfo";
        req.state = "belvonor_wx_login";
        wxapi.sendReq(req);
    }


    /**
     * Runs from onResume, so values changed on the editing screens appear when the user returns.
     */
    private void refreshInfos() {
        username = PreferenceUtil.getUsername(PhoneApp.getAppContext());
        phone = PreferenceUtil.getPhone(PhoneApp.getAppContext());
        email = PreferenceUtil.getEmail(PhoneApp.getAppContext());
        idCard_bind = PreferenceUtil.getBind(PhoneApp.getAppContext());
        resetPwd = PreferenceUtil.getResetPwd(PhoneApp.getAppContext());

        if (!TextUtils.isEmpty(username)) {
            user_name.setText(username);
            // Keeps the first three digits and everything from index 7 and masks the rest, e.g.
            // 13812345678 becomes 138****5678 and 1234567 becomes 123****; an empty phone, or one
            // shorter than 7 characters, is shown as is.
            phone_num.setText(TextUtils.isEmpty(phone) || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
        }

        if (!TextUtils.isEmpty(email)) {
            bind_sms.setText("修改邮箱");
            existing_sms.setText(noPassByEmail(email));
        }
        // A verified user triggers saveUserData on every resume, refetching the identity details
        // the authentication tap needs.
        if (idCard_bind) {
            auth_text.setText("已认证");
            auth_text.setTextColor(getColor(R.color.text_authentication));
            saveUserData();
        } else {
            auth_text.setText("未认证");
            auth_text.setTextColor(getColor(R.color.text_unauthorized));
        }

        // A set resetPwd flag labels the entry as setting a password instead of modifying one.
        modifyPwd.setText(resetPwd ? R.string.toolbar_title_setting_pwd : R.string.toolbar_title_modify_pwd);
    }

    /**
     * Fetches the stored identity record with the JWT and user id, where user_id falls back to 0
     * when absent; without a JWT nothing is sent and idCardInfo stays empty.
     */
    private void saveUserData() {
        Token token = PreferenceUtil.getPrefToken(this.getApplicationContext());
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        int user_id = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        if (TextUtils.isEmpty(token.getJWT())) {
            return;
        }
        phoneService.selectRealUser(token.getJWT(), new IdCardInfo(user_id)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // Success needs both HTTP 200 and a code of 200 inside the JSON body;
                            // only then are name, idcard and auth_time copied into idCardInfo.
                            JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                            if (jsonObject.optInt("code") == 200) {
                                Log.i(TAG, "数据库存在用户信息，查询成功");
                                JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                                idCardInfo.setName(userInfo.getString("name"));
                                idCardInfo.setNumber(userInfo.getString("idcard"));
                                idCardInfo.setAuthTime(userInfo.getString("auth_time"));
                            } else {

                                ToastUtils.showCustomToast("服务器异常");
                            }
                        } catch (IOException | JSONException e) {
                            LogUtils.eTag("人脸库查询失败: " + e.getMessage());
                        }
                    }
                } else {
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStickyEventMessage(EventMessageInfo eventMessageInfo) {
        // Passes the event to BaseActivity first; the annotation delivers it on the main thread.
        super.getEventMessage(eventMessageInfo);
        switch (eventMessageInfo.getType()) {
            case CloudPhoneContents.EventMessageType.WX_GET_TYPE:
                // The message of a WX_GET_TYPE event is taken as the authorization code.
                String code = (String) eventMessageInfo.getMessage();
                access_token = PreferenceUtil.getWXToken(PhoneApp.getAppContext());
                openid = PreferenceUtil.getOpenId(PhoneApp.getAppContext());
                // Network steps run on a new thread; with no stored access token the code is
                // exchanged, otherwise the stored token and openid are checked and the code goes
                // unused.
                uploadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (TextUtils.isEmpty(access_token)) {
                            getAccessToken(code); // 获取accesstoken
                        } else {
                            isExpireAccessToken(access_token, openid);  // 检验accesstoken是否过期
                        }
                    }
                });

                uploadThread.start();
                break;
            // Timeout, cancel and deny each reset the switch and clear the stored access token,
            // the same steps as bindFailed but without its toast.
            case CloudPhoneContents.EventMessageType.WX_GET_TYPE_TIMEOUT:
            case CloudPhoneContents.EventMessageType.WX_GET_TYPE_CANCEL:
            case CloudPhoneContents.EventMessageType.WX_GET_TYPE_DENY:
                wx_nickname.setVisibility(View.INVISIBLE);
                PreferenceUtil.saveWXToken(PhoneApp.getAppContext(), "");
                findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_close);
                isBind = false;
                break;
        }
    }

    /**
     * Links the CancelAccountActivity launch to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_CANCEL = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CANCEL && resultCode == RESULT_OK) {
            cancelAccountTips();
        }
    }

    /**
     * Confirming shows the wait dialog and then starts cancelAccount; the cancel button has no
     * listener and just closes the dialog.
     */
    private void cancelAccountTips() {
        new XPopup.Builder(this).asConfirm("提示",
                "注销账号后，您将无法再使用已经购买的云手机以及扩展服务，并且您的用户数据将全部清除，您的账号也无法再登录云手机客户端。请确定是否执行注销账号的操作？",
                "取消", "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                        waitDialog.show();
                        cancelAccount();
                    }
                }, null, false).show();
    }

    /**
     * Scans installed packages for com.tencent.mm; the AtomicBoolean is a mutable holder the
     * forEach lambda can set, since a plain local boolean cannot be assigned inside it.
     */
    private boolean isInstallWx() {
        AtomicBoolean isInstall = new AtomicBoolean(false);
        List<PackageInfo> pInfo = getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            pInfo.forEach(info -> {
                if (info.packageName.equals("com.tencent.mm")) {
                    isInstall.set(true);
                }
            });
        }

        LogUtils.dTag(TAG, "isInstallWx: " + isInstall.get());
        return isInstall.get();
    }

    /**
     * 刷新accesstoken
     */
    private void refreshAccessToken() {
        // Builds the request from the stored refresh token; on success the new tokens and openid
        // are saved and the nickname is fetched, the same follow-up as getAccessToken.
        String refresh_url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + CURRENT_ID + "&grant_type=refresh_token&refresh_token=" + PreferenceUtil.getWXRefreshToken(PhoneApp.getAppContext());
        okhttpClientUtils.httpClient(refresh_url, new OkhttpClientUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    access_token = jsonObject.getString("access_token");
                    openid = jsonObject.getString("openid");
                    refresh_token = jsonObject.getString("refresh_token");
                    Long expire_in = jsonObject.getLong("expires_in");
                    PreferenceUtil.saveWXToken(PhoneApp.getAppContext(), access_token);
                    PreferenceUtil.saveOpenId(PhoneApp.getAppContext(), openid);
                    PreferenceUtil.saveWXRefreshToken(PhoneApp.getAppContext(), refresh_token);
                    // validateSuccess returns true when the body carries errmsg or errcode, so the
                    // negated test means a reply without those keys; a body missing access_token
                    // already throws at getString and goes to bindFailed.
                    if (!validateSuccess(response)) {
                        getUserInfo(openid, access_token);
                    } else {
                        LogUtils.eTag(TAG, response.toString());
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "json解析失败 " + e.getMessage());
                    bindFailed();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.e(TAG, "refreshToken error" + msg);
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }

            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "refreshToken 登录失败" + e.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }


    /*
     * 通过授权code获取access_token
     */
    private void getAccessToken(String code) {
        // Exchanges the authorization code for access token, openid and refresh token; parsing,
        // saving and the follow-up call match refreshAccessToken.
        String http = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + CURRENT_ID + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
        okhttpClientUtils.httpClient(http, new OkhttpClientUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    access_token = jsonObject.getString("access_token");
                    openid = jsonObject.getString("openid");
                    refresh_token = jsonObject.getString("refresh_token");
                    Long expire_in = jsonObject.getLong("expires_in");
                    PreferenceUtil.saveWXToken(PhoneApp.getAppContext(), access_token);
                    PreferenceUtil.saveOpenId(PhoneApp.getAppContext(), openid);
                    PreferenceUtil.saveWXRefreshToken(PhoneApp.getAppContext(), refresh_token);
                    if (!validateSuccess(response)) {
                        getUserInfo(openid, access_token);
                    } else {
                        LogUtils.eTag(TAG, response.toString());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "1111 json解析失败 " + e.getMessage());
                    bindFailed();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.e(TAG, "getAccessToken errCode " + code + "errMsg " + msg);
                ToastUtils.showCustomToast("网络异常，请检查网络");

            }

            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "获取AccessToken失败" + e.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    /**
     * True means the reply names an error key: the check is plain text search, so a body
     * containing errcode gives true and a token body with neither key gives false.
     */
    private boolean validateSuccess(String json) {
        return json.contains("errmsg") || json.contains("errcode");
    }

    /**
     * Posts to the UI thread because callers are network callbacks; clears only the stored access
     * token, not openid or refresh token.
     */
    private void bindFailed() {
        runOnUiThread(() -> {
            wx_nickname.setVisibility(View.INVISIBLE);
            PreferenceUtil.saveWXToken(PhoneApp.getAppContext(), "");
            findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_close);
            isBind = false;
            ToastUtils.showCustomToast("绑定失败");
        });
    }

    /*验证access_token是否过期
     * access_token 接口调用凭证
     * openid	普通用户的标识，对当前开发者帐号唯一
     *
     */
    private void isExpireAccessToken(String access_token, String openid) {
        // Any reply containing errmsg or errcode leads to refreshAccessToken, and only a reply
        // with neither goes straight to getUserInfo; the parameters shadow the fields of the same
        // name.
        String http = "https://api.weixin.qq.com/sns/auth?access_token=" + access_token + "&openid=" + openid;
        okhttpClientUtils.httpClient(http, new OkhttpClientUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!validateSuccess(response)) {
                    getUserInfo(openid, access_token);
                } else {
                    refreshAccessToken();
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.e(TAG, "refreshToken error" + msg);
                ToastUtils.showCustomToast("网络异常，请检查网络");

            }

            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "refreshToken 登录失败" + e.getMessage());
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });

    }

    /*获取用户信息
     * openid	普通用户的标识，对当前开发者帐号唯一
     * access_token	接口调用凭证
     *
     */
    private void getUserInfo(String openid, String access_token) {
        // Saves the nickname before moving to the UI thread to show it, and an empty nickname
        // leaves the switch closed; a missing nickname or sex key throws JSONException and ends in
        // bindFailed.
        String http = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        okhttpClientUtils.httpClient(http, new OkhttpClientUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String nickname = jsonObject.getString("nickname");
                    int sex = Integer.parseInt(jsonObject.get("sex").toString());
                    Log.e(TAG, "已获得用户微信基本信息---" + response);
                    PreferenceUtil.saveNickName(PhoneApp.getAppContext(), nickname);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(nickname)) {
                                wx_nickname.setVisibility(View.VISIBLE);
                                wx_nickname.setText(nickname);
                                findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_open);
                                isBind = true;
                            } else {
                                wx_nickname.setVisibility(View.INVISIBLE);
                                findViewById(R.id.bind_wechat).setBackgroundResource(R.mipmap.switch_close);
                                isBind = false;
                            }
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "json解析失败 " + e.getMessage());
                    bindFailed();
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getUserInfo error" + msg);
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }

            @Override
            public void onFailure(IOException e) {
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });

    }


    private String noPassByEmail(String email) {
        int start = email.indexOf('@');
        String str = email.substring(0, start);
        String end = email.substring(start, email.length());
        String result = "";
        if (str.length() > 3) {
            String delete = str.substring(3, str.length());
            String replace = str.substring(0, 3) + "****";
            Log.i(TAG, "start " + replace + "  " + delete);
            result = replace + end;
        } else {
            result = "****" + end;
        }
        return result;
    }

    /**
     * Deletes the user by id with the JWT; HTTP 200 and 204 both count as success, and any other
     * code only shows a toast.
     */
    private void cancelAccount() {
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        int user_id = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        if (TextUtils.isEmpty(token.getJWT())) {
            waitDialog.dismiss();
            return;
        }
        phoneService.deleteUser(token.getJWT(), user_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                waitDialog.dismiss();
                int code = response.code();
                LogUtils.i(TAG, "code" + code);
                if (code == 200 || code == 204) {
                    logout(); // 注销账号退出登录
                } else {
                    ToastUtils.showCustomToast("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                waitDialog.dismiss();
                ToastUtils.showCustomToast("网络异常，请检查网络");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshInfos();
    }


    /**
     * Sets user_type to -1, clears the stored email, phone and verification flag, then posts
     * TOKEN_UN_VALID before this screen finishes; username, JWT and WeChat values are not cleared
     * here.
     */
    private void logout() {
        LogUtils.iTag(TAG, "退出登录");
        PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", -1);
        PreferenceUtil.saveEmail(PhoneApp.getAppContext(), "");
        PreferenceUtil.savePhone(PhoneApp.getAppContext(), "");
        PreferenceUtil.saveBind(PhoneApp.getAppContext(), false);
        EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        ToastUtils.showToast("注销成功");
        finish();
    }

    /**
     * Unregisters before super so no WeChat event reaches a destroyed screen, and dismisses a wait
     * dialog still showing.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }

}
