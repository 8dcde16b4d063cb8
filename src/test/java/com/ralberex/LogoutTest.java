/*
 * Logs out from the home screen and confirms the dialog. The logout request must name the user,
 * and userId and session must be cleared. The installcount flag set beforehand must survive, so
 * logout clears only some preferences. The tutorial reached afterwards must have its pager on item
 * 3.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** §1.3: logging out tells the server, clears the stored user and returns to the tutorial's login page. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logoutClearsTheUserAndReturnsToTheLoginPage() throws Exception {
        String me = UserTestSupport.logIn("out@example.com");
        SharedPreferencesUtils.writeBoolean(context, "installcount", true);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        home.logout();
        // logout shows a confirmation dialog, and only tapping its OK button carries the logout
        // out.
        home.dialog.findViewById(R.id.alert_ok).performClick();
        SlideTutorialActivity tutorial = UserTestSupport.next(home, SlideTutorialActivity.class);
        assertEquals(me, UserTestSupport.last(server, "user/logout.json").get("user_id"));
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        assertEquals("", SharedPreferencesUtils.readString(context, "session", ""));
        // With a default of false, this passes only if the flag written above is still stored.
        assertTrue(SharedPreferencesUtils.readBoolean(context, "installcount", false));
        assertTrue(home.isFinishing());
        assertEquals(3, tutorial.tutorialPager.getCurrentItem());
    }
}
