package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvonor.cloudphone.service.UploadFileService;
import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.widget.FloatButtonView;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float button that StartActivity creates: enter brings the app's task forward, exit ends the app. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the button's menu with a tap on its icon, then taps the entry. */
    private static void menu(View button, int entry) throws Exception {
        View icon = button.findViewById(R.id.global_float_button_icon);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        tap(button.findViewById(entry));
    }

    @Test
    public void enterBringsTheAppForwardAndExitEndsIt() throws Exception {
        StartTestSupport.pointAppAtStandIn();
        PreferenceUtil.isFirstStart(app);
        PreferenceUtil.put(app, "privacy_protocol", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SmsLoginActivity login = Robolectric.buildActivity(SmsLoginActivity.class, nextStarted(start)).setup().get();
        MyNotificationUtils.getInstance().showCloudMsgNotification(3);
        Intent upload = new Intent(app, UploadFileService.class);
        PhoneApp.setUploadServiceIntent(upload);
        // The app goes to the background: its task listener shows the button (overlay permission given).
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager.getInstance().showFloatButton(app);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View button = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().filter(v -> v instanceof FloatButtonView).findFirst().get();
        try {
            ActivityManager.AppTask task = ShadowAppTask.newInstance();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setAppTasks(Collections.singletonList(task));
            menu(button, R.id.global_float_button_mean_enter);
            assertTrue(shadowOf(task).hasMovedToFront());

            menu(button, R.id.global_float_button_mean_exit);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(0, shadowOf(nm).size());
            assertEquals(upload, shadowOf(app).getNextStoppedService());
            assertTrue(login.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            FloatWindowManager.getInstance().dismissFloatButton(app);
        }
    }
}
