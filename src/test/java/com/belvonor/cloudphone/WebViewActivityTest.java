package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.WebTestSupport.callFromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void announcementPageGetsTheTokenAndJumpLoginSignsOut() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        StartTestSupport.signIn("user2");
        PreferenceUtil.put(app, "pref_last_login_type", 1);
        // The main screen refreshes the token as it starts; the page comes after that has settled.
        boolean[] refreshed = {false};
        ((PhoneApp) app).addObserver((o, arg) -> refreshed[0] |= arg instanceof Token);
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        StartTestSupport.waitFor(() -> refreshed[0]);
        shadowOf(main).clearNextStartedActivities();
        // As a tapped announcement push opens it, above the main screen.
        String url = BaseHost.getHttpHostUrl() + "/client/#/Announcement";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("web_url", url).putExtra("is_click_notification", true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.header).getVisibility());
        BridgeWebView page = web.findViewById(R.id.content_web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);

        assertEquals(PreferenceUtil.getPrefToken(app).getJWT(), callFromPage(page, "getApplicationInfo", "Announcement"));

        callFromPage(page, "jumpLogin", "");
        assertTrue(web.isFinishing());
        assertEquals(false, PreferenceUtil.get(app, "login_status", true));
        assertNull(PreferenceUtil.getPrefToken(app));
        assertEquals(LoginActivity.class.getName(), StartTestSupport.nextStarted(main).getComponent().getClassName());
    }
}
