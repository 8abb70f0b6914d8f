package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.AccountTestSupport.text;
import static com.belvonor.cloudphone.StartTestSupport.toast;
import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.dialogText;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.tapInDialog;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belvonor.cloudphone.service.DownloadService;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.setting.AboutActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountUpdateCheckTest {

    @Test
    public void aboutShowsTheVersionAndANewerOneIsDownloadedToTheInstaller() throws Exception {
        Application app = (Application) AccountTestSupport.signIn("user2");
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        tap(main.findViewById(R.id.rd_mind));
        tap(main.findViewById(R.id.about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(main)).setup().get();
        assertEquals("云手机 版本 1.0", text(about, R.id.about_app_v));
        tap(about.findViewById(R.id.about_check_update));
        waitFor(() -> toast().equals("已是最新版"));
        assertEquals("", dialogText());

        byte[] apk = "the new installer".getBytes(StandardCharsets.UTF_8);
        api.publishVersion(99, "9.9", apk);
        tap(about.findViewById(R.id.about_check_update));
        waitFor(() -> dialogText().contains("9.9"));
        tapInDialog("下载");
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent install = nextStarted(about);
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void aFailedDownloadStopsTheServiceAndSaysSo() throws Exception {
        Application app = (Application) AccountTestSupport.signIn("user2");
        api.publishVersion(99, "9.9", new byte[1]);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        tap(about.findViewById(R.id.about_check_update));
        waitFor(() -> dialogText().contains("9.9"));
        api.stop();
        tapInDialog("下载");
        waitFor(() -> toast().equals("下载失败，请重试"));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
