package com.belvonor.cloudphone.data;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The login JWT, as read from and sent to token/get and token/refresh ({"token": "..."}).
 */
public class Token implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("token")
    private String token;

    public Token(String jwt) {
        this.token = jwt;
    }

    /**
     * The value of the Authorization header.
     */
    public String getJWT() {
        return "JWT " + token;
    }

    public String getRaw() {
        return token;
    }

    /**
     * True while the payload's exp (seconds) lies in the future.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            String[] parts = token.split("\\.");
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), "utf-8");
            return new JSONObject(payload).getLong("exp") * 1000 > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
