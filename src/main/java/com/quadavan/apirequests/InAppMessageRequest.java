/*
 * Turns an in-app message JSON string into an ActivityData. The string is parsed and wrapped in an
 * InAppMessageResponse, and the campaign id, activity id, all-users flag and message id of its
 * message are copied onto the result.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.util.JsonParser;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageRequest {
    private String jsonData;

    public InAppMessageRequest(String jsonString) {
        jsonData = jsonString;
    }

    public ActivityData buildActivity() {

        ActivityData activityData = new ActivityData();
        try {
            JSONObject jsonObject = JsonParser.toJsonObject(jsonData);
            // The type is set before the null check. Input that does not parse still yields an
            // in-app message activity, just with no message data or ids.
            activityData.setActivityType(BKActivityTypes.ACTIVITY_IN_APP_MESSAGE);
            if (jsonObject != null) {
                InAppMessageResponse inAppMessageData = new InAppMessageResponse(jsonObject);
                activityData.setInAppMessageData(inAppMessageData);
                activityData.setCampaignId(inAppMessageData.getMessage().getCampaignId());
                activityData.setActivityId(inAppMessageData.getMessage().getId());
                activityData.setAllUsersFlag(inAppMessageData.getMessage().getAllUsersFlag());
                activityData.setActivityTag(inAppMessageData.getMessage().getMessageId());
            }
        } catch (JSONException e) {
            // A JSONException from the InAppMessageResponse constructor is only logged, and the
            // activity is returned as it stands.
            BKUtilLogger.showErrorLog("bk_test", "error in IAM json object");
        }

        return activityData;
    }
}
