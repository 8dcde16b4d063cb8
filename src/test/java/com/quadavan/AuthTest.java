/*
 * Checks what the SDK keeps once the app's start has authenticated it: the API base URL, the
 * BKPreferences row, the EventMap subtype table and the core enabled flag.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavan.apirequests.ApiEndpoints;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends StandInTest {


    /** The app's start initialises the SDK against the stand-in, which authenticates it: app status and event subtypes are stored. */
    @Test
    public void appStartAuthenticatesTheSdkAndStoresItsState() throws Exception {
        TestSupport.waitUntil("SDK authenticated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the authenticated flag and a non-empty EventMap, because the flag
                // alone could be set before the subtypes are stored.
                return QuadaVan.getBKInstance().isBkAuthenticated() && !rows("SELECT eventSubType FROM EventMap").isEmpty();
            }
        });
        // The stored endpoint is the server's base URL with a trailing slash.
        assertEquals(server.getBaseUrl() + "/", ApiEndpoints.apiEndpoint);
        // The || concatenation yields one string per BKPreferences row, so the one-element list
        // also asserts that exactly one row exists.
        assertEquals(Arrays.asList("YOUR_BK_APPLICATION_ID|YOUR_BK_APPLICATION_OWNER_ID|true"),
                rows("SELECT AppId || '|' || OwnerId || '|' || AppStatus FROM BKPreferences"));
        assertEquals(Arrays.asList("1001"), rows("SELECT eventSubType FROM EventMap WHERE eventName = 'Create_Ralberex'"));
        assertTrue(QuadaVanCore.getInstance().enabled);
    }
}
