package com.belvonor.cloudphone.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Push token hand-over. A token from a push client is stored as "push_token" and posted as the
 * sticky event 111, which the main screens take to upload it.
 */
public class HWPushUtils {
    private static final String TAG = "HWPushUtils";

    /**
     * Huawei/Honor devices get their token from the HMS push client, which this build does not
     * hold (no served package), so no token arrives on that path.
     */
    public static void getToken(Activity activity) {
        LogUtils.iTag(TAG, "getToken: no HMS push client in this build, " + activity.getLocalClassName());
    }

    public static void sendTokenToServer(String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtils.eTag(TAG, "sendTokenToServer: empty token");
            return;
        }
        LogUtils.iTag(TAG, "sendTokenToServer: " + token);
        PreferenceUtil.put(PhoneApp.getAppContext(), "push_token", token);
        EventBus.getDefault().postSticky(new EventMessageInfo<>(token, 111));
    }
}
