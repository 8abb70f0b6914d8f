package com.belvonor.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.LoginRes;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.standin.ApiStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the start-up and sign-in tests share: the API stand-in on this machine, the two address
 * preferences pointing at it, and waiting on the main looper while a request is out.
 */
final class StartTestSupport {
    static ApiStandIn api;

    /**
     * Starts a fresh API stand-in, so that no test sees another's changes, and points the app's
     * address preferences at it.
     */
    static void pointAppAtStandIn() throws Exception {
        pointAppAtStandIn(0, 0);
    }

    /** The same, with the phone list giving the remote-phone stand-in's control and data ports. */
    static void pointAppAtStandIn(int controlPort, int dataPort) throws Exception {
        if (api != null) {
            api.stop();
        }
        api = ApiStandIn.start(0, controlPort, dataPort);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.put(app, "current_http_ip", "127.0.0.1");
        PreferenceUtil.put(app, "current_http_PORT", ":" + api.port());
        BaseHost.setDynamicHostIp("127.0.0.1");
        BaseHost.setDynamicHttpPort(":" + api.port());
        ApiClient.getNewClient();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in at the stand-in and stores the login as the sign-in screens do; returns the token. */
    static Token signIn(String user) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginRes res = ApiClient.getNewClient().create(PhoneService.class)
                .individualLogin(new LoginReq(user, "pass1234")).execute().body();
        Token token = new Token(res.jwt);
        PreferenceUtil.put(app, "login_status", true);
        PreferenceUtil.put(app, "user_type", res.userType);
        PreferenceUtil.put(app, "user_id", res.userId);
        PreferenceUtil.saveUsername(app, user);
        PreferenceUtil.savePreToken(app, token);
        return token;
    }

    /** A tap as a user makes it, a while after the one before. */
    static void tap(View view) throws Exception {
        TestPhoneApp.set(FastClickUtils.class, null, "lastClickTime", Long.MIN_VALUE / 2);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps again while the screen is still busy with an earlier check, until the condition holds. */
    static void tapUntil(View view, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            tap(view);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A tap made while an earlier request was still on its way acts too (a second SMS code replaces the first).
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Taps the view of the latest dialog that shows just this text. */
    static void tapInDialog(String text) throws Exception {
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the latest toast. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Texts of the latest dialog, if one is showing. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** The shown texts under a view, one per line. */
    static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : "";
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
