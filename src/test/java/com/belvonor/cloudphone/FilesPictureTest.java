package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
        PictureVideoActivity screen = Robolectric.buildActivity(PictureVideoActivity.class, start).setup().get();
        FilesTestSupport.tapRow(screen.findViewById(R.id.image_File_list_rv), 0);
        tap(screen.findViewById(R.id.upload_image_bt));

        waitFor(screen::isFinishing);
        List<String> uploads = api.log().stream().filter(l -> l.startsWith("upload photo.jpg ")).collect(Collectors.toList());
        assertEquals(1, uploads.size());
        long sent = Long.parseLong(uploads.get(0).substring(uploads.get(0).lastIndexOf(' ') + 1));
        assertTrue(sent + " of " + photo.length(), sent > 0 && sent < photo.length());
        assertTrue(api.phone("101").get("pushed").toString().contains("\"filename\":\"photo.jpg\""));
    }
}
