package com.belvonor.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.push.HWPushHandlerActivity;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A tapped Xiaomi notification, as the push SDK hands it to the app's receiver. */
    private Intent tapXiaomi(String content) {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message_type", "clicked").putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void xiaomiTapsRouteByType() throws Exception {
        assertEquals(LoginActivity.class.getName(), tapXiaomi("{\"type\":0}").getComponent().getClassName());

        WebTestSupport.signIn("user2", 2);
        assertEquals(SelectPhoneActivity.class.getName(), tapXiaomi("{\"type\":0}").getComponent().getClassName());
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").endsWith("/client/#/Announcement"));
        assertTrue(web.getBooleanExtra("is_click_notification", false));

        assertEquals(SelectPhoneActivity.class.getName(), tapXiaomi("{\"type\":1}").getComponent().getClassName());
        assertNull(next());

        EventBus.getDefault().removeAllStickyEvents();
        assertEquals(SelectPhoneActivity.class.getName(), tapXiaomi("").getComponent().getClassName());
        EventMessageInfo sticky = EventBus.getDefault().getStickyEvent(EventMessageInfo.class);
        assertEquals(112, sticky.getType());
        assertTrue(sticky.getMessage().toString().contains("jimindood://jimindood.apk/push_detail"));
    }

    @Test
    public void huaweiTapsRouteByType() throws Exception {
        WebTestSupport.signIn("ent0", 0);
        Intent tap = new Intent("com.belvonor.notification.click").setPackage(app.getPackageName()).putExtra("type", 0);
        HWPushHandlerActivity handler = Robolectric.buildActivity(HWPushHandlerActivity.class, tap).setup().get();
        assertTrue(handler.isFinishing());
        assertEquals(IndividualPhoneActivity.class.getName(), next());
        assertEquals(WebViewActivity.class.getName(), next());

        Robolectric.buildActivity(HWPushHandlerActivity.class, tap.putExtra("type", 1)).setup();
        assertEquals(IndividualPhoneActivity.class.getName(), next());
        assertNull(next());

        PreferenceUtil.put(app, "login_status", false);
        Robolectric.buildActivity(HWPushHandlerActivity.class, tap).setup();
        assertEquals(LoginActivity.class.getName(), next());
    }
}
