package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberex.app.LoggedInSupport;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Shared by the start, sign-up, login and account tests: a signed-up user, the login page, the screens started, the dialogs shown. */
final class UserTestSupport {

    private UserTestSupport() {
    }

    /** Signs the user up (password secret1, Rome, italy) through UserServices and stores the user as the sign-up screen does. */
    static String logIn(String username) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final RalberexApplication app = (RalberexApplication) context;
        // A one-slot array the callback can fill in, since the callback can only read final
        // locals.
        final RalberexUser[] user = new RalberexUser[1];
        RalberexUser signUp = new RalberexUser();
        signUp.setUserName(username);
        signUp.setPassword("secret1");
        signUp.setName("tess tester");
        signUp.setDob("03/04/1990");
        signUp.setGender("female");
        signUp.setActualGender("yes");
        signUp.setCity("Rome");
        signUp.setCountry("italy");
        signUp.setAccountType("ralberex");
        app.getUserServices().getRegistration(signUp, "token", username, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                // Results that are not a user are ignored, so a failed registration times out in
                // waitUntil after 15 seconds instead of failing here.
                if (data instanceof RalberexUser) {
                    RalberexUser u = (RalberexUser) data;
                    app.setRalberexUser(u);
                    SharedPreferencesUtils.writeString(context, "userId", u.getId());
                    SharedPreferencesUtils.writeString(context, "name", u.getName());
                    SharedPreferencesUtils.writeString(context, "gender", u.getGender());
                    SharedPreferencesUtils.writeString(context, "session", u.getSessionKey());
                    SharedPreferencesUtils.writeString(context, "chatUserName", u.getChatUserName());
                    SharedPreferencesUtils.writeString(context, "chatPassword", u.getChatUserPassword());
                    SharedPreferencesUtils.writeBoolean(context, "tutorialCompleted", true);
                    user[0] = u;
                }
            }
        });
        TestSupport.waitUntil("sign-up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        return user[0].getId();
    }

    /** A new install's tutorial, skipped to its login page. */
    static SlideTutorialActivity loginPage() {
        // A fresh tutorial counts as a new install.
        SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.skip).performClick();
        // Lets the skip reach the last page with the login choices.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return tutorial;
    }

    /** Chooses "login with ralberex" on a login screen, fills it in and taps login. */
    static void fillAndLogin(Activity screen, String username, String password) {
        screen.findViewById(R.id.login_with_ralberex).performClick();
        ((EditText) screen.findViewById(R.id.login_username)).setText(username);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    /** The next screen the activity starts (permission requests and SDK overlays passed over). */
    static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the intent off the queue, so intents passed over here are gone
                // for later checks.
                next[0] = shadowOf(from).getNextStartedActivity();
                // Skips intents with no component, and those whose class name starts with the
                // given prefix.
                return next[0] != null && next[0].getComponent() != null
                        && !next[0].getComponent().getClassName().startsWith("com.quadavan.");
            }
        });
        return next[0];
    }

    /** Waits for the next screen, checks it is the expected one and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent next = nextIntent(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The next screen is built from the intent, so its extras reach it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The text of a message dialog, or null when it is not showing. */
    static String message(Dialog d) {
        // A null or hidden dialog gives null, so waitForMessage keeps waiting.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.alert_message)).getText().toString();
    }

    /** Waits until the screen shows the message in its dialog. */
    static void waitForMessage(final BaseActivity screen, final String message) throws Exception {
        TestSupport.waitUntil(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the expected text first, so a null message counts as no match.
                return message.equals(message(screen.dialog));
            }
        });
    }

    /** The form fields of the app's last request to that path. */
    static Map<String, String> last(StandInServer server, String path) {
        return LoggedInSupport.lastRequest(server, path);
    }

    /** A form POST to the stand-in, as another device of the user would send it. */
    static JSONObject api(StandInServer server, String path, String... keyValues) throws Exception {
        return LoggedInSupport.post(server, path, keyValues);
    }

    /** Registers the user from another device; returns the user id. */
    static String register(StandInServer server, String username, String password) throws Exception {
        // Expects the response to hold userDetails.user_id; the e-mail doubles as the username.
        return api(server, "user/register.json", "username", username, "password", password, "name", "Lou Tester",
                "dob", "03/04/1990", "gender", "male", "email", username, "account_type", "ralberex")
                .getJSONObject("userDetails").getString("user_id");
    }
}
