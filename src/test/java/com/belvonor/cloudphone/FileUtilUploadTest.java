package com.belvonor.cloudphone.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.standin.ApiStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An upload through FileUtil reaches the API stand-in and its result the listener. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilUploadTest {

    private ApiStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadResultReachesTheListener() throws Exception {
        server = ApiStandIn.start(0);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.put(app, "current_http_ip", "127.0.0.1");
        PreferenceUtil.put(app, "current_http_PORT", ":" + server.port());
        BaseHost.setDynamicHostIp("127.0.0.1");
        BaseHost.setDynamicHttpPort(":" + server.port());
        ApiClient.getNewClient();
        String jwt = ApiClient.getClient().create(PhoneService.class)
                .individualLogin(new LoginReq("user2", "pass1234")).execute().body().jwt;
        PreferenceUtil.savePreToken(app, new Token(jwt));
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
        for (int i = 0; i < 200 && result[1] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(String.valueOf(result[1]), result[1] instanceof UploadResponse);
        String md5 = FileUtil.getFileMD5(file);
        assertArrayEquals(bytes, server.upload(md5));
        assertNotNull(result[0]);
        assertTrue((String) result[0], ((String) result[0]).contains(md5));
        assertEquals(100, progress[0], 0.001);
    }
}
