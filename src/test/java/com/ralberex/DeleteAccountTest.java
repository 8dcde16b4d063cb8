/*
 * Deletes the logged-in account from the account settings screen, using
 * ChangePasswordTest.accountSettings to open it, then logs in again from the tutorial's login
 * page. Each step is checked on both sides. On the server side, the request received must carry
 * the user id. On the app side, the userId kept in shared preferences must be empty after deletion
 * and restored after reactivation.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.AccountSettingsFragment;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** §1.3: deleting the account in account settings logs out; the next login offers to reactivate it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest extends StandInTest {

    /**
     * The application context reads the same shared preferences the app writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deletedAccountIsReactivatedAtTheNextLogin() throws Exception {
        String me = UserTestSupport.logIn("gone@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        AccountSettingsFragment settings = ChangePasswordTest.accountSettings(home);
        settings.getView().findViewById(R.id.delete_account).performClick();
        // Confirming the deletion dialog leads the app to SlideTutorialActivity, which next
        // returns.
        home.dialog.findViewById(R.id.alert_ok).performClick();
        SlideTutorialActivity tutorial = UserTestSupport.next(home, SlideTutorialActivity.class);
        assertEquals(me, UserTestSupport.last(server, "user/deleteAccount.json").get("user_id"));
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));

        // Advances the main looper three seconds before the login form is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        UserTestSupport.fillAndLogin(tutorial, "gone@example.com", "secret1");
        UserTestSupport.waitForMessage(tutorial, "This account was deleted");
        // Accepting the deleted-account prompt leads to reactivation. Afterwards the app starts
        // home and stores the same user id again.
        tutorial.dialog.findViewById(R.id.alert_ok).performClick();
        assertEquals(RalberexHomeActivity.class.getName(), UserTestSupport.nextIntent(tutorial).getComponent().getClassName());
        assertEquals(me, UserTestSupport.last(server, "user/reactivate.json").get("user_id"));
        assertEquals(me, SharedPreferencesUtils.readString(context, "userId", ""));
    }
}
