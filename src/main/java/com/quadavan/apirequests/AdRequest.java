/*
 * Turns one ad activity JSON string into an ActivityData. buildActivity reads the top-level
 * activityType and the data object, and copies the ids and the all-users flag onto the
 * ActivityData. It then builds an AdCampaign from the data's campaign fields, keywords and ads
 * array, and wraps it with the adUnitId token. Each entry of ads goes through parseAd, which maps
 * the numeric mediaType and action codes onto the AdConstants enums. The string is parsed only
 * when buildActivity is called, so malformed JSON surfaces there as a JSONException.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activity.ads.AdConstants;
import com.quadavan.activity.ads.pojos.AdCampaign;
import com.quadavan.activity.ads.pojos.AdCampaignWrapper;
import com.quadavan.activity.ads.pojos.AdInfo;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.utils.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an ad activity (the bundle's ads.txt plus the ids the SDK adds) into ActivityData.
 */
public class AdRequest {

    private String jsonData;

    public AdRequest(String jsonString) {
        jsonData = jsonString;
    }

    /**
     * Throws JSONException when the string is not a JSON object or has no object under data; a
     * missing keywords or ads array only leaves an empty list.
     */
    public ActivityData buildActivity() throws JSONException {
        JSONObject obj = new JSONObject(jsonData);
        ActivityData activityData = new ActivityData();
        activityData.setActivityType(ActivityUtils.parseActivityType(JsonValueReader.getString(obj, "activityType")));
        JSONObject data = obj.getJSONObject("data");
        String activityId = JsonValueReader.getString(data, "activityId");
        String campaignId = JsonValueReader.getString(data, "campaignId");
        // stored swapped, as the survey, rating and poll parsers do; the ad views swap back
        activityData.setCampaignId(activityId);
        activityData.setActivityId(campaignId);
        activityData.setAllUsersFlag(JsonValueReader.getInt(data, "allUsersFlag"));

        AdCampaign campaign = new AdCampaign();
        // The campaign itself keeps the ids unswapped: activityId becomes its name and campaignId
        // its id.
        campaign.setName(activityId);
        campaign.setCampaignId(campaignId);
        campaign.setPlacement(JsonValueReader.getString(data, "actDirPath"));
        campaign.setActive(data.optBoolean("active"));
        ArrayList<String> keywords = new ArrayList<>();
        JSONArray keywordsJson = data.optJSONArray("keywords");
        if (keywordsJson != null) {
            for (int i = 0; i < keywordsJson.length(); i++) {
                keywords.add(keywordsJson.getString(i));
            }
        }
        campaign.setKeywords(keywords);
        ArrayList<AdInfo> ads = new ArrayList<>();
        JSONArray adsJson = data.optJSONArray("ads");
        if (adsJson != null) {
            for (int i = 0; i < adsJson.length(); i++) {
                ads.add(parseAd(adsJson.getJSONObject(i)));
            }
        }
        campaign.setAds(ads);
        // adCount always equals the number of parsed ads, which is 0 when the ads array is absent.
        campaign.setAdCount(ads.size());

        AdCampaignWrapper wrapper = new AdCampaignWrapper();
        wrapper.setToken(JsonValueReader.getString(data, "adUnitId"));
        wrapper.setCampaign(campaign);
        activityData.setAdsData(wrapper);
        return activityData;
    }

    private static AdInfo parseAd(JSONObject ad) throws JSONException {
        AdInfo adInfo = new AdInfo();
        adInfo.setAdId(ad.optString("id"));
        int mediaType = JsonValueReader.getIntFromString(ad, "mediaType");
        // No default is set here, so a mediaType code that matches no MediaType leaves the field
        // as AdInfo itself initialises it.
        for (AdConstants.MediaType type : AdConstants.MediaType.values()) {
            if (type.getValue() == mediaType) {
                adInfo.setMediaType(type);
            }
        }
        int action = JsonValueReader.getIntFromString(ad, "action");
        // Set before the loop so that an action code matching no AdActionType value ends as
        // AD_ACTION_UNKNOWN.
        adInfo.setAction(AdConstants.AdActionType.AD_ACTION_UNKNOWN);
        for (AdConstants.AdActionType type : AdConstants.AdActionType.values()) {
            if (type.getValue() == action) {
                adInfo.setAction(type);
            }
        }
        adInfo.setAdType(JsonValueReader.getIntFromString(ad, "adType"));
        // the full-screen ad screen keeps its ads' isTaken flags as their priority (0 not yet shown, 1 taken)
        adInfo.setPriority(JsonValueReader.getIntFromString(ad, "isTaken"));
        // duration is set only when the key is present, so an absent key keeps AdInfo's own
        // default instead of whatever getIntFromString yields for a missing key.
        if (ad.has("duration")) {
            adInfo.setDuration(JsonValueReader.getIntFromString(ad, "duration"));
        }
        // optString gives an empty string, not null, for each of these keys when it is absent.
        adInfo.setImageName(ad.optString("imageName"));
        adInfo.setActionValue(ad.optString("actionValue"));
        adInfo.setLandingUrl(ad.optString("landingUrl"));
        adInfo.setTitle(ad.optString("title"));
        return adInfo;
    }
}
