package com.belvonor.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (left out of the normal test run): starts the API stand-in on this
 * machine, points the app at it, launches the manifest's launcher activity as Android does, starts
 * each activity the app asks for, lets time pass, and prints every screen the app reaches with the
 * texts it shows. It taps nothing: what a user does next is the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        System.out.println("API stand-in on https://127.0.0.1:" + StartTestSupport.api.port());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        Dialog shown = null;
        for (int second = 0; second < 10; second++) {
            if (intent != null) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                print("Screen " + screen.getClass().getName(), StartTestSupport.texts(screen.getWindow().getDecorView()));
                intent = null;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != shown && latest.isShowing()) {
                shown = latest;
                print("Dialog " + latest.getClass().getName() + " on " + screen.getClass().getSimpleName(), StartTestSupport.dialogText());
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Waiting on: " + screen.getClass().getName()
                + (shown != null && shown.isShowing() ? " with its " + shown.getClass().getSimpleName() : ""));
    }

    private static void print(String title, String texts) {
        System.out.println("== " + title + "\n  " + texts.replace("\n", "\n  "));
    }
}
