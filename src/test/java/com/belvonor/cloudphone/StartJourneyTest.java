package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.standin.RemotePhoneStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs joined as the program joins them: the launcher starts StartActivity, which routes a
 * stored login to the phone list, which opens the own phone 101, which connects to the remote phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class StartJourneyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RemotePhoneStandIn remote = new RemotePhoneStandIn();
    private ActivityController<Activity> session;

    @After
    public void tearDown() {
        if (session != null) {
            session.pause().stop().destroy();
        }
        remote.stop();
    }

    /** Starts the activity that the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> follow(Intent intent) throws Exception {
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    @Test
    public void fromTheLauncherToAConnectedPhone() throws Exception {
        openPhoneA(openMain());
        assertNotNull(remote.waitFor("control", 0x0001, 5000));
    }

    /** A remote app's unread count shows through the notification; its tap starts that app there. */
    @Test
    public void unreadMessageNotificationTapStartsTheAppOnTheRemotePhone() throws Exception {
        openPhoneA(openMain());
        remote.send(0x0041, "{\"UnreadMsgNum\":3,\"PackageName\":\"com.example.chat\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SessionActivityTest.until(() -> shadowOf(manager).size() == 1);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        assertTrue(follow(shadowOf(app).getNextStartedActivity()).get().isFinishing());
        SessionActivityTest.until(() -> remote.received.stream()
                .anyMatch(f -> f.type == 0x0003 && f.load.contains("com.example.chat")));
    }

    /**
     * The settings' switches, set from 我的 → 设置: 扬声器 drives the session's speakerphone, 非Wi-Fi网络提醒
     * its notice on the mobile network that Robolectric's device has, 消息通知 the unread-message notifications.
     */
    @Test
    public void settingsSwitchesActOnTheSessionAndItsNotifications() throws Exception {
        Activity main = openMain();
        tap(main.findViewById(R.id.rd_mind));
        Activity settings = openSettings(main);
        for (int id : new int[]{R.id.speaker_switch, R.id.toolbar_wifi_none, R.id.notice_switch}) {
            tap(settings.findViewById(id));
        }
        settings = openSettings(main);
        assertEquals(R.mipmap.switch_open, drawn(settings, R.id.speaker_switch));
        assertEquals(R.mipmap.switch_open, drawn(settings, R.id.wifi_notice_switch));
        assertEquals(R.mipmap.switch_close, drawn(settings, R.id.notice_switch));

        tap(main.findViewById(R.id.rd_home));
        openPhoneA(main);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.non_wifi_notice)));
        SessionActivityTest.surfaceAvailable(session.get(), null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SessionActivityTest.until(audio::isSpeakerphoneOn);
        tap(openSettings(main).findViewById(R.id.speaker_switch));
        SessionActivityTest.until(() -> !audio.isSpeakerphoneOn());

        remote.send(0x0041, "{\"UnreadMsgNum\":3,\"PackageName\":\"com.example.chat\"}");
        remote.send(0x0042, "{\"UnreadMsgNum\":4}");
        SessionActivityTest.until(() -> badge() == 4);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        tap(openSettings(main).findViewById(R.id.notice_switch));
        remote.send(0x0042, "{\"UnreadMsgNum\":5}");
        SessionActivityTest.until(() -> shadowOf(manager).size() == 1);
    }

    /** Two video errors in a row from the decoder's thread rebuild the remote screen's view once. */
    @Test
    public void twoVideoErrorsInARowLeaveOneViewThatReconnects() throws Exception {
        openPhoneA(openMain());
        IndividualPhoneActivity activity = (IndividualPhoneActivity) session.get();
        TextureView first = SessionActivityTest.surfaceAvailable(activity, null);
        assertNotNull(remote.waitFor("video", 0x0001, 5000));
        Thread decoder = new Thread(() -> {
            activity.videoError(1);
            activity.videoError(1);
        });
        decoder.start();
        decoder.join();
        TextureView current = SessionActivityTest.surfaceAvailable(activity, first);
        SessionActivityTest.until(() -> remote.received.stream()
                .filter(f -> f.channel.equals("video") && f.type == 0x0001).count() == 2);
        ViewGroup holder = activity.findViewById(R.id.surface_holder);
        assertEquals(1, holder.getChildCount());
        assertSame(AccountTestSupport.field(activity, "mTextureView"), current);
    }

    private Activity openSettings(Activity main) throws Exception {
        tap(main.findViewById(R.id.user_settings));
        return follow(nextStarted(main)).get();
    }

    private static int drawn(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int badge() {
        try {
            return (int) AccountTestSupport.field(FloatWindowManager.getInstance(), "badgeNum");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher to the phone list, signed in as user2 with the remote phone stand-in up. */
    private Activity openMain() throws Exception {
        remote.start(0, 0);
        StartTestSupport.pointAppAtStandIn(remote.controlPort(), remote.dataPort());
        SessionActivityTest.addAvcDecoder();
        StartTestSupport.signIn("user2");
        PreferenceUtil.isFirstStart(app);
        PreferenceUtil.put(app, "privacy_protocol", true);

        Activity start = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        return follow(nextStarted(start)).get();
    }

    private void openPhoneA(Activity main) throws Exception {
        tap(PhoneListTest.row(main.findViewById(R.id.phone_list_rv), "Phone A").findViewById(R.id.load_error_rv));
        session = follow(nextStarted(main));
        SessionActivityTest.until(() -> api.log().contains("connect 101"));
    }
}
