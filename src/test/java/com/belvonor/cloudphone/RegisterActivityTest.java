package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.login.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
    }

    @Test
    public void registerFromTheLoginScreenCreatesTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.register));
        Intent intent = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.phone_num)).setText("13900000009");
        ((EditText) register.findViewById(R.id.new_pwd)).setText("abc12345");
        ((EditText) register.findViewById(R.id.confirm_pwd)).setText("abc12345");
        StartTestSupport.tapUntil(register.findViewById(R.id.receive_ver_code), () -> api.smsCode("13900000009") != null);
        ((EditText) register.findViewById(R.id.ver_code)).setText(api.smsCode("13900000009"));
        ((CheckBox) register.findViewById(R.id.read_agree)).setChecked(true);
        tap(register.findViewById(R.id.register_login));
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        waitFor(() -> api.user("13900000009") != null);
        assertEquals("abc12345", api.user("13900000009").get("password").getAsString());
    }

    @Test
    public void typingARegisteredNumberSaysSo() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.phone_num)).setText("13800000002");
        waitFor(() -> register.findViewById(R.id.error_area).getVisibility() == View.VISIBLE);
        assertEquals("该账户已注册", ((TextView) register.findViewById(R.id.error_tips)).getText().toString());
    }
}
