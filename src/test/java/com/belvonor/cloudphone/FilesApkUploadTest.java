package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.service.UploadFileService;
import com.belvonor.cloudphone.ui.upload.ApkMangerActivity;
import com.belvonor.cloudphone.ui.upload.TransportListActivity;
import com.belvonor.cloudphone.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local app queued in the APK manager is uploaded by the upload service, bound and installed. */
@RunWith(RobolectricTestRunner.class)
public class FilesApkUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localApkIsUploadedBoundInstalledAndNotUploadedTwice() throws Exception {
        FilesTestSupport.signIn();
        // The launcher app on this device is the app itself, its package at publicSourceDir.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        File apk = new File(app.getApplicationInfo().publicSourceDir);
        String md5 = FileUtil.getFileMD5(apk);

        long before = forwards();
        queueAndUpload();
        assertArrayEquals(Files.readAllBytes(apk.toPath()), api.upload(md5));
        assertTrue(api.log().toString(), api.log().stream().anyMatch(l -> l.startsWith("bind app " + app.getPackageName() + " " + md5)));
        assertTrue(api.phone("101").toString(), api.phone("101").get("installed").toString().contains(app.getPackageName()));
        assertTrue(api.phone("102").get("installed").toString().contains(app.getPackageName()));

        queueAndUpload();
        assertEquals(1, api.log().stream().filter(l -> l.startsWith("upload ") && l.contains(md5)).count());
        assertEquals(before + 2, forwards());
    }

    /** Picks the app for phones 101 and 102 as the phone list's batch mode does, and runs the queue. */
    private void queueAndUpload() throws Exception {
        long forwards = forwards();
        Intent start = new Intent(app, ApkMangerActivity.class)
                .putExtra("phoneType", 1).putExtra("phoneIds", new String[]{"101", "102"});
        ApkMangerActivity manager = Robolectric.buildActivity(ApkMangerActivity.class, start).setup().get();
        GridView grid = manager.findViewById(R.id.refresh_lv);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tap(manager.findViewById(R.id.confirm));
        Intent list = nextStarted(manager);
        TransportListActivity transport = Robolectric.buildActivity(TransportListActivity.class, list).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadFileService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UploadFileService.class, service).create().startCommand(0, 1);

        AppInfo record = PhoneApp.hasTransportRecordApks.get(app.getPackageName() + "1.0");
        TextView bulk = transport.findViewById(R.id.all_operation_text);
        waitFor(() -> record.status == 3 && "清空记录".contentEquals(bulk.getText()));
        waitFor(() -> forwards() == forwards + 1);
    }

    private static long forwards() {
        return api.log().stream().filter(l -> l.startsWith("forward ") && l.contains("\"type\":5")).count();
    }
}
