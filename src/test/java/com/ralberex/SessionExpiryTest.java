/*
 * Simulates a logout forced from the server side. With a user logged in and home open, the message
 * to show is stored in preferences under "message" and the expiry broadcast is sent. The test then
 * expects the tutorial to be started, userId to be cleared and home to be finishing. The
 * tutorial's dialog must show the stored message.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** §1.3: a session-expiry broadcast logs the user out and the login page shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionExpiryLogsOutWithTheServersMessage() throws Exception {
        UserTestSupport.logIn("expired@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        // The message must be stored before the broadcast, since the tutorial is expected to show
        // exactly this text.
        SharedPreferencesUtils.writeString(context, "message", "You signed in on another device");
        // The action string must match the one the app's receiver is registered for, or nothing
        // happens.
        context.sendBroadcast(new Intent("com.ralberex.session.expire"));
        SlideTutorialActivity tutorial = UserTestSupport.next(home, SlideTutorialActivity.class);
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        assertTrue(home.isFinishing());
        assertEquals("You signed in on another device", UserTestSupport.message(tutorial.dialog));
    }
}
