package com.quadavan.utils;

import android.text.TextUtils;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

/**
 * Helpers on activity ids and types.
 */
public class ActivityUtils {

    // same compound key as the SQL ActID||CampaignID
    public static String concat(String activityId, String campaignId) {
        // No separator is added: "12" and "7" give "127".
        return activityId + campaignId;
    }

    // banner and custom ads are handed to the app as views
    public static boolean isAdType(BKActivityTypes type) {
        return type == BKActivityTypes.ACTIVITY_BANNER_AD || type == BKActivityTypes.ACTIVITY_CUSTOM_AD;
    }

    // activities whose content comes in a downloaded bundle on external storage
    public static boolean isInAppTypeCode(int code) {
        return code == BKActivityTypes.ACTIVITY_BANNER_AD.getValue()
                || code == BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue()
                || code == BKActivityTypes.ACTIVITY_CUSTOM_AD.getValue()
                || code == BKActivityTypes.ACTIVITY_TUTORIAL.getValue()
                || code == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue()
                || code == BKActivityTypes.ACTIVITY_BADGES.getValue();
    }

    public static String joinWithComma(List<String> values) {
        // An empty list gives an empty string.
        return TextUtils.join(",", values);
    }

    public static BKActivityTypes parseActivityType(String code) {
        // Throws NumberFormatException when code is null or not an integer.
        return BKActivityTypes.parse(Integer.parseInt(code));
    }
}
