/*
 * Does all its work in the constructor. If either location permission is granted, it picks the
 * most recent last-known fix among the enabled providers, sets the Fetch_Location flag and passes
 * the coordinates to LocationUpdater. No new fix is requested, so when nothing is cached nothing
 * is stored.
 */
package com.quadavan.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;

/**
 * Reads the device's last known location once (launch option bkFetchLocation) and stores it.
 */
public class LocationFetcher {

    public LocationFetcher(Context context) {
        // Coarse permission alone is enough; both checks are made for this process's own pid and
        // uid.
        boolean permitted = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is reported with the same permission message.
        if (!permitted || manager == null) {
            BKUtilLogger.showErrorLog("bk", "Location permission not granted");
            return;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, and the newest fix wins: a network fix
        // at time 2000 replaces a GPS fix at 1000.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            // The flag is set only when a fix was found.
            AppPreferences.getInstance(context).putBoolean2("Fetch_Location", true);
            new LocationUpdater(context).updateLocation(best.getLatitude(), best.getLongitude());
        } else {
            BKUtilLogger.showInfoLog("bk_test", "No location available");
        }
    }
}
