package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.api;
import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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
        openPhoneA();
        assertNotNull(remote.waitFor("control", 0x0001, 5000));
    }

    /** A remote app's unread count shows through the notification; its tap starts that app there. */
    @Test
    public void unreadMessageNotificationTapStartsTheAppOnTheRemotePhone() throws Exception {
        openPhoneA();
        remote.send(0x0041, "{\"UnreadMsgNum\":3,\"PackageName\":\"com.example.chat\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SessionActivityTest.until(() -> shadowOf(manager).size() == 1);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        assertTrue(follow(shadowOf(app).getNextStartedActivity()).get().isFinishing());
        SessionActivityTest.until(() -> remote.received.stream()
                .anyMatch(f -> f.type == 0x0003 && f.load.contains("com.example.chat")));
    }

    private void openPhoneA() throws Exception {
        remote.start(0, 0);
        StartTestSupport.pointAppAtStandIn(remote.controlPort(), remote.dataPort());
        SessionActivityTest.addAvcDecoder();
        StartTestSupport.signIn("user2");
        PreferenceUtil.isFirstStart(app);
        PreferenceUtil.put(app, "privacy_protocol", true);

        Activity start = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        Activity main = follow(nextStarted(start)).get();
        tap(PhoneListTest.row(main.findViewById(R.id.phone_list_rv), "Phone A").findViewById(R.id.load_error_rv));
        session = follow(nextStarted(main));
        SessionActivityTest.until(() -> api.log().contains("connect 101"));
    }
}
