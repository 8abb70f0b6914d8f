// Stand-in for the vendor cloud-phone SDK's ServerUrl: the address of the SDK's service, as the app hands it to init.
package com.yd.yunapp.gameboxlib.impl.net;

public class ServerUrl {
    static String sHost = "";
    static String sAppKey = "";
    static String sLc = "";
    static String sBearerToken = "";

    public static void init(String host, String appKey, boolean debug) {
        sHost = host == null ? "" : host;
        sAppKey = appKey;
    }

    /** Keeps the host of an earlier init. */
    public static void init(boolean debug) {
    }

    public static void initLc(String lc) {
        sLc = lc;
    }

    public static void setBearerToken(String token) {
        sBearerToken = token;
    }
}
