package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.cg.android.core.message.pojo.HandshakeStatus;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.service.LocationService;
import com.belvonor.cloudphone.ui.TakeVideoActivity;
import com.belvonor.cloudphone.ui.display.DisplaySettingActivity;
import com.belvonor.cloudphone.ui.file.PictureVideoActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.setting.MineActivity;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.standin.RemotePhoneStandIn;

import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The session screen against the API and remote-phone stand-ins, started as the phone list starts
 * it (key_phone_params) and as the enterprise routing starts it (no extras).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RemotePhoneStandIn remote;
    private ActivityController<IndividualPhoneActivity> controller;
    private IndividualPhoneActivity activity;

    @Before
    public void setUp() throws Exception {
        addAvcDecoder();
        remote = new RemotePhoneStandIn();
        remote.start(0, 0);
        StartTestSupport.pointAppAtStandIn(remote.controlPort(), remote.dataPort());
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (remote != null) {
            remote.stop();
        }
    }

    /** The device's H.264 decoder, which the screen requires. */
    static void addAvcDecoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 720, 1280))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
    }

    /** Starts the screen as PhoneListFragment does for phone 101 of user2. */
    private void startFromPhoneList(String trialEndDate) {
        PhoneParams params = new PhoneParams("101", "127.0.0.1", remote.controlPort(), remote.dataPort(), "Phone A",
                "", 0, 0, 720, 1280, 0, trialEndDate, "kbox-a", "x86", "127.0.0.1");
        start(new Intent(app, IndividualPhoneActivity.class).putExtra("key_phone_params", params));
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(IndividualPhoneActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Runs the main looper, advancing its clock, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private int count(String channel, int type) {
        return (int) remote.received.stream().filter(f -> f.channel.equals(channel) && f.type == type).count();
    }

    private RemotePhoneStandIn.Frame last(String channel, int type) {
        RemotePhoneStandIn.Frame found = null;
        for (RemotePhoneStandIn.Frame f : remote.received) {
            if (f.channel.equals(channel) && f.type == type) {
                found = f;
            }
        }
        return found;
    }

    private View utilWindow() throws InterruptedException {
        activity.findViewById(R.id.float_button_main).performClick();
        until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void connected() throws InterruptedException {
        until(() -> api.log().contains("connect 101"));
        surfaceAvailable(activity, null);
    }

    /** user2 signed in, the screen started for Phone A and connected. */
    private void connectPhoneA() throws Exception {
        StartTestSupport.signIn("user2");
        startFromPhoneList("2099-12-31 23:59:59");
        connected();
    }

    /** Waits for a new TextureView on the screen and makes its surface available, as drawing it would. */
    static TextureView surfaceAvailable(Activity activity, TextureView previous) throws InterruptedException {
        ViewGroup holder = activity.findViewById(R.id.surface_holder);
        until(() -> holder.getChildCount() > 0 && holder.getChildAt(0) != previous);
        TextureView view = (TextureView) holder.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        return view;
    }

    @Test
    public void connectsHandsTheTokenOverAndShowsTheRemoteScreen() throws Exception {
        connectPhoneA();
        assertTrue(remote.waitFor("control", 0x0001, 5000).load
                .contains(PreferenceUtil.getPrefToken(app).getRaw()));
        // The heartbeat's permission allows screenshots, which lifts FLAG_SECURE.
        until(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0);
        assertNotNull(remote.waitFor("video", 0x0001, 5000));
    }

    @Test
    public void inputAndTheRemotePhonesRequestsGoBothWays() throws Exception {
        connectPhoneA();
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertNotNull(remote.waitFor("control", 0x000F, 5000));
        activity.onBackPressed();
        assertTrue(remote.waitFor("control", 0x000E, 5000).load.contains("4"));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        remote.vibrate(60_000);
        until(() -> shadowOf(vibrator).isVibrating());
        remote.cancelVibrate();
        until(() -> !shadowOf(vibrator).isVibrating());

        remote.showKeyBoard(1);
        EditText keyboard = activity.findViewById(R.id.key_board);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        until(() -> shadowOf(imm).isSoftInputVisible());
        keyboard.append("hi");
        assertTrue(remote.waitFor("control", 0x0028, 5000).load.contains("hi"));

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(null));
        remote.getLocation();
        until(() -> last("control", 0x002F) != null);
        assertTrue(last("control", 0x002F).load.contains("116.4"));
        assertTrue(last("control", 0x002F).load.contains("39.9"));
    }

    @Test
    public void toolWindowClipboardDefinitionRestartAndExit() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "copied text"));
        connectPhoneA();

        utilWindow().findViewById(R.id.clipboard_ll).performClick();
        until(() -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.clipboard_item_tv) != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.clipboard_item_tv).performClick();
        assertTrue(remote.waitFor("control", 0x004D, 5000).load.contains("copied text"));

        int videos = count("video", 0x0001);
        TextureView before = (TextureView) ((ViewGroup) activity.findViewById(R.id.surface_holder)).getChildAt(0);
        utilWindow().findViewById(R.id.definition_super_ll).performClick();
        assertEquals("FHD", PreferenceUtil.get(app, "definition", "HD"));
        surfaceAvailable(activity, before);
        until(() -> count("video", 0x0001) > videos);
        assertTrue(last("video", 0x0001).load.contains("FHD"));

        utilWindow().findViewById(R.id.restart_area).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> api.log().contains("rebuild 101"));

        utilWindow().findViewById(R.id.exit_area).performClick();
        assertTrue(activity.isFinishing());
        until(() -> api.log().contains("disconnect 101"));
    }

    /** Opens the tool window and taps the item of its grid that shows this label. */
    private void tapItem(int label) throws Exception {
        ViewGroup grid = utilWindow().findViewById(R.id.util_menu_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(activity.getString(label))) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + activity.getString(label));
    }

    private String nextStarted() throws InterruptedException {
        Intent next = StartTestSupport.nextStarted(activity);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void toolWindowItemsRunTheirHandlers() throws Exception {
        shadowOf(app).grantPermissions(PermissionUtils.PERMISSIONS_RTMP_VIDEO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        connectPhoneA();

        tapItem(R.string.select_tab_menu_my);
        assertEquals(MineActivity.class.getName(), nextStarted());
        tapItem(R.string.select_set_definition_item);
        Intent display = StartTestSupport.nextStarted(activity);
        Robolectric.buildActivity(DisplaySettingActivity.class, display).setup().get()
                .findViewById(R.id.definition_sd_rl).performClick();
        TextureView before = (TextureView) ((ViewGroup) activity.findViewById(R.id.surface_holder)).getChildAt(0);
        controller.pause().stop().restart().resume();
        surfaceAvailable(activity, before);
        until(() -> last("video", 0x0001).load.contains("SD"));

        tapItem(R.string.select_shake_it_item);
        assertNotNull(remote.waitFor("control", 0x004C, 5000));
        tapItem(R.string.util_take_picture_item);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted());
        tapItem(R.string.util_take_video_item);
        assertEquals(TakeVideoActivity.class.getName(), nextStarted());
        tapItem(R.string.util_upload_photo_item);
        assertEquals(PictureVideoActivity.class.getName(), nextStarted());
        tapItem(R.string.util_upload_video_item);
        assertEquals(PictureVideoActivity.class.getName(), nextStarted());

        tapItem(R.string.select_renew_item);
        Intent renew = StartTestSupport.nextStarted(activity);
        assertEquals("renewal", renew.getStringExtra("pay_type"));
        assertEquals("101", renew.getStringArrayExtra("phone_id")[0]);
        tapItem(R.string.select_modify_name_item);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.phone_name_et)).setText("Renamed A");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        until(() -> "Renamed A".equals(api.phone("101").get("phone_name").getAsString()));
        tapItem(R.string.select_restore_factory_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> api.log().contains("reset 101"));
    }

    @Test
    public void enterpriseRoutingFetchesItsPhoneAndConnects() throws Exception {
        StartTestSupport.signIn("ent0");
        start(new Intent(app, IndividualPhoneActivity.class));
        until(() -> api.log().contains("connect 301"));
        assertNotNull(remote.waitFor("control", 0x0001, 5000));
    }

    @Test
    public void lostConnectionReconnectsAndExpiredPhoneIsRefused() throws Exception {
        connectPhoneA();
        remote.dropConnections();
        until(() -> count("control", 0x0001) >= 2);
        controller.pause().stop().destroy();

        startFromPhoneList("2000-01-01 00:00:00");
        connected();
        remote.dropConnections();
        until(activity::isFinishing);
    }

    @Test
    public void failedHandshakeIsReported() throws Exception {
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"user_id\":3,\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes());
        StartTestSupport.signIn("user2");
        PreferenceUtil.savePreToken(app, new Token("x." + payload));
        startFromPhoneList("2099-12-31 23:59:59");
        until(() -> count("control", 0x0001) == 1);
        StartTestSupport.idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        HandshakeStatus refused = new HandshakeStatus();
        refused.Code = "401";
        for (int i = 0; i < 3; i++) {
            activity.onHandshakeResponse(refused);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, count("control", 0x001F));
    }
}
