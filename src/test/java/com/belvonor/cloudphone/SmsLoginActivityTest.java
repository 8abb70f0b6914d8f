package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
    }

    @Test
    public void smsLoginWithTheSentCodeStoresTheLoginAndOpensTheMainScreen() throws Exception {
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        ((EditText) sms.findViewById(R.id.username)).setText("13800000003");
        TextView getCode = sms.findViewById(R.id.phone_receive_ver_code);
        tap(getCode);
        waitFor(() -> api.smsCode("13800000003") != null && !getCode.isEnabled());
        ((EditText) sms.findViewById(R.id.password)).setText(api.smsCode("13800000003"));
        ((CheckBox) sms.findViewById(R.id.read_agr)).setChecked(true);
        tap(sms.findViewById(R.id.login));
        // ent3 is an enterprise user: the session screen.
        assertEquals(IndividualPhoneActivity.class.getName(), nextStarted(sms).getComponent().getClassName());
        assertEquals(true, PreferenceUtil.get(app, "login_status", false));
        assertEquals(2, PreferenceUtil.get(app, "pref_last_login_type", 1));
        assertEquals("13800000003", PreferenceUtil.getUsername(app));
        assertNotNull(PreferenceUtil.getPrefToken(app));
        assertFalse(getCode.isEnabled());
    }
}
