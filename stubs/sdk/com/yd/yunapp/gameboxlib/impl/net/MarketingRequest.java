// Stand-in for the vendor cloud-phone SDK's MarketingRequest: the SDK's calls to its service, POSTed as JSON to ServerUrl's host.
package com.yd.yunapp.gameboxlib.impl.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yd.yunapp.gameboxlib.impl.model.BaseDataInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Paths under the host: /vm/disconnect {padCode}, /vm/reboot {deviceIp}, /vm/restart {padCode},
 * /token/refresh {refreshToken, rootGroupCode}; each body also holds "appKey" and "lc". The answer is
 * {"code", "message", "data"}; a failed call gives null.
 */
public class MarketingRequest {
    private static final String TAG = "MarketingRequest";

    public static BaseDataInfo disconnect(Context context, String padCode) {
        return post("/vm/disconnect", "padCode", padCode);
    }

    public static BaseDataInfo rebootPhone(Context context, String deviceIp) {
        return post("/vm/reboot", "deviceIp", deviceIp);
    }

    public static BaseDataInfo restartVm(Context context, String padCode) {
        return post("/vm/restart", "padCode", padCode);
    }

    public static BaseDataInfo refreshToken(Context context, String refreshToken, String rootGroupCode) {
        return post("/token/refresh", "refreshToken", refreshToken, "rootGroupCode", rootGroupCode);
    }

    private static BaseDataInfo post(String path, String... keyValues) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject().put("appKey", ServerUrl.sAppKey).put("lc", ServerUrl.sLc);
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
            connection = (HttpURLConnection) new URL(ServerUrl.sHost + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(ServerUrl.sBearerToken)) {
                connection.setRequestProperty("Authorization", "Bearer " + ServerUrl.sBearerToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new BaseDataInfo(new JSONObject(bytes.toString("UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, "POST " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
