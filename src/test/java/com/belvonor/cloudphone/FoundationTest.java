package com.belvonor.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void applicationComesUpFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PhoneApp);
        assertSame(app, PhoneApp.getAppContext());
        assertEquals("com.torrofen.cloudphone", app.getPackageName());
        assertEquals("云手机", app.getString(R.string.app_name));
    }

    @Test
    public void apiAddressFollowsThePreferences() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.put(app, PreferenceUtil.CURRENT_IP, "127.0.0.1");
        PreferenceUtil.put(app, PreferenceUtil.CURRENT_PORT, ":18443");
        BaseHost.setDynamicHostIp(null);
        BaseHost.setDynamicHttpPort(null);
        assertEquals("https://127.0.0.1:18443/", ApiClient.getNewClient().baseUrl().toString());
    }

    @Test
    public void storedLoginTokenIsValidUntilItsExp() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        PreferenceUtil.savePreToken(app, new Gson().fromJson("{\"token\":\"" + jwt(now + 600) + "\"}", Token.class));
        Token stored = PreferenceUtil.getPrefToken(app);
        assertTrue(stored.isValid());

        PreferenceUtil.savePreToken(app, new Token(jwt(now - 1)));
        assertFalse(PreferenceUtil.getPrefToken(app).isValid());
    }

    private static String jwt(long exp) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"username\":\"u\",\"user_id\":1,\"exp\":" + exp + ",\"orig_iat\":" + (exp - 3600) + ",\"email\":\"\"}";
        return enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }
}
