package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.AccountTestSupport.field;
import static com.belvonor.cloudphone.AccountTestSupport.runForResult;
import static com.belvonor.cloudphone.AccountTestSupport.text;
import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.AccountTestSupport.type;
import static com.belvonor.cloudphone.StartTestSupport.api;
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
import com.belvonor.cloudphone.ui.setting.AuthenticationActivity;
import com.belvonor.cloudphone.ui.setting.FaceLiveNessExpActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountVerificationTest {

    /** Opens the screen as the security screen does for a user without a verified ID, and photographs both sides. */
    private AuthenticationActivity openAndPhotograph(Context app) throws Exception {
        Intent intent = new Intent(app, AuthenticationActivity.class)
                .putExtra("idCard_bind", false).putExtra("idUser_info", new IdCardInfo());
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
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
    public void verifiesWithCardOcrLivenessAndFaceMatch() throws Exception {
        Context app = AccountTestSupport.signIn("trial1");
        AuthenticationActivity auth = openAndPhotograph(app);
        assertEquals("110101199003070019", text(auth, R.id.card_num));
        assertEquals("北京市东城区", text(auth, R.id.select_area));

        tap(auth.findViewById(R.id.auth_confirm));
        runForResult(auth, FaceLiveNessExpActivity.class);
        waitFor(() -> PreferenceUtil.getBind(app));
        assertEquals("110101199003070019", api.user("trial1").getAsJsonObject("real_name").get("idcard").getAsString());
        assertEquals("张*", text(auth, R.id.text_real_name));
    }

    @Test
    public void anIdBoundToAnotherUserIsRefused() throws Exception {
        Context app = AccountTestSupport.signIn("user4");
        AuthenticationActivity auth = openAndPhotograph(app);
        type(auth, R.id.card_num, "110101199001011234");
        tap(auth.findViewById(R.id.auth_confirm));
        waitFor(() -> toast().equals("该用户已被绑定"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(PreferenceUtil.getBind(app));
        assertTrue(!api.user("user4").has("real_name"));
    }
}
