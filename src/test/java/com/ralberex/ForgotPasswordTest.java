/*
 * Walks the forgotten-password flow end to end. It asks for a new password from the login page's
 * dialog, logs in with the password the server mailed, and then sets a new password on the forced
 * change screen. Success is checked through the server: after the change, a direct login with the
 * new password must return user details whose status is active.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.user.ChangePwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** §1.3: a forgotten password is mailed, and the next login with it forces a password change. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends StandInTest {


    @Test
    public void forgottenPasswordForcesAPasswordChangeAtNextLogin() throws Exception {
        UserTestSupport.register(server, "forgot@example.com", "secret1");
        SlideTutorialActivity tutorial = UserTestSupport.loginPage();
        // The forgot-password link sits on the e-mail login form, which this button opens.
        tutorial.findViewById(R.id.login_with_ralberex).performClick();
        tutorial.findViewById(R.id.forgot_pwd).performClick();
        // The e-mail field belongs to the most recently shown dialog, not to the activity.
        EditText email = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.forgot_password);
        email.setText("forgot@example.com");
        // The address is submitted through the keyboard's Done action rather than a button tap.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        UserTestSupport.waitForMessage(tutorial, "A new password was sent to forgot@example.com");
        tutorial.dialog.findViewById(R.id.alert_ok).performClick();

        // mailedPassword gives the password the server generated for this address, so the login
        // uses that new password.
        UserTestSupport.fillAndLogin(tutorial, "forgot@example.com", server.mailedPassword("forgot@example.com"));
        // A login with the mailed password leads to ChangePwdActivity instead of home.
        final ChangePwdActivity change = UserTestSupport.next(tutorial, ChangePwdActivity.class);
        ((EditText) change.findViewById(R.id.change_pwd)).setText("newpass2");
        ((EditText) change.findViewById(R.id.confirm_pwd)).setText("newpass2");
        // The hold-to-save button reacts to touch, so a raw ACTION_DOWN at (1, 1) is sent with no
        // matching release. Idling 600 ms of main-looper time then lets the hold run its course.
        long now = SystemClock.uptimeMillis();
        change.findViewById(R.id.hold_to_save).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        // The save ends when the dialog gets a message, so the test polls for that instead of
        // checking at once.
        TestSupport.waitUntil("password changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserTestSupport.message(change.dialog) != null;
            }
        });
        change.dialog.findViewById(R.id.alert_ok).performClick();
        // Dismissing the confirmation starts the home activity.
        assertEquals(RalberexHomeActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals("active", UserTestSupport.api(server, "user/login.json", "username", "forgot@example.com", "password", "newpass2",
                "device_type", "android", "device_token", "t").getJSONObject("userDetails").getString("status"));
    }
}
