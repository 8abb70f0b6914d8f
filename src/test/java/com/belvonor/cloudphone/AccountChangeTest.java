package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.AccountTestSupport.text;
import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.AccountTestSupport.type;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.setting.AccountSecurityActivity;
import com.belvonor.cloudphone.ui.setting.ModifyEmailActivity;
import com.belvonor.cloudphone.ui.setting.ModifyPhoneActivity;
import com.belvonor.cloudphone.ui.setting.ModifyPwdActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The change screens, each opened from the security screen as it opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {

    private ActivityController<AccountSecurityActivity> controller;
    private AccountSecurityActivity security;

    private <T extends android.app.Activity> T open(Class<T> type, int row) throws Exception {
        controller = Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        security = controller.get();
        tap(security.findViewById(row));
        Intent intent = shadowOf(security).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The security screen leaves, as on a device, so that it no longer hears the sign-out. */
    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    @Test
    public void passwordOfWrongFormIsRefusedThenChangedAndTheUserSignedOut() throws Exception {
        AccountTestSupport.signIn("user4");
        ModifyPwdActivity pwd = open(ModifyPwdActivity.class, R.id.modify_pwd);
        type(pwd, R.id.new_pwd_ev, "abcdef");
        tap(pwd.findViewById(R.id.check_bt));
        assertEquals("密码格式错误", toast());

        type(pwd, R.id.new_pwd_ev, "newpass99");
        tap(pwd.findViewById(R.id.check_bt));
        waitFor(pwd::isFinishing);
        assertEquals("newpass99", api.user("user4").get("password").getAsString());
        assertEquals(SmsLoginActivity.class.getName(), nextStarted(security).getComponent().getClassName());
    }

    @Test
    public void emailWithAWrongCodeIsRefusedThenChanged() throws Exception {
        Context app = AccountTestSupport.signIn("user2");
        PreferenceUtil.saveEmail(app, "abcd@example.com");
        ModifyEmailActivity email = open(ModifyEmailActivity.class, R.id.modify_sms);
        assertEquals("abc****@example.com", text(email, R.id.text_email));
        type(email, R.id.for_new_email, "new2@example.com");
        tap(email.findViewById(R.id.sms_receive_ver_code));
        waitFor(() -> text(email, R.id.sms_receive_ver_code).startsWith("重新获取"));
        type(email, R.id.for_new_ver_code, "wrong1");
        tap(email.findViewById(R.id.for_confirm));
        waitFor(() -> toast().equals("邮箱验证码错误，请重新获取"));
        assertFalse(email.isFinishing());

        type(email, R.id.for_new_ver_code, api.mailCode("new2@example.com"));
        tap(email.findViewById(R.id.for_confirm));
        waitFor(email::isFinishing);
        assertEquals("new2@example.com", api.user("user2").get("email").getAsString());
        assertEquals("new2@example.com", PreferenceUtil.getEmail(app));
    }

    @Test
    public void emailWhoseTailAlsoStandsEarlierKeepsItsFirstThreeCharacters() throws Exception {
        Context app = AccountTestSupport.signIn("user2");
        PreferenceUtil.saveEmail(app, "abcb@example.com");
        ModifyEmailActivity email = open(ModifyEmailActivity.class, R.id.modify_sms);
        assertEquals("abc****@example.com", text(security, R.id.sms));
        assertEquals("abc****@example.com", text(email, R.id.text_email));
    }

    @Test
    public void phoneIsBoundForAnAccountWithoutOne() throws Exception {
        Context app = AccountTestSupport.signIn("user4");
        api.user("user4").remove("mobile");
        PreferenceUtil.savePhone(app, "");
        ModifyPhoneActivity phone = open(ModifyPhoneActivity.class, R.id.modify_phoneNum);
        type(phone, R.id.phoneNum_edit, "13900000004");
        tap(phone.findViewById(R.id.phone_receive_ver_code));
        waitFor(() -> text(phone, R.id.phone_receive_ver_code).startsWith("重新获取"));
        type(phone, R.id.vercode_edit, api.smsCode("13900000004"));
        tap(phone.findViewById(R.id.aa_confirm));
        waitFor(phone::isFinishing);
        assertEquals("13900000004", api.user("user4").get("mobile").getAsString());
        assertEquals("13900000004", PreferenceUtil.getPhone(app));
    }

    @Test
    public void phoneWithWrongCodesIsRefusedThenChanged() throws Exception {
        Context app = AccountTestSupport.signIn("trial1");
        ModifyPhoneActivity phone = open(ModifyPhoneActivity.class, R.id.modify_phoneNum);
        assertEquals("138****0001", text(phone, R.id.text_phonenum));
        // Step 1: a code to the stored number.
        tap(phone.findViewById(R.id.phone_receive_ver_code));
        waitFor(() -> text(phone, R.id.phone_receive_ver_code).startsWith("重新获取"));
        type(phone, R.id.vercode_edit, "000000");
        tap(phone.findViewById(R.id.aa_confirm));
        waitFor(() -> toast().equals("验证码有误，请重新输入"));
        type(phone, R.id.vercode_edit, api.smsCode("13800000001"));
        tap(phone.findViewById(R.id.aa_confirm));
        waitFor(() -> phone.findViewById(R.id.phone_iv).getVisibility() == View.VISIBLE);

        // Step 2: a code to the new number.
        type(phone, R.id.phoneNum_edit, "13900000001");
        tap(phone.findViewById(R.id.phone_receive_ver_code));
        waitFor(() -> text(phone, R.id.phone_receive_ver_code).startsWith("重新获取"));
        ShadowToast.reset();
        type(phone, R.id.vercode_edit, "000000");
        tap(phone.findViewById(R.id.aa_confirm));
        waitFor(() -> toast().equals("验证码有误，请重新输入"));
        assertFalse(phone.isFinishing());
        type(phone, R.id.vercode_edit, api.smsCode("13900000001"));
        tap(phone.findViewById(R.id.aa_confirm));
        waitFor(phone::isFinishing);
        assertEquals("13900000001", api.user("trial1").get("mobile").getAsString());
        assertEquals("13900000001", PreferenceUtil.getPhone(app));
    }
}
