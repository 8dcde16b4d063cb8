package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.profile.AccountSettingsFragment;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.3: log out, forced logout on session expiry, password change in account settings, deleting and reactivating. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class AccountTest {

    private static StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void logoutClearsTheUserAndReturnsToTheLoginPage() throws Exception {
        String me = logIn("out@example.com");
        SharedPreferencesUtils.writeBoolean(context, "installcount", true);
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        home.logout();
        home.dialog.findViewById(R.id.alert_ok).performClick();
        SlideTutorialActivity tutorial = next(home, SlideTutorialActivity.class);
        assertEquals(me, last("user/logout.json").get("user_id"));
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        assertEquals("", SharedPreferencesUtils.readString(context, "session", ""));
        assertTrue(SharedPreferencesUtils.readBoolean(context, "installcount", false));
        assertTrue(home.isFinishing());
        assertEquals(3, tutorial.tutorialPager.getCurrentItem());
    }

    @Test
    public void sessionExpiryLogsOutWithTheServersMessage() throws Exception {
        logIn("expired@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        SharedPreferencesUtils.writeString(context, "message", "You signed in on another device");
        context.sendBroadcast(new Intent("com.ralberex.session.expire"));
        SlideTutorialActivity tutorial = next(home, SlideTutorialActivity.class);
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        assertTrue(home.isFinishing());
        assertEquals("You signed in on another device", message(tutorial.dialog));
    }

    @Test
    public void accountSettingsChangeThePasswordOnlyWithTheOldOne() throws Exception {
        logIn("change@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        final AccountSettingsFragment settings = accountSettings(home);
        settings.getView().findViewById(R.id.change_pass_layout).performClick();
        type(settings, R.id.old_pass_et, "wrong1");
        type(settings, R.id.new_pass_et, "better2");
        type(settings, R.id.confirm_pass_et, "better2");
        save(settings);
        waitForMessage(home, "The old password is wrong");
        home.dialog.findViewById(R.id.alert_ok).performClick();
        assertEquals("failure", login("change@example.com", "better2").getString("status"));

        type(settings, R.id.old_pass_et, "secret1");
        save(settings);
        TestSupport.waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.appRequests("user/updateProfile.json").size() == 2
                        && settings.getView().findViewById(R.id.dummyFrame).getVisibility() == View.GONE;
            }
        });
        assertEquals("success", login("change@example.com", "better2").getString("status"));
    }

    @Test
    public void deletedAccountIsReactivatedAtTheNextLogin() throws Exception {
        String me = logIn("gone@example.com");
        RalberexHomeActivity home = Robolectric.buildActivity(RalberexHomeActivity.class).setup().get();
        AccountSettingsFragment settings = accountSettings(home);
        settings.getView().findViewById(R.id.delete_account).performClick();
        home.dialog.findViewById(R.id.alert_ok).performClick();
        SlideTutorialActivity tutorial = next(home, SlideTutorialActivity.class);
        assertEquals(me, last("user/deleteAccount.json").get("user_id"));
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        tutorial.findViewById(R.id.login_with_ralberex).performClick();
        ((EditText) tutorial.findViewById(R.id.login_username)).setText("gone@example.com");
        ((EditText) tutorial.findViewById(R.id.login_password)).setText("secret1");
        tutorial.findViewById(R.id.login).performClick();
        waitForMessage(tutorial, "This account was deleted");
        tutorial.dialog.findViewById(R.id.alert_ok).performClick();
        assertEquals(RalberexHomeActivity.class.getName(), nextIntent(tutorial).getComponent().getClassName());
        assertEquals(me, last("user/reactivate.json").get("user_id"));
        assertEquals(me, SharedPreferencesUtils.readString(context, "userId", ""));
    }

    // ---- helpers

    /** Opens Profile settings > Account as the settings list does. */
    private static AccountSettingsFragment accountSettings(RalberexHomeActivity home) throws Exception {
        final AccountSettingsFragment settings = new AccountSettingsFragment();
        home.pushFragments(home.getCurrentTab(), settings, false, true);
        TestSupport.waitUntil("account settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.getView() != null
                        && ((TextView) settings.getView().findViewById(R.id.city_et)).getText().toString().equals("Rome");
            }
        });
        return settings;
    }

    /** Taps "hold to save" and lets its fill run. */
    private static void save(AccountSettingsFragment settings) {
        settings.getView().findViewById(R.id.hold_to_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
    }

    private static void type(AccountSettingsFragment settings, int id, String text) {
        ((EditText) settings.getView().findViewById(id)).setText(text);
    }

    private static String message(Dialog d) {
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.alert_message)).getText().toString();
    }

    private static void waitForMessage(final BaseActivity screen, final String message) throws Exception {
        TestSupport.waitUntil(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(message(screen.dialog));
            }
        });
    }

    /** The next screen the activity starts (permission requests and SDK overlays passed over). */
    private static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null
                        && !next[0].getComponent().getClassName().startsWith("com.quadavan.");
            }
        });
        return next[0];
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent next = nextIntent(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> sent = server.appRequests(path);
        return sent.get(sent.size() - 1);
    }

    /** A login of the user from another device. */
    private static org.json.JSONObject login(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/app-v1.8/api/v1.8/user/login.json").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + username + "&password=" + password + "&device_type=android&device_token=t").getBytes("UTF-8"));
        return new org.json.JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Signs the user up through UserServices and stores the user as the sign-up screen does. */
    private String logIn(String username) throws Exception {
        final RalberexApplication app = (RalberexApplication) context;
        final RalberexUser[] user = new RalberexUser[1];
        RalberexUser signUp = new RalberexUser();
        signUp.setUserName(username);
        signUp.setPassword("secret1");
        signUp.setName("acca count");
        signUp.setDob("03/04/1990");
        signUp.setGender("male");
        signUp.setActualGender("yes");
        signUp.setCity("Rome");
        signUp.setCountry("italy");
        signUp.setAccountType("ralberex");
        app.getUserServices().getRegistration(signUp, "token", username, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte resultCode, Object data) {
                if (data instanceof RalberexUser) {
                    RalberexUser u = (RalberexUser) data;
                    app.setRalberexUser(u);
                    SharedPreferencesUtils.writeString(context, "userId", u.getId());
                    SharedPreferencesUtils.writeString(context, "name", u.getName());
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
}
