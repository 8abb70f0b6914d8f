// Stand-in for the Baidu map SDK's SDKInitializer; the stand-in map search needs no set-up beyond the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
