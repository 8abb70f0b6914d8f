package com.belvonor.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.LoginRes;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.standin.AipWeChatStandIn;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account tests' sign-in (stored as the sign-in screens store it) and small view helpers. */
final class AccountTestSupport {

    /** Points the app at the API stand-in, starts the Baidu AI / WeChat stand-in, and signs the user in. */
    static Context signIn(String username) throws Exception {
        StartTestSupport.pointAppAtStandIn();
        AipWeChatStandIn.get();
        Context app = RuntimeEnvironment.getApplication();
        JsonObject user = StartTestSupport.api.user(username);
        LoginRes res = ApiClient.getNewClient().create(PhoneService.class)
                .individualLogin(new LoginReq(username, user.get("password").getAsString())).execute().body();
        PreferenceUtil.savePreToken(app, new Token(res.jwt));
        PreferenceUtil.put(app, "login_status", true);
        PreferenceUtil.put(app, "user_id", user.get("id").getAsInt());
        PreferenceUtil.put(app, "user_type", user.get("user_type").getAsInt());
        PreferenceUtil.saveUsername(app, username);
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

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view showing just this text in the latest dialog. */
    static void tapInDialog(String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.contentEquals(((TextView) v).getText())) {
                StartTestSupport.tap(v);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Runs the activity that this one started for a result and hands the result back. */
    static Activity runForResult(Activity caller, Class<? extends Activity> type) throws Exception {
        Intent[] next = new Intent[1];
        StartTestSupport.waitFor(() -> {
            return (next[0] = shadowOf(caller).getNextStartedActivity()) != null;
        });
        Activity started = org.robolectric.Robolectric.buildActivity(type, next[0]).setup().get();
        StartTestSupport.waitFor(() -> {
            StartTestSupport.idleFor(Duration.ofMillis(100));
            return started.isFinishing();
        });
        shadowOf(caller).receiveResult(next[0], shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return started;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
