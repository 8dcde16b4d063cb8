/*
 * Holds one activity's identifiers, type, content, config JSON, display order and extra info with
 * plain getters and setters, plus a static helper that pulls the locale code out of the config
 * JSON.
 */
package com.quadavan.activitymanager.pojo;

import com.quadavan.activitymanager.BKActivityTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class ActivityDetails is a POJO for holding the activity related data.
 */
public class ActivityDetails {

	private String activityId;
	private String campaignId;
	/**
	 * Holds the enum constant itself, not the numeric code carried in activity JSON.
	 */
	private BKActivityTypes activityType;
	private String content;
	private String configJson;
	private int order;
	private String extraInfo;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public BKActivityTypes getActivityType() {
		return activityType;
	}

	public void setActivityType(BKActivityTypes activityType) {
		this.activityType = activityType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConfigJson() {
		return configJson;
	}

	public void setConfigJson(String configJson) {
		this.configJson = configJson;
	}

	public void setOrder(int activityOrder) {
		this.order = activityOrder;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Reads the "localeCode" entry from the activity's config JSON.
	 */
	public static String getLocaleCode(ActivityDetails details) {
		// Returns null when the config is not valid JSON, because the exception is only printed.
		// Returns an empty string when the key is missing, because optString falls back to that.
		String localeCode = null;
		String activityConfig = details.getConfigJson();
		try {
			JSONObject jsonObject = new JSONObject(activityConfig);
			localeCode = jsonObject.optString("localeCode");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return localeCode;
	}
	/**
	 * @return the extraInfo
	 */
	public String getExtraInfo() {
		return this.extraInfo;
	}
	/**
	 * @param extraInfo the extraInfo to set
	 */
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

}
