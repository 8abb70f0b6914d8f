package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.AccountTestSupport.text;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.belvonor.cloudphone.ui.display.DisplaySettingActivity;
import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.setting.SettingsActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

    @Test
    public void homeShowsTheUserAndSignOutReturnsToSignIn() throws Exception {
        Context app = AccountTestSupport.signIn("user2");
        PreferenceUtil.saveUsername(app, "cached");
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        tap(main.findViewById(R.id.rd_mind));
        waitFor(() -> "user2".equals(text(main, R.id.user_name_tv)));
        assertEquals("已认证", text(main, R.id.user_authentication_tv));

        tap(main.findViewById(R.id.sign_out_btn));
        assertEquals(SmsLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(PreferenceUtil.getPrefToken(app));
        assertEquals(false, PreferenceUtil.get(app, "login_status", true));
        assertEquals(-1, PreferenceUtil.get(app, "user_type", 0));
    }

    @Test
    public void settingsRowOpensSettingsWhoseSwitchesAct() throws Exception {
        Application app = (Application) AccountTestSupport.signIn("ent3");
        PreferenceUtil.put(app, "current_phone_id", "401");
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        tap(main.findViewById(R.id.rd_mind));
        tap(main.findViewById(R.id.user_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();

        tap(settings.findViewById(R.id.one_root));
        waitFor(() -> api.log().toString().contains("root on 401"));
        tap(settings.findViewById(R.id.definition_setting));
        assertEquals(DisplaySettingActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        tap(settings.findViewById(R.id.logout_ev));
        assertEquals(SmsLoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals(false, PreferenceUtil.get(app, "login_status", true));
    }
}
