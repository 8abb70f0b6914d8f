/*
 * Holds a login response and pulls the user's claims out of its token. Gson maps the snake_case
 * keys onto the public fields. getUserInfo splits jwt on dots, Base64url-decodes the middle part,
 * parses that JSON into UserInfo and caches it in mUserInfo.
 */
package com.belvonor.cloudphone.data;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Business description:登录结果信息的类
 */
public class LoginRes implements Serializable {
    @SerializedName("token")
    public String jwt;
    @SerializedName("user_type")
    public int userType = -1;
    @SerializedName("trial_start_date")
    public String trialStartDate;
    @SerializedName("trial_end_date")
    public String trialEndDate;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("msg")
    public String msg;
    /**
     * flag has no SerializedName, so its JSON key is the field name itself.
     */
    public int flag;
    /**
     * Last successfully parsed payload; stays null until getUserInfo succeeds once, and is
     * returned whenever a later parse is skipped or fails.
     */
    private UserInfo mUserInfo;

    public static class UserInfo implements Serializable {
        @SerializedName("username")
        public String userName = "";
        @SerializedName("user_id")
        public int userId;
        private List<String> roles;
        private String uuid;
        public int exp;
        @SerializedName("orig_iat")
        private int origIat;
        public String email;
        @SerializedName("isSuperuser")
        private boolean is_superuser;
        public List<Object> permissions;
    }

    /**
     * Takes the response values by position; msg and mUserInfo stay null.
     */
    public LoginRes(String jwt, int user_type, String trial_start_date, String trial_end_date, int user_id, int flag) {
        this.jwt = jwt;
        this.userType = user_type;
        this.trialStartDate = trial_start_date;
        this.trialEndDate = trial_end_date;
        this.userId = user_id;
        this.flag = flag;
    }

    /**
     * Re-parses on every call while jwt is non-empty. Example: token "a.b.c" splits into three
     * parts and only "b" is decoded; token "a.b" has two parts, so the earlier cached value
     * (possibly null) comes back.
     */
    public UserInfo getUserInfo() {
        if (!TextUtils.isEmpty(jwt)) {
            try {
                String[] strJson = jwt.split("\\.");
                if (strJson.length >= 3) {
                    // JWT payload is base64url encoded
                    byte[] userInfoLoad = Base64.decode(strJson[1], Base64.URL_SAFE);
                    String userInfo = new String(userInfoLoad, "utf-8");
                    LogUtils.iTag("LoginInfo", " 用户信息：" + userInfo);
                    Gson gson = new Gson();
                    mUserInfo = gson.fromJson(userInfo, UserInfo.class);
                }
            } catch (Exception e) {
                // Bad Base64, a charset error or malformed JSON all end here, leaving mUserInfo
                // unchanged.
                LogUtils.eTag("LoginInfo", "登录接口，token解析失败。");
            }
        }
        return mUserInfo;
    }
}
