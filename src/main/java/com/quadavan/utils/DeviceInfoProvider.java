package com.quadavan.utils;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadavan.QuadaVan;

/**
 * Reads the device's advertising id (when the platform exposes it and ad tracking is not limited)
 * and stores it in the user info.
 */
public class DeviceInfoProvider {

    public DeviceInfoProvider(Context context) {
        // All the work runs in the constructor. A missing or empty id, or limit_ad_tracking set to
        // 1, means nothing is stored.
        String advertisingId = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        boolean limited = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
        if (!TextUtils.isEmpty(advertisingId) && !limited) {
            Bundle bundle = new Bundle();
            bundle.putString("advertisingid", advertisingId);
            QuadaVan.getBKInstance().setUserInfoBundle(bundle, null);
        }
    }
}
