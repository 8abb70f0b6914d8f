package com.belvonor.cloudphone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.enums.NetWorkState;
import com.blankj.utilcode.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the connection and calls netWorkListener(NetWorkState) on each registered object when
 * it changes.
 */
public class NetWorkMonitorManager {

    private static final String TAG = "NetWorkMonitorManager";
    private static final NetWorkMonitorManager INSTANCE = new NetWorkMonitorManager();
    private final List<Object> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static NetWorkMonitorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!isInitialStickyBroadcast()) {
                        post(getNetWorkState(context));
                    }
                }
            };
            PhoneApp.getAppContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            PhoneApp.getAppContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean isNetworkConnected(Context context) {
        return getNetWorkState(context) != NetWorkState.NONE;
    }

    private NetWorkState getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkState.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI : NetWorkState.GPRS;
    }

    private void post(NetWorkState state) {
        List<Object> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Object listener : copy) {
            try {
                Method m = listener.getClass().getMethod("netWorkListener", NetWorkState.class);
                m.invoke(listener, state);
            } catch (Exception e) {
                LogUtils.eTag(TAG, "netWorkListener: " + e);
            }
        }
    }
}
