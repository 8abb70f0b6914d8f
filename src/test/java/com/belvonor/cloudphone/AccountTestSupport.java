package com.belvonor.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.standin.AipWeChatStandIn;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** The account tests' sign-in (stored as the sign-in screens store it) and small view helpers. */
final class AccountTestSupport {

    /** Points the app at the API stand-in, starts the Baidu AI / WeChat stand-in, and signs the user in. */
    static Context signIn(String username) throws Exception {
        StartTestSupport.pointAppAtStandIn();
        AipWeChatStandIn.get();
        StartTestSupport.signIn(username);
        Context app = RuntimeEnvironment.getApplication();
        JsonObject user = StartTestSupport.api.user(username);
        PreferenceUtil.savePhone(app, user.get("mobile").getAsString());
        PreferenceUtil.saveEmail(app, user.get("email").getAsString());
        PreferenceUtil.saveBind(app, false);
        return app;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the activity that this one started for a result and hands the result back. */
    static Activity runForResult(Activity caller, Class<? extends Activity> type) throws Exception {
        Intent next = StartTestSupport.nextStarted(caller);
        Activity started = org.robolectric.Robolectric.buildActivity(type, next).setup().get();
        StartTestSupport.waitFor(() -> {
            StartTestSupport.idleFor(Duration.ofMillis(100));
            return started.isFinishing();
        });
        shadowOf(caller).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return started;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
