package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.dialogText;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.belvonor.cloudphone.ui.setting.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountUpdateCheckTest {

    @Test
    public void noNewerVersionSaysSoAndANewerOneIsOffered() throws Exception {
        AccountTestSupport.signIn("user2");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        tap(about.findViewById(R.id.about_check_update));
        waitFor(() -> toast().equals("已是最新版"));
        assertEquals("", dialogText());

        api.publishVersion(99, "9.9", "https://127.0.0.1/app.apk");
        tap(about.findViewById(R.id.about_check_update));
        waitFor(() -> dialogText().contains("9.9"));
    }
}
