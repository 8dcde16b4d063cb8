/*
 * Builds a badge ActivityData from one JSON string: the type is fixed to ACTIVITY_BADGES, and the
 * same BadgeInfo, built from the whole JSON object, is stored both as badge data and as in-app
 * message data.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.badges.BadgeInfo;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a badge activity (the bundle's badges.txt plus the values the SDK adds) into ActivityData.
 */
public class BadgesRequest {

    private String jsonData;

    public BadgesRequest(String jsonString) {
        jsonData = jsonString;
    }

    public ActivityData buildActivity() throws JSONException {
        ActivityData activityData = new ActivityData();
        activityData.setActivityType(BKActivityTypes.ACTIVITY_BADGES);
        BadgeInfo badgeInfo = new BadgeInfo(new JSONObject(jsonData));
        activityData.setBadgesData(badgeInfo);
        activityData.setInAppMessageData(badgeInfo);
        // The ids, the all-users flag and the tag come only from the badge's message; with no
        // message they stay as a new ActivityData leaves them.
        if (badgeInfo.getMessage() != null) {
            activityData.setCampaignId(badgeInfo.getMessage().getCampaignId());
            activityData.setActivityId(badgeInfo.getMessage().getId());
            activityData.setAllUsersFlag(badgeInfo.getMessage().getAllUsersFlag());
            activityData.setActivityTag(badgeInfo.getMessage().getMessageId());
        }
        return activityData;
    }
}
