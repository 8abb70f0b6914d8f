/*
 * Routes a tap on a push notification to a screen, but only when the stored login flag is true;
 * otherwise it opens the login screen alone. Before routing, it resets the launcher badge and
 * clears local notifications. The intent's action picks the path. The app's own click action is
 * read for a type and a package extra. Any other action has its extras packed into a push_detail
 * URI by handlerDoodMessage. Results for other screens travel either as started activities or as
 * sticky EventBus events 112 and 113, which a subscriber still receives after it registers.
 */
package com.belvonor.cloudphone.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry screen opened by a push notification tap. It sends the user to login, the announcement
 * page, the main screen or the detail event, or back to the session with an unread-message
 * notification's package (event 113), and always finishes itself.
 */
public class HWPushHandlerActivity extends Activity {

    private static final String TAG = "HWPushHandlerActivity";

    /**
     * Action carried by the app's own notification intents; an intent with any other action has
     * its extras passed on through handlerDoodMessage.
     */
    private static final String START_ACTION = "com.belvonor.notification.click";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.iTag(TAG, "onCreate");

        // The default false treats a flag that was never saved as logged out; this branch leaves
        // the badge and notifications untouched.
        if (!(Boolean) PreferenceUtil.get(this, "login_status", false)) {
            LogUtils.iTag(TAG, "用户还没有登录，跳转登录界面");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        BadgeUtils.setBadgeCount(this, 0, "");
        MyNotificationUtils.getInstance().clearLocalNotification();
        Intent intent = getIntent();
        // A null intent skips all routing and falls through to the plain main-screen launch at the
        // end of onCreate.
        if (intent != null) {
            String action = intent.getAction();
            if (!START_ACTION.equals(action)) {//外界传过来的action有异
                handlerDoodMessage(intent);
                return;
            }

            // -1 marks a missing type; it matches neither 0 nor 1, so such a tap logs an error and
            // ends at the main screen.
            int typeIntent = -1;
            String packageIntent = null;
            // If reading the extras throws, the defaults above stay in place and routing continues
            // with them.
            try {
                typeIntent = intent.getIntExtra("type", -1);
                packageIntent = intent.getStringExtra("package");
            } catch (Exception e) {
                LogUtils.eTag(TAG, Log.getStackTraceString(e));
                e.printStackTrace();
            }
            // 清理通知栏,使用NotificationManager的cancelAll才可以清除。
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            LogUtils.iTag(TAG, "onCreate typeIntent " + typeIntent);
            LogUtils.iTag(TAG, "onCreate packageIntent " + packageIntent);
            // 未读消息通知: the session below starts the app on the remote phone, or queues it until
            // its control channel connects.
            if (!TextUtils.isEmpty(packageIntent)) {
                // Sticky, so the subscriber gets the package name even if it registers after this
                // post; no screen is started on this path.
                EventBus.getDefault().postSticky(new EventMessageInfo<>(packageIntent, 113));
                finish();
                return;
            }
            if (typeIntent == 0) {
                Log.d(TAG, "onNotificationMessageClicked: 跳转webview");
                //公告
                Intent startMainIntent;
                // True opens SelectPhoneActivity and false opens IndividualPhoneActivity; the same
                // choice is repeated for every main-screen launch in this class.
                if (PhoneApp.isIndividualUser()) {
                    startMainIntent = new Intent(this, SelectPhoneActivity.class);
                } else {
                    startMainIntent = new Intent(this, IndividualPhoneActivity.class);
                }
                startMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent webIntent = new Intent(this, WebViewActivity.class);
                // 跳转公告页面
                webIntent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/client/#/Announcement");
                webIntent.putExtra("is_click_notification", true);
                //startActivities 启动的顺序为后面 到 前面
                startActivities(new Intent[]{startMainIntent, webIntent});
                finish();
                return;
            } else if (typeIntent == 1) {
                Intent startIntent;
                if (PhoneApp.isIndividualUser()) {
                    startIntent = new Intent(this, SelectPhoneActivity.class);
                } else {
                    startIntent = new Intent(this, IndividualPhoneActivity.class);
                }
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
                finish();
                return;
            } else {
                // Unknown types leave the if block and reach the shared main-screen launch below.
                LogUtils.eTag(TAG, "收到未知消息 type == " + typeIntent);
            }

        }

        // Reached for a null intent or an unknown type.
        Intent startIntent;
        if (PhoneApp.isIndividualUser()) {
            startIntent = new Intent(this, SelectPhoneActivity.class);
        } else {
            startIntent = new Intent(this, IndividualPhoneActivity.class);
        }
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
        finish();
    }

    private void handlerDoodMessage(Intent intent) {
        if (intent != null) {
            StringBuilder uriPrefixBuilder = new StringBuilder();
            uriPrefixBuilder.append("jimindood://jimindood.apk/push_detail?");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // String.valueOf turns a value of any type into text, and a null value becomes
                    // null. Uri.encode escapes & and = inside values so they stay within one
                    // parameter.
                    uriPrefixBuilder.append(key).append("=").append(Uri.encode(String.valueOf(bundle.get(key)))).append("&");
                }
                // Drops the trailing ampersand; with an empty but non-null bundle it drops the
                // question mark instead.
                uriPrefixBuilder.deleteCharAt(uriPrefixBuilder.length() - 1);
            }
            LogUtils.iTag(TAG, "uriPrefix=" + uriPrefixBuilder);
            Uri data = Uri.parse(uriPrefixBuilder.toString());
            EventBus.getDefault().postSticky(new EventMessageInfo<>(new App("", data.toString()), 112));
            LogUtils.iTag(TAG, "data=" + data);

            Intent startIntent;
            if (PhoneApp.isIndividualUser()) {
                startIntent = new Intent(this, SelectPhoneActivity.class);
            } else {
                startIntent = new Intent(this, IndividualPhoneActivity.class);
            }
            startActivity(startIntent);
            finish();

            // 1.清理通知栏,使用NotificationManager的cancelAll才可以清除, 2.因为是清空所有通知，所以有可能清除的是本地通知
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // finish() only schedules the activity's destruction, so this cleanup still runs after
            // it.
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }
}
