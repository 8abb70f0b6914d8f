package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.belvonor.cloudphone.ui.login.ForgetPasswordActivity;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.for_phone_num)).setText("13800000004");
        StartTestSupport.tapUntil(forget.findViewById(R.id.for_receive_ver_code), () -> api.smsCode("13800000004") != null);
        ((EditText) forget.findViewById(R.id.for_ver_code)).setText(api.smsCode("13800000004"));
        tap(forget.findViewById(R.id.forget_confirm));
        waitFor(() -> forget.findViewById(R.id.get_modify_area).getVisibility() == View.VISIBLE);
        ((EditText) forget.findViewById(R.id.for_new_pwd)).setText("newpass123");
        tap(forget.findViewById(R.id.forget_confirm));
        waitFor(forget::isFinishing);

        LoginActivity login = LoginActivityTest.login("user4", "newpass123");
        assertEquals(SelectPhoneActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
