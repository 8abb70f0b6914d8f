/*
 * Builds the server addresses the app connects to: the HTTPS and RTMP URLs use the same host IP,
 * and the HTTPS URL adds a port. Host and port are resolved on first use. A value already in the
 * static DYNAMIC_ field wins; otherwise the value saved in preferences under current_http_ip or
 * current_http_PORT is used; otherwise the built-in constant. Whichever value is found is kept in
 * the static field, so later calls skip the preference lookup.
 */
package com.belvonor.cloudphone.net;

import android.text.TextUtils;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.utils.PreferenceUtil;

public class BaseHost {
    public static final int TYPE_COUNT = 3;
    public static final String UPLOAD_SERVER = "";
    private static final String RTMP_HOST = "rtmp://";
    public static final String HTTPS_HOST = "https://";
    private static final String RTMP_PORT = ":1935";
    private static final String RTMP_PATH_STREAM = "/stream/";
    private static final String RTMP_PATH_LIVE = "/live/";
    public static final String HOST_IP = "cloudphone.example";
    public static final String NJ_INTRANET_HOST_IP = "203.0.113.11";
    public static final String NJ_EXTRANET_HOST_IP = "203.0.113.10";
    public static final String HTTP_PORT = ":8443";

    /**
     * With nothing set or saved, this gives HTTPS_HOST + HOST_IP + HTTP_PORT, so any stored port
     * must include its leading colon.
     */
    public static String getHttpHostUrl() {
        return HTTPS_HOST + BaseHost.getCurrentHostIp() + BaseHost.getCurrentHttpPort();
    }

    /**
     * RTMP URLs always use the fixed RTMP_PORT, whatever HTTP port is current.
     */
    public static String getRtmpUrl() {
        return RTMP_HOST + BaseHost.getCurrentHostIp() + RTMP_PORT + RTMP_PATH_STREAM;
    }

    public static String getRtmpLiveUrl() {
        return RTMP_HOST + BaseHost.getCurrentHostIp() + RTMP_PORT + RTMP_PATH_LIVE;
    }

    /**
     * Any type other than UPLOAD_SERVER, including DEBUG_SERVER and unknown values, falls through
     * default to the HTTPS host URL.
     */
    public static String getHost(int type) {
        String host;
        switch (type) {
            default:
            case BaseHost.TYPE.RELEASE_SERVER:
                host = BaseHost.getHttpHostUrl();
                break;
            case BaseHost.TYPE.UPLOAD_SERVER:
                host = UPLOAD_SERVER;
                break;
        }
        return host;
    }

    /**
     * host的类型
     */
    public final static class TYPE {
        /**
         * 正式服务器
         */
        public final static int RELEASE_SERVER = 0;

        /**
         * 调试服务器
         */
        public final static int DEBUG_SERVER = 1;

        /**
         * 上传服务器
         */
        public final static int UPLOAD_SERVER = 2;
    }

    /**
     * Process-wide cache; null or empty means the value is not resolved yet.
     */
    public static String DYNAMIC_HOST_IP;
    public static String DYNAMIC_HTTP_PORT;

    /**
     * Affects only URLs built afterwards and is not written to preferences; passing null or empty
     * makes the next getter look in preferences again.
     */
    public static void setDynamicHostIp(String ip) {
        DYNAMIC_HOST_IP = ip;
    }

    public static void setDynamicHttpPort(String port) {
        DYNAMIC_HTTP_PORT = port;
    }


    public static String getCurrentHostIp() {
        // A saved empty string counts as missing, the same as an absent key, and leads to the
        // built-in constant.
        if (TextUtils.isEmpty(DYNAMIC_HOST_IP)) {
            String currentHttpIp = (String) PreferenceUtil.get(PhoneApp.getAppContext(), "current_http_ip", "");
            if (!TextUtils.isEmpty(currentHttpIp)) {
                DYNAMIC_HOST_IP = currentHttpIp;
            } else {
                DYNAMIC_HOST_IP = HOST_IP;
            }

        }

        return DYNAMIC_HOST_IP;
    }

    public static String getCurrentHttpPort() {
        if (TextUtils.isEmpty(DYNAMIC_HTTP_PORT)) {
            String currentHttpPort = (String) PreferenceUtil.get(PhoneApp.getAppContext(), "current_http_PORT", "");
            if (!TextUtils.isEmpty(currentHttpPort)) {
                DYNAMIC_HTTP_PORT = currentHttpPort;
            } else {
                DYNAMIC_HTTP_PORT = HTTP_PORT;
            }
        }
        return DYNAMIC_HTTP_PORT;
    }


}
