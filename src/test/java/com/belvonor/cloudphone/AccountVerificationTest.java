package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.AccountTestSupport.field;
import static com.belvonor.cloudphone.AccountTestSupport.runForResult;
import static com.belvonor.cloudphone.AccountTestSupport.text;
import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.AccountTestSupport.type;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.dialogText;
import static com.belvonor.cloudphone.StartTestSupport.idleFor;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tapInDialog;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.belvonor.cloudphone.data.IdCardInfo;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.setting.AccountSecurityActivity;
import com.belvonor.cloudphone.ui.setting.AuthenticationActivity;
import com.belvonor.cloudphone.ui.setting.FaceLiveNessExpActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountVerificationTest {

    /** Photographs both sides of the ID card on the real-name screen. */
    private AuthenticationActivity openAndPhotograph(AuthenticationActivity auth) throws Exception {
        IdCardInfo info = (IdCardInfo) field(auth, "idCardInfo");
        for (int side : new int[]{R.id.per_card_front, R.id.per_card_back}) {
            tap(auth.findViewById(side));
            waitFor(() -> {
                try {
                    return field(auth, "access_token") != null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            runForResult(auth, CameraActivity.class);
        }
        waitFor(() -> "张三".equals(text(auth, R.id.name)) && !TextUtils.isEmpty(info.getIssue_office()));
        return auth;
    }

    @Test
    public void withTheFaceLicenceRefusedLivenessEndsOnItsTimeout() throws Exception {
        Context app = AccountTestSupport.signIn("user4");
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        tap(main.findViewById(R.id.rd_mind));
        tap(main.findViewById(R.id.user_safe_setting));
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class, nextStarted(main)).setup().get();
        tap(security.findViewById(R.id.authentication));
        AuthenticationActivity auth = openAndPhotograph(
                Robolectric.buildActivity(AuthenticationActivity.class, nextStarted(security)).setup().get());
        assertEquals("110101199003070019", text(auth, R.id.card_num));
        assertEquals("北京市东城区", text(auth, R.id.select_area));

        tap(auth.findViewById(R.id.auth_confirm));
        FaceLiveNessExpActivity liveness = Robolectric.buildActivity(FaceLiveNessExpActivity.class, nextStarted(auth)).setup().get();
        idleFor(Duration.ofSeconds(16));
        assertTrue(dialogText().contains("重试"));
        tapInDialog("退出");
        assertTrue(liveness.isFinishing());
        assertNull(shadowOf(liveness).getResultIntent());
        assertFalse(api.user("user4").has("real_name"));
        assertFalse(PreferenceUtil.getBind(app));
    }

    @Test
    public void anIdNotOnTheCardOrBoundToAnotherUserIsRefused() throws Exception {
        Context app = AccountTestSupport.signIn("user4");
        Intent intent = new Intent(app, AuthenticationActivity.class)
                .putExtra("idCard_bind", false).putExtra("idUser_info", new IdCardInfo());
        AuthenticationActivity auth = openAndPhotograph(Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get());
        type(auth, R.id.card_num, "110101199001011234");
        tap(auth.findViewById(R.id.auth_confirm));
        waitFor(() -> toast().equals("姓名和身份证号不一致"));

        api.user("user2").getAsJsonObject("real_name").addProperty("idcard", "110101199003070019");
        type(auth, R.id.card_num, "110101199003070019");
        tap(auth.findViewById(R.id.auth_confirm));
        waitFor(() -> toast().equals("该用户已被绑定"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(PreferenceUtil.getBind(app));
        assertTrue(!api.user("user4").has("real_name"));
    }
}
