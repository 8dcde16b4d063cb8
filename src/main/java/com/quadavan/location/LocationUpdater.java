/*
 * Resolves a latitude and longitude to city, state and country with the Geocoder on a new thread.
 * It then stores all five values joined by ";" in preferences and has UserInfoManager add the
 * location. Each updateLocation call starts its own thread, and the caller returns at once.
 */
package com.quadavan.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.quadavan.UserInfoManager;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stores the user's location ("lat;lng;city;state;country", names resolved by the Geocoder)
 * and adds it to the user info.
 */
public class LocationUpdater {

    private final Context context;

    public LocationUpdater(Context context) {
        // The application context is kept so the background thread does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void updateLocation(final double latitude, final double longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                String state = null;
                String country = null;
                try {
                    // Only the first matching address is requested; the lookup can block, which is
                    // why it runs off the caller's thread.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        city = addresses.get(0).getLocality();
                        state = addresses.get(0).getAdminArea();
                        country = addresses.get(0).getCountryName();
                    }
                } catch (IOException e) {
                    // A failed lookup leaves all three names null, but the coordinates are still
                    // stored, e.g. "12.5;77.1;null;null;null".
                    BKUtilLogger.showErrorLog("bk_test", "geocoder failed", e);
                }
                // unknown names are stored as "null", which the user info skips
                AppPreferences.getInstance(context).putString2("USER_Location",
                        latitude + ";" + longitude + ";" + city + ";" + state + ";" + country);
                try {
                    // Runs only after the preference write, and a JSONException here is logged,
                    // not rethrown.
                    new UserInfoManager(context).addLocation();
                } catch (JSONException e) {
                    BKUtilLogger.showErrorLog("bk_test", "Exception", e);
                }
            }
        }, "BKLocationUpdater").start();
    }
}
