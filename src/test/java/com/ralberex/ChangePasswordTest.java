/*
 * Exercises the password change in account settings against the server: a wrong old password must
 * leave the password unchanged, and the correct one must change it. Both saves use the same
 * fragment. After the failure only the old-password field is retyped, so the new and confirm
 * fields still hold "better2". Each outcome is checked by calling the server's login API directly
 * rather than through the UI. accountSettings is also used by DeleteAccountTest.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.AccountSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.3: account settings change the password only when the old one is right. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends StandInTest {


    @Test
    public void accountSettingsChangeThePasswordOnlyWithTheOldOne() throws Exception {
        UserTestSupport.logIn("change@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final AccountSettingsFragment settings = accountSettings(home);
        // Opens the password section before its three fields are filled in.
        settings.getView().findViewById(R.id.change_pass_layout).performClick();
        type(settings, R.id.old_pass_et, "wrong1");
        type(settings, R.id.new_pass_et, "better2");
        type(settings, R.id.confirm_pass_et, "better2");
        // The first save carries a wrong old password; the server's rejection appears as a dialog
        // message on the home activity.
        save(settings);
        UserTestSupport.waitForMessage(home, "The old password is wrong");
        // The alert is closed before the server is asked, and the server must still refuse
        // better2.
        home.dialog.findViewById(R.id.alert_ok).performClick();
        assertEquals("failure", login("better2"));

        // Only the old password is corrected here; the new and confirm fields keep better2 from
        // the first attempt.
        type(settings, R.id.old_pass_et, "secret1");
        save(settings);
        TestSupport.waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two updateProfile requests mean both saves reached the server, the rejected one
                // and this one. Together with dummyFrame being GONE, this serves as the "saved"
                // signal.
                return server.appRequests("user/updateProfile.json").size() == 2
                        && settings.getView().findViewById(R.id.dummyFrame).getVisibility() == View.GONE;
            }
        });
        assertEquals("success", login("better2"));
    }

    /** Opens Profile settings > Account as the settings list does, and waits for the user's data. */
    static AccountSettingsFragment accountSettings(RalberexHomeActivity home) throws Exception {
        final AccountSettingsFragment settings = new AccountSettingsFragment();
        home.pushFragments(home.getCurrentTab(), settings, false, true);
        TestSupport.waitUntil("account settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view exists only once the fragment has been created, and city_et reading
                // Rome means the user's data has been filled in; Rome is the city the test user's
                // data is expected to hold.
                return settings.getView() != null
                        && ((TextView) settings.getView().findViewById(R.id.city_et)).getText().toString().equals("Rome");
            }
        });
        return settings;
    }

    /** Taps "hold to save" and lets its fill run. */
    private static void save(AccountSettingsFragment settings) {
        settings.getView().findViewById(R.id.hold_to_save).performClick();
        // Advances the main looper's clock by 700 ms, which is long enough here for the hold
        // action to complete and trigger the save.
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
    }

    private static void type(AccountSettingsFragment settings, int id, String text) {
        ((EditText) settings.getView().findViewById(id)).setText(text);
    }

    private static String login(String password) throws Exception {
        // Returns the status string of a direct login, "success" or "failure" as the assertions
        // above expect.
        return UserTestSupport.api(server, "user/login.json", "username", "change@example.com", "password", password,
                "device_type", "android", "device_token", "t").getString("status");
    }
}
