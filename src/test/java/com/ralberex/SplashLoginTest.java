/*
 * Logs in through the splash screen's own form: a wrong password must show the server's error and
 * store no user id, and the right one then starts home. The user is registered on the server
 * first, and the tutorial flag is set so the splash shows its login rather than the tutorial.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** §1.3: the splash's own login shows the server's error for a wrong password, then logs in. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashLoginShowsWrongPasswordThenLogsIn() throws Exception {
        UserTestSupport.register(server, "splash@example.com", "secret1");
        SharedPreferencesUtils.writeBoolean(context, "tutorialCompleted", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Lets the 3-second splash delay pass so the login form is showing before it is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        UserTestSupport.fillAndLogin(splash, "splash@example.com", "wrong1");
        UserTestSupport.waitForMessage(splash, "The e-mail address or the password is wrong");
        // An empty userId shows the failed login stored nothing.
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        // Closes the error; the username stays filled, so only the password is retyped before the
        // second login.
        splash.dialog.findViewById(R.id.alert_ok).performClick();

        ((EditText) splash.findViewById(R.id.login_password)).setText("secret1");
        splash.findViewById(R.id.login).performClick();
        assertEquals(RalberexHomeActivity.class.getName(), UserTestSupport.nextIntent(splash).getComponent().getClassName());
    }
}
