package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvonor.cloudphone.ui.TakeVideoActivity;
import com.belvonor.cloudphone.ui.phone.PhoneListFragment;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Take video streams, hands back its id, and the phone list records the video for the phone. */
@RunWith(RobolectricTestRunner.class)
public class FilesTakeVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void takeVideoReturnsItsIdAndTheUploadIsRecorded() throws Exception {
        FilesTestSupport.signIn();
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class).setup().get();
        PhoneListFragment phoneList = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneListFragment) {
                phoneList = (PhoneListFragment) f;
            }
        }
        // Phone 101's menu chose shooting a video.
        PhoneApp.setSelectPhoneListId("101,");
        PhoneApp.setSelectBaiduPhoneListId("");
        Intent start = new Intent(app, TakeVideoActivity.class).putExtra("is_from_float_button", true);
        TakeVideoActivity camera = Robolectric.buildActivity(TakeVideoActivity.class, start).setup().get();
        tap(camera.findViewById(R.id.toggle_publish));
        tap(camera.findViewById(R.id.toggle_publish));

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String uuid = shadowOf(camera).getResultIntent().getStringExtra("rtmp_uuid");
        assertEquals(36, uuid.length());
        phoneList.onActivityResult(100, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor(() -> api.log().contains("takevideo " + uuid + " [101]"));
    }

    @Test
    public void anRtmpErrorWhilePublishingResetsTheScreen() throws Exception {
        FilesTestSupport.signIn();
        Intent start = new Intent(app, TakeVideoActivity.class).putExtra("is_from_float_button", true);
        TakeVideoActivity camera = Robolectric.buildActivity(TakeVideoActivity.class, start).setup().get();
        tap(camera.findViewById(R.id.toggle_publish));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.take_time_ll).getVisibility());

        // The RTMP library reports the connection broke.
        camera.onRtmpIOException(new IOException("Broken pipe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, camera.findViewById(R.id.take_time_ll).getVisibility());
        assertEquals("", ((TextView) camera.findViewById(R.id.live_label)).getText().toString());
    }
}
