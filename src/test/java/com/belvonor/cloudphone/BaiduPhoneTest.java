package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.baidu.map.MapPlaceChooseActivity;
import com.belvonor.cloudphone.baidu.map.MapSearchActivity;
import com.belvonor.cloudphone.baidu.phone.BaiduDisplaySettingActivity;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.baidu.phone.PhoneRunningActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.upload.FileUploadActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Baidu phone session, opened from the phone list (user2's "Abroad A", VM-501) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class BaiduPhoneTest {
    private PhoneRunningActivity phone;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        ShadowLog.clear();
    }

    private void open() throws Exception {
        open(null);
    }

    /** Opens "Abroad A" from the phone list, its trial ending at trialEnd where given, and waits until it plays. */
    private void open(String trialEnd) throws Exception {
        Intent intent = phoneIntent();
        if (trialEnd != null) {
            ((BaiduPhone) intent.getSerializableExtra(PhoneRunningActivity.EXTRA_PHONE_INFO)).lastTrialEndTime = trialEnd;
        }
        phone = Robolectric.buildActivity(PhoneRunningActivity.class, intent).setup().get();
        waitFor(() -> phone.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
    }

    /** The intent that the phone list's tap on "Abroad A" starts the session with. */
    private static Intent phoneIntent() throws Exception {
        SelectPhoneActivity main = Robolectric.buildActivity(SelectPhoneActivity.class,
                nextStarted(LoginActivityTest.login("user2", "pass1234"))).setup().get();
        tap(PhoneListTest.row(main.findViewById(R.id.phone_list_rv), "Abroad A").findViewById(R.id.load_error_rv));
        return nextStarted(main);
    }

    /** What the device stand-in was sent, in order. */
    private static List<String> device() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceControlImpl")) {
            out.add(item.msg);
        }
        return out;
    }

    private void menuItem(int label) throws Exception {
        tap(phone.findViewById(R.id.menu_icon));
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.util_items_gl);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(phone.getString(label))) {
                tap(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + phone.getString(label));
    }

    /** Starts the screen the caller asked for with this request code, as Android would. */
    private static <T extends Activity> T started(Activity caller, Class<T> type, int requestCode) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(requestCode, next[0].requestCode);
        return Robolectric.buildActivity(type, next[0].intent).setup().get();
    }

    @Test
    public void appliesWithTheTokenPlaysInTheContainerAndTakesTheNavKeys() throws Exception {
        open();
        FrameLayout container = phone.findViewById(R.id.play_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.nav_bar).getVisibility());
        assertTrue(device().toString(), device().contains("VM-501: start, quality 1"));
        tap(phone.findViewById(R.id.ic_home));
        assertEquals(List.of("VM-501: key code=3 action=0", "VM-501: key code=3 action=1"), device().subList(device().size() - 2, device().size()));
    }

    @Test
    public void backAndHomeKeysReachTheDeviceAsCodeThenAction() throws Exception {
        open();
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        List<String> keys = new ArrayList<>();
        for (String line : device()) {
            if (line.contains(" key ")) {
                keys.add(line);
            }
        }
        assertEquals(List.of("VM-501: key code=4 action=0", "VM-501: key code=4 action=1",
                "VM-501: key code=3 action=0", "VM-501: key code=3 action=1"), keys);
    }

    @Test
    public void menuShakeAndScreenshotReachTheApiForThisPhone() throws Exception {
        open();
        menuItem(R.string.select_shake_it_item);
        waitFor(() -> api.log().contains("baidu op 21 [VM-501]"));
        menuItem(R.string.util_screenshot_item);
        waitFor(() -> api.log().contains("baidu op 25 [VM-501]"));
    }

    @Test
    public void aDisplaySettingIsStoredAndApplied() throws Exception {
        open();
        menuItem(R.string.select_set_definition_item);
        BaiduDisplaySettingActivity setting = started(phone, BaiduDisplaySettingActivity.class, 106);
        tap(setting.findViewById(R.id.definition_sd_rl));
        assertEquals("SD", PreferenceUtil.get(phone, "definition", ""));
        shadowOf(phone).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("VM-501: quality 3", device().get(device().size() - 1));
    }

    @Test
    public void aDefinitionPickedBeforeTheDeviceIsGrantedIsAppliedWhenItPlays() throws Exception {
        ActivityController<PhoneRunningActivity> controller = Robolectric.buildActivity(PhoneRunningActivity.class, phoneIntent()).create();
        phone = controller.get();
        // The device's grant has not come back yet.
        ((Handler) ReflectionHelpers.getField(phone, "mHandler")).removeCallbacksAndMessages(null);
        controller.start().resume().visible();
        tap(phone.findViewById(R.id.menu_icon));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.definition_standard_tv));
        tap(phone.findViewById(R.id.ic_back));

        ReflectionHelpers.callInstanceMethod(phone, "applyDevice");
        waitFor(() -> phone.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        assertEquals("VM-501: quality 3", device().get(device().size() - 1));
    }

    @Test
    public void mapSearchFindsAPlaceThatBecomesThisPhonesLocation() throws Exception {
        open();
        menuItem(R.string.modify_location);
        MapPlaceChooseActivity chooser = started(phone, MapPlaceChooseActivity.class, 12);
        ((EditText) chooser.findViewById(R.id.city_et)).setText("北京");
        tap(chooser.findViewById(R.id.search_place_btn));
        MapSearchActivity search = started(chooser, MapSearchActivity.class, 1);
        EditText keyword = search.findViewById(R.id.search_edit);
        RecyclerView list = search.findViewById(R.id.poiList);
        keyword.setText("无此地点");
        waitFor(() -> search.findViewById(R.id.no_result_textview).getVisibility() == View.VISIBLE);
        keyword.setText("故宫");
        waitFor(() -> search.findViewById(R.id.no_result_textview).getVisibility() != View.VISIBLE && list.getChildCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        tap(list.getChildAt(0));
        assertTrue(search.isFinishing());
        shadowOf(chooser).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(phone).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> api.log().stream().anyMatch(l -> l.startsWith("baidu op 26 [VM-501]") && l.contains("39.9163")));
    }

    @Test
    public void anUploadedFileIsDistributedToThisPhone() throws Exception {
        open();
        menuItem(R.string.util_upload_file_item);
        FileUploadActivity picker = started(phone, FileUploadActivity.class, 103);
        assertEquals("[VM-501]", picker.getIntent().getStringExtra("phone_ids"));
        File file = new File(phone.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "for the cloud phone".getBytes());
        shadowOf(phone).receiveResult(picker.getIntent(), 103, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> api.log().stream().anyMatch(l -> l.startsWith("distribute ") && l.endsWith(" [VM-501] /MyDoc/")));
    }

    /**
     * The check runs every 30 s of the screen's clock; the trial ends 45 s after opening. The screen
     * is instrumented so that its System.currentTimeMillis() is that clock, not the machine's.
     */
    @Test
    @Config(instrumentedPackages = "com.belvonor.cloudphone.baidu.phone.PhoneRunningActivity")
    public void aTrialThatEndsWhilePlayingClosesThePhone() throws Exception {
        open(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(SystemClock.uptimeMillis() + 45_000)));
        StartTestSupport.idleFor(Duration.ofSeconds(31));
        assertFalse(phone.isFinishing());
        StartTestSupport.idleFor(Duration.ofSeconds(30));
        assertTrue(phone.isFinishing());
        assertEquals(phone.getString(R.string.cloud_phone_expired), ShadowToast.getTextOfLatestToast());
    }
}
