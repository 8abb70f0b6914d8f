package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.AccountTestSupport.type;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.setting.AccountSecurityActivity;
import com.belvonor.cloudphone.ui.setting.CancelAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCancelTest {

    @Test
    public void wrongPasswordIsRefusedThenTheAccountIsDeleted() throws Exception {
        AccountTestSupport.signIn("ent3");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        tap(security.findViewById(R.id.cancel_account));
        Intent toCancel = shadowOf(security).getNextStartedActivity();
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, toCancel).setup().get();

        type(cancel, R.id.pass_iv, "wrong-pass");
        tap(cancel.findViewById(R.id.cancel_confirm));
        waitFor(() -> toast().equals("密码错误"));
        assertFalse(cancel.isFinishing());

        type(cancel, R.id.pass_iv, "pass1234");
        tap(cancel.findViewById(R.id.cancel_confirm));
        waitFor(cancel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());

        shadowOf(security).receiveResult(toCancel, Activity.RESULT_OK, null);
        StartTestSupport.tapInDialog("确定");
        assertEquals(SmsLoginActivity.class.getName(), nextStarted(security).getComponent().getClassName());
        assertEquals(null, api.user("ent3"));
    }
}
