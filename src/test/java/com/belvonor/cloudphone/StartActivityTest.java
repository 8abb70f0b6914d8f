package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
    }

    @Test
    public void freshStartAsksConsentThenOpensSmsLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        PrivacyProtocolDialog consent = (PrivacyProtocolDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartTestSupport.dialogText().contains("《用户协议》及《隐私政策》"));
        tap(consent.findViewById(R.id.agree));
        assertEquals(true, PreferenceUtil.get(app, "privacy_protocol", false));
        // No overlay permission yet: "later" goes on after two seconds.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        StartTestSupport.idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(start);
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, next).setup().get();
        assertTrue(StartTestSupport.texts(sms.getWindow().getDecorView()).contains("获取验证码"));
    }

    @Test
    public void refusingConsentEndsTheApp() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.disagree));
        assertTrue(start.isFinishing());
        assertEquals(false, PreferenceUtil.get(app, "privacy_protocol", true));
    }

    @Test
    public void storedLoginGoesToTheMainScreenOfItsUserType() throws Exception {
        StartTestSupport.signIn("ent0");
        PreferenceUtil.isFirstStart(app);
        PreferenceUtil.put(app, "privacy_protocol", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(IndividualPhoneActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        PreferenceUtil.put(app, "user_type", 2);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(SelectPhoneActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }
}
