package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.belvonor.cloudphone.ui.camera.TakePhotoPushVideoActivity;
import com.belvonor.cloudphone.ui.file.PictureVideoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A picture chosen from the list's menu is compressed, uploaded and sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class FilesPictureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pictureIsCompressedAndSent() throws Exception {
        FilesTestSupport.signIn();
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 1200; y++) {
            for (int x = 0; x < 1600; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", photo);
        FilesTestSupport.mediaStore(photo);

        Intent start = new Intent(app, PictureVideoActivity.class).putExtra("upload_file_type", true)
                .putExtra("is_from_list", true).putExtra("select_phone_ids", "101,");
        ActivityController<PictureVideoActivity> controller = Robolectric.buildActivity(PictureVideoActivity.class, start).setup();
        FilesTestSupport.tapRow(controller.get().findViewById(R.id.image_File_list_rv), 0);
        tap(controller.get().findViewById(R.id.preview_bt));
        // The preview outlives a rotation: the screen is recreated with the same picture shown.
        PictureVideoActivity screen = controller.recreate().get();
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.preview_index)).getText().toString());
        FilesTestSupport.tapRow(screen.findViewById(R.id.image_File_list_rv), 0);
        tap(screen.findViewById(R.id.upload_image_bt));

        waitFor(screen::isFinishing);
        List<String> uploads = api.log().stream().filter(l -> l.startsWith("upload photo.jpg ")).collect(Collectors.toList());
        assertEquals(1, uploads.size());
        long sent = Long.parseLong(uploads.get(0).substring(uploads.get(0).lastIndexOf(' ') + 1));
        assertTrue(sent + " of " + photo.length(), sent > 0 && sent < photo.length());
        assertTrue(api.phone("101").get("pushed").toString().contains("\"filename\":\"photo.jpg\""));
    }

    /** The SDK's photo request survives the screen being recreated while the camera app is in front. */
    @Test
    public void sdkPhotoIsUploadedAfterTheScreenIsRecreated() throws Exception {
        FilesTestSupport.signIn();
        Intent start = new Intent(app, TakePhotoPushVideoActivity.class).putExtra("type", 1);
        ActivityController<TakePhotoPushVideoActivity> first = Robolectric.buildActivity(TakePhotoPushVideoActivity.class, start).setup();
        Intent camera = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved).destroy();
        TakePhotoPushVideoActivity screen = Robolectric.buildActivity(TakePhotoPushVideoActivity.class, start).setup(saved).get();

        // The camera app writes the photo where it was asked to (the provider's files/images), then answers.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(app.getFilesDir(), "images/" + output.getLastPathSegment()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        waitFor(screen::isFinishing);
        assertTrue(api.log().toString(), api.log().stream().anyMatch(l -> l.startsWith("upload " + output.getLastPathSegment() + " ")));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getResultIntent().getStringExtra("url").isEmpty());
    }
}
