/*
 * Drives the app-status flow under Robolectric. After authentication, a plain Activity launched by
 * the app carries the missing permissions in its intent, an API-call broadcast is sent and a
 * BKAppStatusService start is queued. The test builds that service from the queued intent, cuts
 * the network, stores user info while offline and then restores the network to see the info reach
 * the server. The service must be created before the connectivity broadcasts are sent, and the
 * offline check must come before the reconnection.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKAppStatusService;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest extends StandInTest {


    /** The app registers the SDK's app-status watcher: screens get the missing permissions, and its service resends user info stored offline. */
    @Test
    public void theWatcherMarksScreensAndItsServiceResendsPendingInfoWhenTheNetworkReturns() throws Exception {
        // Waits for authentication first, so that the next screen and the queued service start can
        // be checked.
        SdkTestSupport.waitForAuthentication();
        // Running create and start gives the SDK the screen's lifecycle; the missing permissions
        // are then read from this screen's own intent.
        Activity screen = Robolectric.buildActivity(Activity.class).create().start().get();
        // Arrays.asList throws NullPointerException on a null array, so an absent extra fails the
        // test here.
        List<String> missing = Arrays.asList(screen.getIntent().getStringArrayExtra(QuadaVan.BK_PERMISSIONS));
        assertTrue(missing.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && missing.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // Only the most recent broadcast is checked, so earlier ones do not matter.
        assertEquals("com.ralberex.asset.apicall", broadcasts.get(broadcasts.size() - 1).getAction());

        // Robolectric records startService calls instead of running them, so the service is built
        // by hand from this same intent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(BKAppStatusService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BKAppStatusService.class, started).create();

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network plus a broadcast with EXTRA_NO_CONNECTIVITY set to true simulate
        // going offline; the original NetworkInfo stays in network so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The one-element array lets the anonymous callback set a flag that the polling Callable
        // reads.
        final boolean[] stored = new boolean[1];
        Bundle info = new Bundle();
        info.putString("firstName", "Bo");
        QuadaVan.getBKInstance().setUserInfoBundle(info, new BKUserInfoCallback() {
            @Override
            public void onUserInfoUploaded(boolean ok) {
                stored[0] = ok;
            }
        });
        TestSupport.waitUntil("info stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored[0];
            }
        });
        // Drains the main looper so any upload posted there has run before the server is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // While offline, the server must not have firstName yet.
        assertFalse(server.sdkUserInfo("").has("firstName"));

        // Restoring the saved NetworkInfo and broadcasting without the no-connectivity extra
        // signals that the network is back.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil("pending info uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server.sdkUserInfo("").has("firstName");
            }
        });
    }
}
