package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.AccountTestSupport.text;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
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
}
