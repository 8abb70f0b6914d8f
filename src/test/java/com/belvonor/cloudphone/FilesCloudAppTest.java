package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.ApkBindUserReq;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.ui.upload.ApkMangerActivity;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app in the user's cloud list is installed on the two Baidu phones the list chose. */
@RunWith(RobolectricTestRunner.class)
public class FilesCloudAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cloudAppInstallsOnTwoPhones() throws Exception {
        FilesTestSupport.signIn();
        // An app the user uploaded before.
        File apk = new File(app.getCacheDir(), "notes.apk");
        java.nio.file.Files.write(apk.toPath(), ("notes app " + System.nanoTime()).getBytes());
        String md5 = FileUtil.getFileMD5(apk);
        PhoneService service = ApiClient.getClient().create(PhoneService.class);
        String jwt = PreferenceUtil.getPrefToken(app).getJWT();
        UploadResponse uploaded = service.uploadApkFile(jwt, md5, apk.length(), 3, "u1", "notes.apk",
                MultipartBody.Part.createFormData("file", "notes.apk", RequestBody.create(apk, MediaType.parse("application/octet-stream"))))
                .blockingFirst().body();
        service.bindApk(jwt, new ApkBindUserReq(1, "com.demo.notes", "Notes", "1.0", "", md5,
                uploaded.getDownloadLink(), 3, "1", apk.length())).execute();

        Intent start = new Intent(app, ApkMangerActivity.class)
                .putExtra("phoneType", 2).putExtra("phoneIds", new String[]{"VM-501", "VM-502"});
        ApkMangerActivity manager = Robolectric.buildActivity(ApkMangerActivity.class, start).setup().get();
        GridView grid = manager.findViewById(R.id.refresh_lv);
        // The cloud list arrives in the background; the tab shows what has arrived when it is tapped.
        StartTestSupport.tapUntil(manager.findViewById(R.id.cloud_app), () -> {
            if (grid.getAdapter().getCount() == 1 && ((AppInfo) grid.getAdapter().getItem(0)).type == 2) {
                return true;
            }
            manager.findViewById(R.id.local_app).performClick();
            return false;
        });
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tap(manager.findViewById(R.id.confirm));

        waitFor(() -> api.log().contains("appInstall [VM-501, VM-502]"));
        assertTrue(api.baiduPhone("VM-501").get("installed").toString().contains("com.demo.notes"));
        assertTrue(api.baiduPhone("VM-502").get("installed").toString().contains("com.demo.notes"));
    }
}
