/*
 * Checks that both a device location and a location set by the app end up in the SDK's preferences
 * and in the user info the server received. The test grants fine location and gives the shadow
 * LocationManager an enabled GPS provider with a last-known fix. It waits for that fix to be
 * stored and uploaded. Before calling setLocation, it waits until every UserInfo row is marked
 * uploaded, so the second value goes out as a new change.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.app;
import static com.quadavan.SdkTestSupport.count;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quadavan.utils.AppPreferences;
import com.ralberex.StandInTest;
import com.ralberex.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends StandInTest {


    /** The app starts the SDK with bkFetchLocation: the device's location is stored and uploaded; setLocation replaces it. */
    @Test
    public void theFetchedLocationAndSetLocationAreStoredAndUploaded() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(59.91);
        last.setLongitude(10.75);
        last.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        waitForLocation(59.91, 10.75);
        // The SDK's location-fetch flag is set once the fetch has happened.
        assertTrue(AppPreferences.getInstance(app()).getBoolean("Fetch_Location", false));
        // the SDK marks the sent fields uploaded once the answer is back; a value set before that would count as sent
        TestSupport.waitUntil("the first location marked uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("SELECT * FROM UserInfo WHERE serverUploadTime IS NULL OR serverUploadTime < updatedTime") == 0;
            }
        });

        QuadaVan.getBKInstance().setLocation(48.85, 2.35);
        waitForLocation(48.85, 2.35);
    }

    private static void waitForLocation(final double latitude, final double longitude) throws Exception {
        TestSupport.waitUntil("location " + latitude + ";" + longitude + " stored and uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // USER_Location starts with latitude;longitude; and the trailing separator keeps a
                // prefix match exact, so "59.91;10.75;" does not match "59.91;10.755".
                // has("latitude") is checked first so that getJSONObject does not throw before
                // anything has been uploaded. The coordinates are compared on each field's "v"
                // value.
                return AppPreferences.getInstance(app()).getString("USER_Location", "").startsWith(latitude + ";" + longitude + ";")
                        && server.sdkUserInfo("").has("latitude")
                        && server.sdkUserInfo("").getJSONObject("latitude").getDouble("v") == latitude
                        && server.sdkUserInfo("").getJSONObject("longitude").getDouble("v") == longitude;
            }
        });
    }
}
