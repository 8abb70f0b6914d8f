package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.belvonor.cloudphone.ui.file.FileListActivity;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A file chosen in the file list is uploaded and sent to the phones, or refused by type. */
@RunWith(RobolectricTestRunner.class)
public class FilesFileListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File file;
    private byte[] bytes;

    @Before
    public void setUp() throws Exception {
        FilesTestSupport.signIn();
        file = new File(app.getExternalFilesDir(null), "notes.txt");
        bytes = ("notes " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        FilesTestSupport.mediaStore(file);
    }

    @Test
    public void chosenFileReachesTheStandInAndTheSelectedPhones() throws Exception {
        // As the phone list's menu opens it for phones 101 and 102.
        Intent start = new Intent(app, FileListActivity.class).putExtra("is_mobile_phone_file_manager", false)
                .putExtra("is_from_list", true).putExtra("select_phone_ids", "101,102,");
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, start).setup().get();
        FilesTestSupport.tapRow(list.findViewById(R.id.files_list_rv), 0);
        tap(list.findViewById(R.id.upload_file_bt));
        AlertDialog path = ShadowAlertDialog.getLatestAlertDialog();
        tap(path.findViewById(R.id.grouping_add_edit_confirm));

        waitFor(list::isFinishing);
        assertArrayEquals(bytes, api.upload(FileUtil.getFileMD5(file)));
        for (String phone : new String[]{"101", "102"}) {
            assertTrue(api.phone(phone).get("pushed").toString(), api.phone(phone).get("pushed").toString()
                    .contains("\"filename\":\"notes.txt\",\"filepath\":\"/sdcard/MyDoc/\""));
        }
    }

    @Test
    public void fileTypeTheUserMayNotUploadIsRefused() throws Exception {
        // As the session screen opens it, with the rights its heartbeat reported.
        UploadPermissionUtil.getInstance().setSuffix(false, true);
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
                new Intent(app, FileListActivity.class).putExtra("is_mobile_phone_file_manager", false)).setup().get();
        FilesTestSupport.tapRow(list.findViewById(R.id.files_list_rv), 0);
        tap(list.findViewById(R.id.upload_file_bt));
        assertEquals("您没有权限上传该类型的文件,请重新选择。", StartTestSupport.toast());
        Thread.sleep(300);
        assertFalse(list.isFinishing());
        assertFalse(api.log().stream().anyMatch(l -> l.startsWith("upload notes.txt " + FileUtil.getFileMD5(file))));

        UploadPermissionUtil.getInstance().setSuffix(true, true);
        tap(list.findViewById(R.id.upload_file_bt));
        waitFor(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("downloadLink").endsWith("/notes.txt"));
        assertArrayEquals(bytes, api.upload(FileUtil.getFileMD5(file)));
    }
}
