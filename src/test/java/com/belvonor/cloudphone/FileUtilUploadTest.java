package com.belvonor.cloudphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An upload through FileUtil reaches the API stand-in and its result the listener. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilUploadTest {

    @Test
    public void uploadResultReachesTheListener() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        StartTestSupport.signIn("user2");
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "note.txt");
        byte[] bytes = "hello cloud phone".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);

        Object[] result = new Object[2];
        double[] progress = {-1};
        FileUtil.uploadFile(app, file.getPath(), new FileUtil.OnUploadListener() {
            @Override
            public void onUploadSuccess(String downloadLink, UploadResponse response) {
                result[0] = downloadLink;
                result[1] = response;
            }

            @Override
            public void onUploadFail() {
                result[1] = "fail";
            }

            @Override
            public void onCutError(IOException e) {
                result[1] = e;
            }

            @Override
            public void onUploadProgress(double p) {
                progress[0] = p;
            }
        });
        StartTestSupport.waitFor(() -> result[1] != null);

        assertTrue(String.valueOf(result[1]), result[1] instanceof UploadResponse);
        String md5 = FileUtil.getFileMD5(file);
        assertArrayEquals(bytes, StartTestSupport.api.upload(md5));
        assertNotNull(result[0]);
        assertTrue((String) result[0], ((String) result[0]).contains(md5));
        assertEquals(100, progress[0], 0.001);
    }
}
