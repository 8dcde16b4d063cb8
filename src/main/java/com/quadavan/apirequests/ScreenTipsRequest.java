/*
 * Builds a screen tips ActivityData from a JSON string. It copies the ids and flags from the data
 * object and hands that object to ScreenTipGroup for the tips themselves.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activity.screenTips.pojos.ScreenTipGroup;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.core.util.JsonParser;
import com.quadavan.utils.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTipsRequest {
    private String jsonData;

    public ScreenTipsRequest(String jsonString) {
        jsonData = jsonString;
    }

    public ActivityData buildActivity() {
        ActivityData activityData = new ActivityData();
        JSONObject jsonObject = JsonParser.toJsonObject(jsonData);
        // Input that does not parse gives an ActivityData with nothing set, not even the type.
        if (jsonObject != null) {
            try {
                String activityType = JsonValueReader.getString(jsonObject, "activityType");
                activityData.setActivityType(ActivityUtils.parseActivityType(activityType));
                // A missing data key throws JSONException, which is printed and leaves only the
                // activity type set. id and campaignId are stored crosswise, as in
                // OpinionPollRequest and RatingsRequest.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                if (jsonData != null) {
                    String activityId = JsonValueReader.getString(jsonData, "id");
                    activityData.setCampaignId(activityId);
                    String campaignId = JsonValueReader.getString(jsonData, "campaignId");
                    activityData.setActivityId(campaignId);
                    int allUsers = JsonValueReader.getInt(jsonData, "allUsersFlag");
                    activityData.setAllUsersFlag(allUsers);
                    String activityTag = JsonValueReader.getString(jsonData, "messageId");
                    activityData.setActivityTag(activityTag);
                    activityData.setScreenTipsData(new ScreenTipGroup(jsonData));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activityData;
    }
}
