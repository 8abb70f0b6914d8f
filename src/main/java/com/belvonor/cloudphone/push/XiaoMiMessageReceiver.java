/*
 * Handles Xiaomi push callbacks. Arrivals and pass-through messages only record the message
 * content and its target. Command results record the registration id, alias, topic and accept-time
 * window, and a successful register result is uploaded. A notification click routes the user much
 * as HWPushHandlerActivity does, reading type and package from the JSON content; empty content or
 * a type of -1 goes to handlerDoodMessage, which builds a push_detail URI from the extras. Because
 * a receiver's Context is not an Activity, the first or only intent of each launch sets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.belvonor.cloudphone.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cg.android.core.message.pojo.App;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.utils.BadgeUtils;
import com.belvonor.cloudphone.utils.HWPushUtils;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaoMiMessageReceiver";

    /**
     * Registration id from the latest successful register result; onCommandResult also passes it
     * to HWPushUtils.sendTokenToServer.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    /**
     * Content of the last message delivered to this instance; onNotificationMessageClicked parses
     * it right after setting it.
     */
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    //接收透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.iTag(TAG, "收到小米的透传消息，onReceivePassThroughMessage message = " + message.toString());
        // Only records data; nothing is shown or routed. Of topic, alias and user account, only
        // the first non-empty one is stored, and the other two keep their earlier values.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    //用于接收获取通知栏消息和点击事件
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.iTag(TAG, "收到小米通知的点击事件，onNotificationMessageClicked" + message.toString());
        // Same recording as in onReceivePassThroughMessage, so the parsing below sees this click's
        // content.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        // The default false treats a flag that was never saved as logged out. The login intent
        // needs NEW_TASK because it is started from a non-Activity context, and the badge and
        // notification reset is skipped.
        if (!(Boolean) PreferenceUtil.get(context, "login_status", false)) {
            LogUtils.iTag(TAG, "用户还没有登录，跳转登录界面");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        BadgeUtils.setBadgeCount(context, 0, "");
        MyNotificationUtils.getInstance().clearLocalNotification();
        // -1 stays only when the content is empty, fails to parse as a JSON object, or sets type
        // to -1 itself.
        int type = -1;
        String packageName = null;
        try {
            if (!TextUtils.isEmpty(mMessage)) {
                JSONObject jsonObject = new JSONObject(mMessage);
                // optInt returns 0 for an absent or non-numeric key, so a JSON body without type
                // takes the announcement branch. optString returns an empty string for an absent
                // package, which skips event 113.
                type = jsonObject.optInt("type");
                packageName = jsonObject.optString("package");
            }
        } catch (JSONException e) {
            LogUtils.eTag(TAG, "推送消息不带type。");
            e.printStackTrace();
        }

        // Example: content {"type":1} opens the main screen, while empty content or plain text
        // like hello goes to handlerDoodMessage.
        if (TextUtils.isEmpty(mMessage) || type == -1) {
            handlerDoodMessage(context, message);
            return;
        }
        // 未读消息通知: the session starts the app on the remote phone, or queues it until its
        // control channel connects.
        if (!TextUtils.isEmpty(packageName)) {
            // Sticky, so the subscriber still gets it after registering; unlike
            // HWPushHandlerActivity, no screen is opened on this path.
            EventBus.getDefault().postSticky(new EventMessageInfo<>(packageName, 113));
            return;
        }

        if (type == 0) {
            Log.d(TAG, "onNotificationMessageClicked: 跳转webview");
            //公告
            Intent startMainIntent;
            if (PhoneApp.isIndividualUser()) {
                startMainIntent = new Intent(context, SelectPhoneActivity.class);
            } else {
                startMainIntent = new Intent(context, IndividualPhoneActivity.class);
            }
            startMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent webIntent = new Intent(context, WebViewActivity.class);
            // 跳转公告页面
            webIntent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/client/#/Announcement");
            webIntent.putExtra("is_click_notification", true);
            //startActivities 启动的顺序为后面 到 前面
            context.startActivities(new Intent[]{startMainIntent, webIntent});
        } else if (type == 1) {
            Intent startIntent;
            if (PhoneApp.isIndividualUser()) {
                startIntent = new Intent(context, SelectPhoneActivity.class);
            } else {
                startIntent = new Intent(context, IndividualPhoneActivity.class);
            }
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } else {
            // Any other type, for example 2, logs the error and still opens the main screen.
            LogUtils.eTag(TAG, "收到未知消息 type == " + type);
            Intent startIntent;
            if (PhoneApp.isIndividualUser()) {
                startIntent = new Intent(context, SelectPhoneActivity.class);
            } else {
                startIntent = new Intent(context, IndividualPhoneActivity.class);
            }
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }

    private void handlerDoodMessage(Context context, MiPushMessage message) {
        LogUtils.iTag(TAG, "处理豆豆的推送消息。");
        StringBuilder uriPrefixBuilder = new StringBuilder();
        uriPrefixBuilder.append("jimindood://jimindood.apk/push_detail?");
        Map<String, String> bundle = message.getExtra();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Uri.encode escapes & and = inside values so each value stays within its own
                // parameter.
                uriPrefixBuilder.append(key).append("=").append(Uri.encode(bundle.get(key))).append("&");
            }
            // Removes the trailing ampersand; for an empty but non-null map it removes the
            // question mark instead.
            uriPrefixBuilder.deleteCharAt(uriPrefixBuilder.length() - 1);
        }
        LogUtils.iTag(TAG, "uriPrefix=" + uriPrefixBuilder);
        Uri data = Uri.parse(uriPrefixBuilder.toString());
        EventBus.getDefault().postSticky(new EventMessageInfo<>(new App("", data.toString()), 112));

        Intent startIntent;
        if (PhoneApp.isIndividualUser()) {
            startIntent = new Intent(context, SelectPhoneActivity.class);
        } else {
            startIntent = new Intent(context, IndividualPhoneActivity.class);
        }
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);

        // 1.清理通知栏,使用NotificationManager的cancelAll才可以清除, 2.因为是清空所有通知，所以有可能清除的是本地通知
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    //通知消息到达时回调
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.iTag(TAG, "onNotificationMessageArrived");
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    //接收向服务器发送 命令消息后返回的响应
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.iTag(TAG, "onCommandResult message = " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // An argument is null when the list is missing or too short; for example, a
        // single-argument result leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 counts as success here and in every branch below; any other code
            // leaves the stored value unchanged. On success the id is stored, then uploaded to the
            // server.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                //上传regId到自己的服务器
                HWPushUtils.sendTokenToServer(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time reports the start and the end of the window as the first two
                // arguments.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    //接收客户端向服务器发送 注册命令消息后返回的响应
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.iTag(TAG, "onReceiveRegisterResult message = " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Stores the id on success but, unlike the register branch of onCommandResult, does
            // not upload it.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

}
