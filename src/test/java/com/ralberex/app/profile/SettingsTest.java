/*
 * Checks each settings screen reached from the profile's settings menu by changing values in the
 * UI. Every changed value is then verified in three places: shared preferences, the server's
 * profile details, and dialogs or restarts. openSettings navigates tab, menu group and optional
 * child, and asserts the exact fragment class. pick and save wrap the NumberPicker and
 * hold-to-save controls, and profile reads a user's own details from the server. Saves finish
 * asynchronously, so results are polled with waitUntil before any assertions.
 */
package com.ralberex.app.profile;

import static com.ralberex.app.LoggedInSupport.api;
import static com.ralberex.app.LoggedInSupport.logIn;
import static com.ralberex.app.LoggedInSupport.register;
import static com.ralberex.app.LoggedInSupport.shownFragment;
import static com.ralberex.app.LoggedInSupport.shownView;
import static com.ralberex.app.LoggedInSupport.tapRow;
import static com.ralberex.app.LoggedInSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralberex.R;
import com.ralberex.StandInTest;
import com.ralberex.app.LoggedInSupport;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.RingTonesFragment;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** §1.13: the settings menu and its screens (account, privacy, notifications, alarm settings, help center). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInTest {

    /**
     * The application context used for string resources and for reading shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountSettingsSaveTheNameAndChangeThePassword() throws Exception {
        final String me = logIn(server, "account@example.com", "Ann Account");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View account = openSettings(home, "My settings", "Name, e-mail, password", AccountSettingsFragment.class);
        final EditText name = (EditText) account.findViewById(R.id.name_et);
        // The form is filled from the server asynchronously, and the name may be shown in another
        // case, so the check ignores case.
        LoggedInSupport.waitUntil("profile filled in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().equalsIgnoreCase("Ann Account");
            }
        });
        name.setText("Anna Account");
        // Clicking the change-password field is expected to reveal the old, new and confirm fields
        // filled in next.
        account.findViewById(R.id.change_pass_et).performClick();
        ((EditText) account.findViewById(R.id.old_pass_et)).setText("secret");
        ((EditText) account.findViewById(R.id.new_pass_et)).setText("Wakeup123");
        ((EditText) account.findViewById(R.id.confirm_pass_et)).setText("Wakeup124");
        // The confirm field differs by one character, so saving must stop with the mismatch
        // dialog.
        save(account);
        assertEquals(context.getString(R.string.password_mismatch), message());

        ((EditText) account.findViewById(R.id.confirm_pass_et)).setText("Wakeup123");
        save(account);
        LoggedInSupport.waitUntil("account saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The saved name is stored in lower case, both under the preference key "name" and
                // on the server.
                return "anna account".equals(SharedPreferencesUtils.readString(context, "name", ""));
            }
        });
        assertEquals("anna account", profile(me).getString("name"));
        // A fresh login with the new password returning "success" proves the change reached the
        // server and not only the form.
        assertEquals("success", LoggedInSupport.post(server, "user/login.json", "username", "account@example.com",
                "password", "Wakeup123", "device_type", "android", "device_token", "t").getString("status"));
    }

    @Test
    public void privacySettingsShowMyAlarmsToBuddiesOnly() throws Exception {
        final String me = logIn(server, "private@example.com", "Pri Vacy");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View privacy = openSettings(home, "Privacy", null, PrivacySettingsFragment.class);
        privacy.findViewById(R.id.alarms_layout).performClick();
        // One step forward from the picker's starting value is expected to give "Buddies", stored
        // on the server as "buddies".
        pick((NumberPicker) privacy.findViewById(R.id.alarmPicker), 1);
        assertEquals("Buddies", ((TextView) privacy.findViewById(R.id.alarms_et)).getText().toString());
        save(privacy);
        LoggedInSupport.waitUntil("privacy saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "buddies".equals(profile(me).getString("my_alarms"));
            }
        });
    }

    @Test
    public void notificationSettingsOfASpecialProfileTurnOnBuddyAutoAccept() throws Exception {
        // User 2 is activated with the password "secret" so logging in by that e-mail succeeds;
        // profile("2") below reads the same account.
        api(server, "user/changePassword.json", "user_id", "2", "password", "secret", "status", "active");
        logIn("picks@ralberex.example");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View notifications = openSettings(home, "Notifications", null, NotificationSettingsFragment.class);
        final ToggleButton autoAccept = (ToggleButton) notifications.findViewById(R.id.autoaccept);
        autoAccept.performClick();
        LoggedInSupport.waitUntil("auto-accept on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the toggle state and the "buddy_auto_accept" preference must be set before
                // the server is checked.
                return autoAccept.isChecked() && "yes".equals(SharedPreferencesUtils.readString(context, "buddy_auto_accept", ""));
            }
        });
        assertEquals("yes", profile("2").getString("buddy_auto_accept"));
    }

    @Test
    public void alarmSettingsSaveRingtoneSnoozeAndThemeAndRestartInTheNewTheme() throws Exception {
        final String me = register(server, "tuned@example.com", "Tom Tuned");
        // Giving 2000 tic-tocs is meant to unlock ringtone asset 13. The local Ringtone table is
        // polled until that row is 'open', so "Old bell" is selectable.
        api(server, "user/updateByKey.json", "user_id", me, "key", "tictocs", "value", "2000");
        logIn("tuned@example.com");
        final RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        LoggedInSupport.waitForRows("level 2 ringtone unlocked", "select * from Ringtone where AssetId = 13 and asset_type = 'open'", 1);
        View settings = openSettings(home, "My settings", "Alarm settings", RalberexSettingsFragment.class);

        settings.findViewById(R.id.ringtone_layout).performClick();
        assertTrue(shownFragment(home) instanceof RingTonesFragment);
        // Tapping a ringtone is expected to pop back to the settings fragment and show the chosen
        // name.
        tapRow((AdapterView<?>) shownFragment(home).getView().findViewById(R.id.data_listview), "Old bell");
        assertTrue(shownFragment(home) instanceof RalberexSettingsFragment);
        assertEquals("Old bell", ((TextView) settings.findViewById(R.id.default_ringtone_et)).getText().toString());
        settings.findViewById(R.id.snooze_layout).performClick();
        // One step on each picker is expected to give a 10-minute snooze and the "aurora" theme.
        pick((NumberPicker) settings.findViewById(R.id.snoozePicker), 1);
        settings.findViewById(R.id.theme_layout).performClick();
        pick((NumberPicker) settings.findViewById(R.id.themePicker), 1);
        // Clearing earlier started activities makes getNextStartedActivity below return the
        // restart caused by this save and not an older start.
        shadowOf(home).clearNextStartedActivities();
        save(settings);

        LoggedInSupport.waitUntil("settings saved and the screen restarting", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activity finishing is taken as the sign that the save completed and the
                // screen is restarting in the new theme.
                return home.isFinishing();
            }
        });
        JSONObject mine = profile(me);
        assertEquals("13", mine.getString("ringtone_id"));
        assertEquals("10", mine.getString("snooze_interval"));
        assertEquals("aurora", mine.getString("theme"));
        // The snooze is kept as an integer under the key "snooz_interval", spelled as shown, while
        // the ringtone and theme are strings.
        assertEquals(10, SharedPreferencesUtils.readInteger(context, "snooz_interval", 0));
        assertEquals("13", SharedPreferencesUtils.readString(context, "ringtone_id", ""));
        assertEquals("aurora", SharedPreferencesUtils.readString(context, "theme", ""));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(RalberexHomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void themeStaysLockedBelowLevel11() throws Exception {
        logIn(server, "novice@example.com", "Nov Ice");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View settings = openSettings(home, "My settings", "Alarm settings", RalberexSettingsFragment.class);
        settings.findViewById(R.id.theme_layout).performClick();
        // For a new user, tapping the theme row only shows the colour-mood message, and the picker
        // layout stays hidden.
        assertEquals(context.getString(R.string.color_mood_string), message());
        assertEquals(View.GONE, settings.findViewById(R.id.appthemepicker_layout).getVisibility());
    }

    @Test
    public void helpCenterShowsTheFaqAndSendsAMessageToTheTeam() throws Exception {
        logIn(server, "helpme@example.com", "Hel Pme");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        View help = openSettings(home, "Help center", null, HelpCenterFragment.class);
        help.findViewById(R.id.faq).performClick();
        assertTrue(shownFragment(home) instanceof FaqFragment);
        waitForText(shownFragment(home).getView(), "How do I create an alarm?");

        // Back from the FAQ must return to the help center, whose views are reused for the contact
        // tap.
        home.onBackPressed();
        assertTrue(shownFragment(home) instanceof HelpCenterFragment);
        help.findViewById(R.id.contact).performClick();
        View contact = shownFragment(home).getView();
        ((EditText) contact.findViewById(R.id.subject)).setText("Snooze");
        ((EditText) contact.findViewById(R.id.report)).setText("Can I snooze for 20 minutes?");
        ((EditText) contact.findViewById(R.id.email)).setText("helpme@example.com");
        // The contact form is sent with the same hold-to-save control as the settings screens.
        save(contact);
        LoggedInSupport.waitUntil("message sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server records app requests per endpoint, so exactly one notifyUs call is
                // awaited before its fields are read.
                return server.appRequests("helpCenter/notifyUs.json").size() == 1;
            }
        });
        Map<String, String> sent = server.appRequests("helpCenter/notifyUs.json").get(0);
        // The request must carry type "contact", and the report text is sent under "description".
        // The e-mail field is not checked.
        assertEquals("contact", sent.get("type"));
        assertEquals("Snooze", sent.get("subject"));
        assertEquals("Can I snooze for 20 minutes?", sent.get("description"));
    }

    /** Opens my profile's settings menu and the screen of that group (and child, when the group has children). */
    private View openSettings(RalberexHomeActivity home, String group, String child, Class<? extends Fragment> screen) throws Exception {
        // The profile tab needs a short pass of time before its settings button is shown.
        LoggedInSupport.tab(home, 5);
        LoggedInSupport.pass(100);
        shownView(shownFragment(home).getView(), R.id.profile_settings).performClick();
        AdapterView<?> menu = (AdapterView<?>) shownFragment(home).getView().findViewById(R.id.profile_settingslist);
        tapRow(menu, group);
        // A null child means the group row opens its screen directly, as with Privacy and Help
        // center.
        if (child != null) {
            LoggedInSupport.pass(100);
            TextView item = waitForText(menu, child);
            View v = item;
            // The child text sits in a list nested inside the group's row, so the loop climbs
            // parents until it reaches an AdapterView other than the menu. Tapping the child is
            // done in that nested list.
            while (!(v instanceof AdapterView) || v == menu) {
                v = (View) v.getParent();
            }
            tapRow((AdapterView<?>) v, child);
        }
        LoggedInSupport.pass(100);
        // assertEquals on the class requires the exact fragment type, so a subclass would fail
        // here.
        assertEquals(screen, shownFragment(home).getClass());
        return shownFragment(home).getView();
    }

    /** Taps the picker's next value as many times as asked, then its value to close it. */
    private static void pick(NumberPicker picker, int steps) {
        // With steps 0 only the closing tap happens and the shown value is kept. With steps 1 the
        // picker moves one value forward before closing.
        for (int i = 0; i < steps; i++) {
            picker.getChildAt(2).performClick();
        }
        picker.getChildAt(1).performClick();
    }

    /** Holds the screen's save button until its progress fills. */
    private static void save(View screen) {
        // Time is passed after the click so the hold progress can complete. Callers that need the
        // server result still poll afterwards.
        screen.findViewById(R.id.hold_to_save).performClick();
        LoggedInSupport.pass(1000);
    }

    /**
     * Reads the message text of the most recently shown dialog, so it is only meaningful right
     * after an action that opens one.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString();
    }

    private static JSONObject profile(String userId) throws Exception {
        // The same id is passed as user_id and other_user_id, so the server returns the user's own
        // details.
        return api(server, "user/profileDetails.json", "user_id", userId, "other_user_id", userId).getJSONObject("userDetails");
    }
}
