/*
 * Logs in a newly registered user through the tutorial's login page and checks what the app kept
 * and sent. Home must be started next. The app must store the registered id, an account type of 0
 * and a non-empty session. The login request must carry device type android and the same token the
 * app saved as gcmToken.
 */
package com.ralberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** §1.3: e-mail login on the tutorial's login page fetches a GCM token first, stores the user and opens home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginPageLogsInWithGcmTokenAndOpensHome() throws Exception {
        String id = UserTestSupport.register(server, "page@example.com", "secret1");
        SlideTutorialActivity tutorial = UserTestSupport.loginPage();
        UserTestSupport.fillAndLogin(tutorial, "page@example.com", "secret1");
        Intent next = UserTestSupport.nextIntent(tutorial);
        assertEquals(RalberexHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, SharedPreferencesUtils.readString(context, "userId", ""));
        // The default of -1 means a missing accountType fails the check instead of passing as 0.
        assertEquals(0, SharedPreferencesUtils.readInteger(context, "accountType", -1));
        assertFalse(SharedPreferencesUtils.readString(context, "session", "").isEmpty());
        Map<String, String> sent = UserTestSupport.last(server, "user/login.json");
        assertEquals("android", sent.get("device_type"));
        // An empty token would also equal an empty stored gcmToken, so emptiness is ruled out
        // first.
        assertFalse(sent.get("device_token").isEmpty());
        // Comparing with the stored gcmToken ties the sent token to the one the app kept, not just
        // to any value.
        assertEquals(SharedPreferencesUtils.readString(context, "gcmToken", ""), sent.get("device_token"));
    }
}
