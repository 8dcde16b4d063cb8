/*
 * Acts on a tap on an ad as soon as it is built: the constructor copies ids from the ad and its
 * activity data into fields, then dispatches on the ad's action type. Web and store actions start
 * BKAdsWebActivity with those ids in a bundle, a phone action starts a call and then records a
 * click event, and unknown or empty actions only record the click. The same fields feed both the
 * web bundle and the click event, so both carry the same ids.
 */
package com.quadavan.activity.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavan.BKProperties;
import com.quadavan.activity.ActivityUtils;
import com.quadavan.activity.ads.pojos.AdInfo;
import com.quadavan.activitymanager.ActivityData;

import java.util.HashMap;

class AdClickHandler {

    private Context context = null;
    private AdEventTracker eventTracker;
    private AdInfo adInfo;
    private String impressionId = "", adUnitId = "";
    private String activityId = "", campaignId = "";
    private int activityType = 0;
    private int allUsers = 0;

    public AdClickHandler(Context context, AdInfo adInfo, ActivityData activityData, String adUnitId, String impressionId) {
        this.context = context;
        eventTracker = new AdEventTracker();
        this.adInfo = adInfo;
        this.impressionId = impressionId;
        this.adUnitId = adUnitId;
        activityId = activityData.getCampaignId();
        campaignId = activityData.getActivityId();
        activityType = activityData.getActivityType().getValue();
        allUsers = activityData.getAllUsersFlag();
        // Runs last so every field the handlers read is already set; creating the object is what
        // performs the action.
        handleAction(adInfo.getAction());
    }

    /**
     * Switching on a null action throws NullPointerException, so the ad must carry an action type.
     */
    private void handleAction(AdConstants.AdActionType action) {
        switch (action) {
            case AD_ACTION_UNKNOWN:
                trackAdClick();
                break;
            case AD_ACTION_NONE:
                trackAdClick();
                break;
            case AD_ACTION_WEB:
                openWebActivity();
                break;
            case AD_ACTION_TEL:
                // Here the action value is the phone number; the click is recorded only after the
                // call is requested.
                String phoneNumber = adInfo.getActionValue();
                ActivityUtils.redirectToCall(phoneNumber, context);
                trackAdClick();
                break;
            case AD_ACTION_EMAIL:
                AdConstants.AdActionType.AD_ACTION_EMAIL.getValue();
                break;
            case AD_ACTION_PLAY_STORE_URL:
                openWebActivity();
                break;
            default:
                break;
        }
    }

    private void openWebActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "redirections");
        bundle.putString("impressionId", impressionId);
        bundle.putString("adUnitId", adUnitId);
        bundle.putString("activityId", activityId);
        bundle.putString("campaignId", campaignId);
        bundle.putInt("activityType", activityType);
        bundle.putInt("allUsers", allUsers);
        // Works because AdInfo implements Serializable.
        bundle.putSerializable("adInfo", adInfo);
        Intent intentWeb = new Intent(context, BKAdsWebActivity.class).putExtras(bundle);
        // Needed when the context is not an Activity, since starting an activity from such a
        // context without a new task throws.
        intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentWeb);
    }

    private void trackAdClick() {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("campaignId", campaignId);
        attributes.put("activityId", activityId);
        attributes.put("activityType", activityType);
        attributes.put("adUnitId", adUnitId);
        attributes.put("adId", adInfo.getAdId());
        attributes.put("adType", adInfo.getAdType());
        // reT holds the action type's numeric value and reAc its raw action value, such as the
        // phone number for a call.
        attributes.put("reT", adInfo.getAction().getValue());
        attributes.put("reAc", adInfo.getActionValue());
        attributes.put("impressionId", impressionId);
        attributes.put("mediaType", adInfo.getMediaType().getValue());
        attributes.put("allUsers", allUsers);
        eventTracker.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_AD_CLICKED.getValue(), attributes, false);
    }

}
