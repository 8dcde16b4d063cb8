/*
 * Tests the SDK's user-info path. It seeds the server with a lastName field for user u1 by sending
 * a built request directly. It stores local info through setUserInfoBundle, then waits until both
 * the upload and a local copy of the seeded field are visible. Finally it reads everything back
 * with getUserDetails from a background thread. Custom fields travel inside an "others" map and
 * come back as a map, and server-side values are JSON objects whose value sits under "v".
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.quadavan.apirequests.UserInfoRequestBuilder;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.networking.NetworkClient;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends StandInTest {


    /** The user's info is stored and uploaded; the inbox fetch for the new user pulls the server's copy, and getUserDetails reads all back. */
    @Test
    public void userInfoIsStoredUploadedAndTheServerCopyIsPulled() throws Exception {
        // Authentication is awaited before the raw request below, which passes a null callback, so
        // its result is not observed here.
        SdkTestSupport.waitForAuthentication();
        // the server holds a field of the user from another device
        NetworkClient.execute(new UserInfoRequestBuilder(app()).buildUserInfoRequest("[{\"k\":\"lastName\",\"v\":\"Berg\",\"ft\":0,\"t\":1}]", "u1"), null);

        Bundle info = new Bundle();
        info.putString("appuid", "u1");
        info.putString("firstName", "Ann");
        // Wrapped in a HashMap because putSerializable takes a Serializable type, and the declared
        // Map type of singletonMap is not one.
        info.putSerializable("others", new HashMap<String, Object>(Collections.singletonMap("plan", (Object) "gold")));
        // A one-element array lets the anonymous callback write a result that the polling closure
        // can read; it stays false until a callback reports success.
        final boolean[] stored = new boolean[1];
        QuadaVan.getBKInstance().setUserInfoBundle(info, new BKUserInfoCallback() {
            @Override
            public void onUserInfoUploaded(boolean ok) {
                stored[0] = ok;
            }
        });
        TestSupport.waitUntil("info uploaded and the server's copy pulled", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All four conditions must hold together. The callback reported success, and the
                // server holds both firstName and the custom plan key as top-level fields. Exactly
                // one local lastName row for u1 also exists, and since lastName was never set
                // locally, that row is the seeded server field pulled down.
                return stored[0] && server.sdkUserInfo("u1").has("firstName") && server.sdkUserInfo("u1").has("plan")
                        && count("SELECT * FROM UserInfo WHERE fieldKey = 'lastName' AND appuid = 'u1'") == 1;
            }
        });
        assertEquals("Ann", server.sdkUserInfo("u1").getJSONObject("firstName").getString("v"));

        // lastName can only have come from the server's copy, so finding it in the details
        // confirms the pull; others is compared as a whole map.
        Map<String, Object> details = userDetails();
        assertEquals("Ann", details.get("firstName"));
        assertEquals("Berg", details.get("lastName"));
        assertEquals(Collections.singletonMap("plan", "gold"), details.get("others"));
    }

    /** getUserDetails blocks until the database answers on the main thread, so it is called from another thread. */
    private static Map<String, Object> userDetails() throws Exception {
        // The AtomicReference carries the worker thread's result to the polling loop, and null
        // means the details have not been read yet.
        final AtomicReference<Map<String, Object>> details = new AtomicReference<Map<String, Object>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                details.set(QuadaVan.getBKInstance().getUserDetails(null));
            }
        }).start();
        // The test thread only polls here, while the worker thread does the blocking read.
        TestSupport.waitUntil("user details read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.get() != null;
            }
        });
        return details.get();
    }
}
