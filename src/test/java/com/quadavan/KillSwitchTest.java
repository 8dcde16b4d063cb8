/*
 * Drives the SDK's enabled switch through a series of restarts against the server, changing its
 * status answer between them: a 403, a 503, success, appStatus false, and then no network. After
 * each start the test waits until authentication has finished and the expected status is cached in
 * BKPreferences, then reads QuadaVanCore's enabled flag. The order matters, because each step's
 * cached status is what the next start begins from.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralberex.StandInTest;
import com.ralberex.TestSupport;
import com.ralberex.bk.RalberexAuthenticateBK;
import com.ralberex.bk.RalberexBKAuthCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KillSwitchTest extends StandInTest {

    /**
     * Set by the error callback of each restart; the last step reads the message it received.
     */
    private final String[] authError = new String[1];

    /** A 4xx or appStatus false disables the SDK; the cached status rules the next start until the server answers; offline, the app hears why. */
    @Test
    public void clientErrorOrAppStatusFalseDisablesTheSdkAndTheCachedStatusHoldsOnTheNextStart() throws Exception {
        server.sdkFailStatus = 403;
        waitForAuth("false");
        assertFalse(QuadaVanCore.getInstance().enabled);
        assertNull(QuadaVan.getBKInstance().createEvent("alarmSet", new HashMap<String, Object>(), false));

        // A server error gives no usable answer, so the "false" cached after the 403 stays in
        // force and the SDK stays disabled.
        server.sdkFailStatus = 503;
        start();
        waitForAuth("false");
        assertFalse(QuadaVanCore.getInstance().enabled);

        // A value of 0 clears the forced failure, so the status call succeeds and "true" is
        // cached.
        server.sdkFailStatus = 0;
        start();
        waitForAuth("true");
        assertTrue(QuadaVanCore.getInstance().enabled);
        assertNotNull(QuadaVan.getBKInstance().createEvent("alarmSet", new HashMap<String, Object>(), false));

        server.sdkAppStatus = false;
        start();
        waitForAuth("false");
        assertFalse(QuadaVanCore.getInstance().enabled);

        // With no active network the start cannot reach the server. Since "false" is cached from
        // the previous step, the callback reports the account as inactive.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        waitForAuth("false");
        assertEquals("Account is inactive", authError[0]);
    }

    /** Starts the SDK again as the app does. */
    private void start() {
        new RalberexAuthenticateBK(app(), new RalberexBKAuthCallback() {
            @Override
            public void onAuthenticationError(String error) {
                authError[0] = error;
            }
        });
    }

    private static void waitForAuth(final String cachedStatus) throws Exception {
        TestSupport.waitUntil("auth answered, status " + cachedStatus + " cached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cached status alone would already match at steps where it does not change,
                // such as the 503 step after the 403. The fetched flag is therefore also required
                // to be false.
                return !QuadaVanCore.getInstance().fetched
                        && rows("SELECT AppStatus FROM BKPreferences").equals(Arrays.asList(cachedStatus));
            }
        });
    }
}
