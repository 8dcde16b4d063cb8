package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.user.ChangePwdActivity;
import com.ralberex.app.user.TermsAndConditionsActivity;
import com.ralberex.server.StandInServer;
import com.ralberex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.3: e-mail login on the tutorial's login page and on the splash, wrong password, forgotten password, Google+ login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void loginPageLogsInWithGcmTokenAndOpensHome() throws Exception {
        String id = register("page@example.com", "secret1");
        SlideTutorialActivity tutorial = loginPage();
        fillAndLogin(tutorial, "page@example.com", "secret1");
        Intent next = waitForNextActivity(tutorial);
        assertEquals(RalberexHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, SharedPreferencesUtils.readString(context, "userId", ""));
        assertEquals(0, SharedPreferencesUtils.readInteger(context, "accountType", -1));
        assertFalse(SharedPreferencesUtils.readString(context, "session", "").isEmpty());
        Map<String, String> sent = last("user/login.json");
        assertEquals("android", sent.get("device_type"));
        assertFalse(sent.get("device_token").isEmpty());
        assertEquals(SharedPreferencesUtils.readString(context, "gcmToken", ""), sent.get("device_token"));
    }

    @Test
    public void splashLoginShowsWrongPasswordThenLogsIn() throws Exception {
        register("splash@example.com", "secret1");
        SharedPreferencesUtils.writeBoolean(context, "tutorialCompleted", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        fillAndLogin(splash, "splash@example.com", "wrong1");
        TestSupport.waitUntil("error shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.alert_message) != null
                        && text(d, R.id.alert_message).equals("The e-mail address or the password is wrong");
            }
        });
        assertEquals("", SharedPreferencesUtils.readString(context, "userId", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();

        ((EditText) splash.findViewById(R.id.login_password)).setText("secret1");
        splash.findViewById(R.id.login).performClick();
        assertEquals(RalberexHomeActivity.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordForcesAPasswordChangeAtNextLogin() throws Exception {
        register("forgot@example.com", "secret1");
        SlideTutorialActivity tutorial = loginPage();
        tutorial.findViewById(R.id.login_with_ralberex).performClick();
        tutorial.findViewById(R.id.forgot_pwd).performClick();
        EditText email = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.forgot_password);
        email.setText("forgot@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitUntil("mail sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.findViewById(R.id.alert_message) != null
                        && text(d, R.id.alert_message).equals("A new password was sent to forgot@example.com");
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();

        fillAndLogin(tutorial, "forgot@example.com", server.mailedPassword("forgot@example.com"));
        Intent next = waitForNextActivity(tutorial);
        assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
        final ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.change_pwd)).setText("newpass2");
        ((EditText) change.findViewById(R.id.confirm_pwd)).setText("newpass2");
        holdDown(change.findViewById(R.id.hold_to_save));
        TestSupport.waitUntil("password changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return change.dialog != null && change.dialog.isShowing();
            }
        });
        change.dialog.findViewById(R.id.alert_ok).performClick();
        assertEquals(RalberexHomeActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals("active", api("user/login.json", "username", "forgot@example.com", "password", "newpass2",
                "device_type", "android", "device_token", "t").getJSONObject("userDetails").getString("status"));
    }

    @Test
    public void googleLoginSendsTheAccountOnlyWhenSignedIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = server.appRequests("user/login.json").size();
        SlideTutorialActivity tutorial = loginPage();
        tutorial.findViewById(R.id.login_with_googleplus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(GoogleApiActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(tutorial).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.second_layout).getVisibility());
        assertEquals(before, server.appRequests("user/login.json").size());

        Plus.setAccount(new Person("g-42", "Gina Plus", "https://plus.example/g-42", "Italy", null, 1,
                server.getBaseUrl() + "/images/gina.png"), "gina@example.com", null);
        tutorial.findViewById(R.id.login_with_googleplus).performClick();
        Intent next = waitForNextActivity(tutorial);
        Map<String, String> sent = last("user/login.json");
        assertEquals("google", sent.get("account_type"));
        assertEquals("g-42", sent.get("username"));
        assertEquals("Gina Plus", sent.get("name"));
        assertEquals(TermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());
        Plus.setAccount(null, null, null);
    }

    // ---- helpers

    /** A new install's tutorial, skipped to its login page. */
    private SlideTutorialActivity loginPage() {
        SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return tutorial;
    }

    private static void fillAndLogin(Activity screen, String username, String password) {
        screen.findViewById(R.id.login_with_ralberex).performClick();
        ((EditText) screen.findViewById(R.id.login_username)).setText(username);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    /** The next screen the activity starts (permission requests and SDK overlays passed over). */
    private static Intent waitForNextActivity(final Activity from) throws Exception {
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

    /** Holds a finger on a "hold to save" button until it has filled. */
    private static void holdDown(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> sent = server.appRequests(path);
        return sent.get(sent.size() - 1);
    }

    private static String register(String username, String password) throws Exception {
        return api("user/register.json", "username", username, "password", password, "name", "Lou Tester", "dob", "03/04/1990",
                "gender", "male", "email", username, "account_type", "ralberex").getJSONObject("userDetails").getString("user_id");
    }

    /** A form POST to the stand-in, as another device of the user would send it. */
    private static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/app-v1.8/api/v1.8/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        return answer;
    }
}
