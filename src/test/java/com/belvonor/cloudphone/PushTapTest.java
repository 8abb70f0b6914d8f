package com.belvonor.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.push.HWPushHandlerActivity;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTapTest {
    private static final String MAIN = SelectPhoneActivity.class.getName();
    private static final String ENTERPRISE_MAIN = IndividualPhoneActivity.class.getName();
    private static final String WEB = WebViewActivity.class.getName();
    private static final String LOGIN = LoginActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent lastWeb;

    /** A tapped Xiaomi notification, as the push SDK hands it to the app's receiver; returns the screens it opened. */
    private List<String> tapXiaomi(String content) {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message_type", "clicked").putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    /** A tapped Huawei notification opening the handler screen with its action and type. */
    private List<String> tapHuawei(int type) {
        Intent tap = new Intent("com.belvonor.notification.click").setPackage(app.getPackageName()).putExtra("type", type);
        assertTrue(Robolectric.buildActivity(HWPushHandlerActivity.class, tap).setup().get().isFinishing());
        return started();
    }

    /** The screens started since the last call, in the order they were started (the last one on top). */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(0, i.getComponent().getClassName());
            if (WEB.equals(names.get(0))) {
                lastWeb = i;
            }
        }
        return names;
    }

    @Test
    public void xiaomiTapsRouteByType() throws Exception {
        assertEquals(Arrays.asList(LOGIN), tapXiaomi("{\"type\":0}"));

        StartTestSupport.pointAppAtStandIn();
        StartTestSupport.signIn("user2");
        assertEquals(Arrays.asList(MAIN, WEB), tapXiaomi("{\"type\":0}"));
        assertTrue(lastWeb.getStringExtra("web_url").endsWith("/client/#/Announcement"));
        assertTrue(lastWeb.getBooleanExtra("is_click_notification", false));
        assertEquals(Arrays.asList(MAIN), tapXiaomi("{\"type\":1}"));
        EventBus.getDefault().removeAllStickyEvents();
        assertEquals(Arrays.asList(), tapXiaomi("{\"type\":1,\"package\":\"com.example.chat\"}"));
        EventMessageInfo unread = EventBus.getDefault().getStickyEvent(EventMessageInfo.class);
        assertEquals(113, unread.getType());
        assertEquals("com.example.chat", unread.getMessage());

        EventBus.getDefault().removeAllStickyEvents();
        assertEquals(Arrays.asList(MAIN), tapXiaomi(""));
        EventMessageInfo sticky = EventBus.getDefault().getStickyEvent(EventMessageInfo.class);
        assertEquals(112, sticky.getType());
        assertTrue(sticky.getMessage().toString().contains("jimindood://jimindood.apk/push_detail"));
    }

    @Test
    public void huaweiTapsRouteByType() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        StartTestSupport.signIn("ent0");
        assertEquals(Arrays.asList(ENTERPRISE_MAIN, WEB), tapHuawei(0));
        assertEquals(Arrays.asList(ENTERPRISE_MAIN), tapHuawei(1));
        PreferenceUtil.put(app, "login_status", false);
        assertEquals(Arrays.asList(LOGIN), tapHuawei(0));
    }

    @Test
    public void detailPushValuesReachTheSessionIntact() throws Exception {
        String link = "https://a.example/p?x=1&y=2";
        StartTestSupport.pointAppAtStandIn();
        StartTestSupport.signIn("user2");
        EventBus.getDefault().removeAllStickyEvents();
        Bundle extra = new Bundle();
        extra.putString("link", link);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message_type", "clicked").putExtra("content", "").putExtra("extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, detailUri().getQueryParameter("link"));

        EventBus.getDefault().removeAllStickyEvents();
        Intent tap = new Intent().setPackage(app.getPackageName()).putExtra("link", link);
        assertTrue(Robolectric.buildActivity(HWPushHandlerActivity.class, tap).setup().get().isFinishing());
        assertEquals(link, detailUri().getQueryParameter("link"));
    }

    /** The URI of the detail event (112) the session is handed. */
    private static Uri detailUri() {
        EventMessageInfo sticky = EventBus.getDefault().getStickyEvent(EventMessageInfo.class);
        assertEquals(112, sticky.getType());
        return Uri.parse(new Gson().toJsonTree(sticky.getMessage()).getAsJsonObject().get("AppUri").getAsString());
    }
}
