/*
 * Converts a ratings activity between its server JSON and ActivityData. buildActivity fills a
 * RatingData from the data object, and toJson builds the answer request from the rating value,
 * feedback and type held in that RatingData.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingsRequest {

    /**
     * Only buildActivity reads it; toJson does not need it.
     */
    private String jsonData;

    public RatingsRequest() {

    }

    public RatingsRequest(String jsonString) {
        jsonData = jsonString;

    }

    /**
     * A missing data key throws JSONException. Problems in the rating fields further down are
     * caught, so the activity still comes back, possibly with incomplete RatingData.
     */
    public ActivityData buildActivity() throws JSONException {
        ActivityData activityData = new ActivityData();
        RatingData ratingData = new RatingData();
        JSONObject obj = new JSONObject(jsonData);
        String activityType = JsonValueReader.getString(obj, "activityType");
        activityData.setActivityType(ActivityUtils.parseActivityType(activityType));
        JSONObject ratingsJson = (JSONObject) obj.get("data");
        String activityId = JsonValueReader.getString(ratingsJson, "id");
        String campaignId = JsonValueReader.getString(ratingsJson, "campaignId");
        int allUsers = JsonValueReader.getInt(ratingsJson, "allUsersFlag");
        // As in OpinionPollRequest, id becomes the campaign id and campaignId the activity id, and
        // toJson swaps them back.
        activityData.setCampaignId(activityId);
        activityData.setActivityId(campaignId);
        activityData.setAllUsersFlag(allUsers);
        String activityTag = JsonValueReader.getString(ratingsJson, "messageId");
        activityData.setActivityTag(activityTag);
        String ratingsName = JsonValueReader.getString(ratingsJson, "name");
        String description = JsonValueReader.getString(ratingsJson, "description");
        String feedbackLabel = JsonValueReader.getString(ratingsJson, "feedbackLabel");
        String submitTitle = JsonValueReader.getString(ratingsJson, "submitTitle");
        // Any exception here is logged and abandons the rest of the block. Most setters run last,
        // so a ratingType of "abc" throws at parseInt before any of them, leaving name,
        // description and every flag unset. A failure after the feedbackRate read still keeps max,
        // min, the thank-you message and the feedback rate.
        try {
            int shouldAllowSkip = JsonValueReader.getIntFromString(ratingsJson, "allowSkip");
            boolean fullScreen = JsonValueReader.getBoolean(ratingsJson, "fullscreen");
            boolean floatBtn = JsonValueReader.getBoolean(ratingsJson, "floatButton");
            String type = JsonValueReader.getString(ratingsJson, "ratingType");
            // Empty string fields fall back to defaults: rating type 1, and 0 for app store,
            // minimum app store rate and feedback required.
            int ratingType = TextUtils.isEmpty(type) ? 1 : Integer.parseInt(type);
            String starring = JsonValueReader.getString(ratingsJson, "allowAppStore");
            int showPlaystore = TextUtils.isEmpty(starring) ? 0 : Integer.parseInt(starring);
            String rateValue = JsonValueReader.getString(ratingsJson, "appStoreMinRate");
            int minValue = TextUtils.isEmpty(rateValue) ? 0 : Integer.parseInt(rateValue);
            String comment = JsonValueReader.getString(ratingsJson, "isFeedbackRequired");
            int isComment = TextUtils.isEmpty(comment) ? 0 : Integer.parseInt(comment);
            int maxValue = JsonValueReader.getInt(ratingsJson, "max");
            ratingData.setMaxValue(maxValue);
            int minCount = JsonValueReader.getInt(ratingsJson, "min");
            ratingData.setMinValue(minCount);
            String thankYouMsg = JsonValueReader.getString(ratingsJson, "thankyou_message");
            ratingData.setThankYouMessage(thankYouMsg);
            int commentOptionIndex = JsonValueReader.getInt(ratingsJson, "feedbackRate");
            ratingData.setFeedbackRate(commentOptionIndex);
            ratingData.setName(ratingsName);
            ratingData.setDescription(description);
            // These flags arrive as numbers, and only 1 turns one on.
            ratingData.setAllowSkip(shouldAllowSkip == 1);
            ratingData.setFullScreen(fullScreen);
            ratingData.setFloatButton(floatBtn);
            ratingData.setFeedbackLabel(feedbackLabel);
            ratingData.setRatingType(ratingType);
            ratingData.setAppStoreMinRate(minValue);
            ratingData.setSubmitTitle(submitTitle);
            ratingData.setFeedbackRequired(isComment == 1);
            ratingData.setAllowAppStore(showPlaystore == 1);
        } catch (Exception ex) {
            BKUtilLogger.showErrorLog("bk_test", " Ratings Parse exception=" + ex.getMessage());
        }
        activityData.setRatingsData(ratingData);
        return activityData;

    }


    public JSONObject toJson(ActivityData activityData) {
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject();
            requestObj.put("activityId", activityData.getCampaignId());
            requestObj.put("activityType", BKActivityTypes.ACTIVITY_RATINGS.getValue());
            requestObj.put("campaignId", activityData.getActivityId());
            requestObj.put("allUsersFlag", activityData.getAllUsersFlag());
            JSONObject platform = new JSONObject();
            platform.put("platform", DeviceInfo.PLATFORM);
            platform.put("version", DeviceInfo.getSdkVersion());
            platform.put("deviceName", DeviceInfo.getModel());
            requestObj.put("platform", platform);
            // Unlike the poll request, responses is always sent, carrying whatever rating value,
            // feedback and type the RatingData holds at that moment.
            JSONObject response = new JSONObject();
            response.put("rating_value", activityData.getRatingsData().getRatingValue());
            response.put("rating_feedback", activityData.getRatingsData().getRatingFeedback());
            response.put("rating_type", activityData.getRatingsData().getRatingType());
            requestObj.put("responses", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObj;
    }

}
