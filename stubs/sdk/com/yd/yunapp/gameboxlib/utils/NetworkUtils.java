// Stand-in for the vendor cloud-phone SDK's NetworkUtils (the method name keeps the SDK's spelling).
package com.yd.yunapp.gameboxlib.utils;

import android.content.Context;

import com.yd.yunapp.gameboxlib.stat.DXBNetworkState;

public class NetworkUtils {
    public static boolean isNetworkAvaialble(Context context) {
        return DXBNetworkState.isNetworkAvailable(context);
    }
}
