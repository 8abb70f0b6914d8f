// Stand-in for the Xiaomi push SDK's MiPushClient: registration gives this install a stored regId, with no push service.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    /**
     * Makes a regId once per install, keeps it, and hands it to the app's PushMessageReceiver as a successful
     * "register" command result (a broadcast of PushMessageReceiver.ACTION within this package).
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        Logger.log("registerPush appId=" + appId + ", regId=" + regId);
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(regId);
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("command", COMMAND_REGISTER).putExtra("result_code", 0L)
                .putStringArrayListExtra("arguments", arguments);
        context.sendBroadcast(intent);
    }
}
