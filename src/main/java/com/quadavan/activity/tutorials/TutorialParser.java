/*
 * Turns a tutorial activity's JSON text into an ActivityData that carries a TutorialConfig.
 * parseTutorial reads the top-level activity type and the data object's ids, flags and directory
 * path. It then passes that data object to parseTutorialConfig, which walks the tutorials array
 * and fills the config's settings, sections and units through the smaller parse methods. A missing
 * required object or array raises JSONException to the caller, while a failure inside a single
 * section is caught and logged.
 */
package com.quadavan.activity.tutorials;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialParser {
	private String json;

	public TutorialParser(String result) {
		this.json = result;
	}

	/**
	 * Throws JSONException when the text is not a JSON object or has no data key; a data value
	 * that is not an object fails the cast with ClassCastException.
	 */
	public ActivityData parseTutorial() throws JSONException {
		ActivityData activityData = new ActivityData();
		JSONObject mainObject = new JSONObject(json);
		BKUtilLogger.showDebugLog("bk_test", " tutorailParse::mainObject == " + mainObject);
		TutorialConfig tutorialConfig = new TutorialConfig();
		// This placeholder config is replaced by the parsed one at the end.
		activityData.setTutorialData(tutorialConfig);
		activityData.setActivityType(ActivityUtils.parseActivityType(JsonValueReader.getString(mainObject, "activityType")));
		JSONObject tutorials = (JSONObject) mainObject.get("data");
		BKUtilLogger.showDebugLog("bk_test", "tutorials object---------" + tutorials);
		String id = JsonValueReader.getString(tutorials, "id");
		String cId = JsonValueReader.getString(tutorials, "campaignId");
		String actDirPath = JsonValueReader.getString(tutorials, "actDirPath");
		int allUsersFlag = JsonValueReader.getInt(tutorials, "allUsersFlag");
		activityData.setActivityId(id);
		activityData.setCampaignId(cId);
		activityData.setAllUsersFlag(allUsersFlag);
		activityData.setActivityTag(JsonValueReader.getString(tutorials,"messageId"));
		tutorialConfig = parseTutorialConfig(tutorials);
		// actDirPath comes from the data object and is applied after parsing, so the returned
		// config carries it as its base URL.
		tutorialConfig.setBaseUrl(actDirPath);
		activityData.setTutorialData(tutorialConfig);
		return activityData;
	}

	private TutorialConfig parseTutorialConfig(JSONObject jsonObject) throws JSONException {
		JSONArray tutorialArray = jsonObject.getJSONArray("tutorials");
		int tutorialsLen = tutorialArray.length();
		TutorialConfig tutorialConfig = new TutorialConfig();
		tutorialConfig.setCampaignId(JsonValueReader.getString(jsonObject, "campaignId"));
		tutorialConfig.setId(JsonValueReader.getString(jsonObject, "id"));
		tutorialConfig.setAllUsersFlag(JsonValueReader.getInt(jsonObject, "allUsersFlag"));
		// Every entry writes into the same config and replaces its section and unit lists, so with
		// two or more tutorials only the last one's values remain. An empty array sets only id,
		// campaignId and allUsersFlag and leaves both lists null.
		for (int i = 0; i < tutorialsLen; i++) {
			JSONObject tutorialsObj = tutorialArray.getJSONObject(i);
			tutorialConfig.setExitMode(JsonValueReader.getInt(tutorialsObj, "exitMode"));
			tutorialConfig.setExitTime(JsonValueReader.getInt(tutorialsObj, "exitTime"));
			tutorialConfig.setAllowSkipPosition(JsonValueReader.getInt(tutorialsObj, "allowSkipPosition"));
			// Only the value 1 counts as true; any other number, including 0, gives false.
			tutorialConfig.setRoundedCorners(JsonValueReader.getInt(tutorialsObj, "roundedCorners") == 1);
			tutorialConfig.setType(JsonValueReader.getInt(tutorialsObj, "tutorialType"));
			tutorialConfig.setNumberOfButtons(JsonValueReader.getInt(tutorialsObj, "NumberOfButtons"));
			tutorialConfig.setPopOver(JsonValueReader.getInt(tutorialsObj, "popOver") == 1);
			// getJSONArray throws if either key is missing, which stops the whole parse.
			parseSections(tutorialsObj.getJSONArray("section"), tutorialConfig);
			parseTutorialUnits(tutorialsObj.getJSONArray("tutorialUnits"), tutorialConfig);
		}
		return tutorialConfig;
	}

	private void parseTutorialUnits(JSONArray tutorialUnitsArray, TutorialConfig tutorialConfig) throws JSONException {
		int len = tutorialUnitsArray.length();
		List<TutorialUnit> units = new ArrayList<>();
		// Units keep array order; their index field is read but not used to sort them.
		for (int i = 0; i < len; i++) {
			JSONObject unitJsonObj = tutorialUnitsArray.getJSONObject(i);
			TutorialUnit unit = new TutorialUnit();
			parseTutorialUnit(unitJsonObj, unit);
			units.add(unit);
		}
		tutorialConfig.setTutorialUnits(units);
	}

	private void parseTutorialUnit(JSONObject jsonObject, TutorialUnit unit) throws JSONException {
		unit.setIndex(JsonValueReader.getInt(jsonObject, "index"));
		unit.setUnitId(JsonValueReader.getString(jsonObject, "unitID"));
		unit.setType(JsonValueReader.getInt(jsonObject, "type"));
		unit.setImageName(JsonValueReader.getString(jsonObject, "imageName"));
		unit.setVideoUrl(JsonValueReader.getString(jsonObject, "videoUrl"));
	}

	private void parseSections(JSONArray sectionArray, TutorialConfig tutorialConfig) throws JSONException {
		List<TutorialSection> sections = new ArrayList<>();
		int secLen = sectionArray.length();
		for (int i = 0; i < secLen; i++) {
			JSONObject secObject = sectionArray.getJSONObject(i);
			TutorialSection section = new TutorialSection();
			parseSection(secObject, section);
			sections.add(section);
		}
		tutorialConfig.setSections(sections);
	}

	private void parseSection(JSONObject sectionObject, TutorialSection section) {
		BKUtilLogger.showDebugLog("bk_test", "section object---------" + sectionObject);
		// Fields are read in order, so if one read throws, the fields after it keep their defaults
		// and parseSections still adds the partly filled section.
		try {
			section.setPosition(JsonValueReader.getInt(sectionObject, "position"));
			// Key names differ from setter names here: elementId fills the iOS URL, and further
			// down roundedCorners fills the section type.
			section.setIosUrl(JsonValueReader.getString(sectionObject, "elementId"));
			section.setLinkType(JsonValueReader.getString(sectionObject, "link-type"));
			section.setFontColor(JsonValueReader.getString(sectionObject, "fontColor"));
			section.setBold(JsonValueReader.getInt(sectionObject, "bold"));
			section.setTitle(JsonValueReader.getString(sectionObject, "title"));
			section.setAndroidUrl(JsonValueReader.getString(sectionObject, "android-url"));
			section.setUnderline(JsonValueReader.getInt(sectionObject, "underline"));
			section.setItalic(JsonValueReader.getInt(sectionObject, "italic"));
			section.setBackgroundColor(JsonValueReader.getString(sectionObject, "backgroundColor"));
			section.setSectionType(JsonValueReader.getInt(sectionObject, "roundedCorners"));
			section.setFontSize(JsonValueReader.getInt(sectionObject, "fontSize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
