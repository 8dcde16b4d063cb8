package com.quadavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the SDK may use the network now: connected, and on mobile data only when
 * the launch option bkUseCellularData allows it.
 */
public class NetworkUtils2 {

    public static boolean isNetworkAllowed(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network there is no network to use.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected network other than mobile data is allowed. On mobile data the preference
        // decides, and an unset preference counts as allowed.
        return info.getType() != ConnectivityManager.TYPE_MOBILE
                || AppPreferences.getInstance(context).getBoolean("bkUseCellularData", true);
    }
}
