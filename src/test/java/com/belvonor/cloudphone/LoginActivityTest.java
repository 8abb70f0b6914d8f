package com.belvonor.cloudphone;

import static com.belvonor.cloudphone.StartTestSupport.nextStarted;
import static com.belvonor.cloudphone.StartTestSupport.tap;
import static com.belvonor.cloudphone.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartTestSupport.pointAppAtStandIn();
    }

    /** Fills the form as a user does and taps the login button. */
    static LoginActivity login(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.read_agr)).setChecked(true);
        tap(login.findViewById(R.id.login));
        return login;
    }

    @Test
    public void passwordLoginStoresTheLoginAndOpensTheMainScreen() throws Exception {
        LoginActivity login = login("user2", "pass1234");
        assertEquals(SelectPhoneActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(true, PreferenceUtil.get(app, "login_status", false));
        assertEquals(1, PreferenceUtil.get(app, "pref_last_login_type", 2));
        assertEquals(2, PreferenceUtil.get(app, "user_type", -1));
        assertEquals("user2", PreferenceUtil.getUsername(app));
        assertTrue(PreferenceUtil.getPrefToken(app).isValid());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        login("user2", "wrong-password");
        waitFor(() -> StartTestSupport.dialogText().contains(app.getString(R.string.login_failed)));
        assertEquals(false, PreferenceUtil.get(app, "login_status", false));
        assertNull(PreferenceUtil.getPrefToken(app));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = login("user2", " ");
        assertEquals(app.getString(R.string.invalid_password), StartTestSupport.dialogText());
        // A request would have answered by now, replacing the tip or opening the next screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.invalid_password), StartTestSupport.dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
