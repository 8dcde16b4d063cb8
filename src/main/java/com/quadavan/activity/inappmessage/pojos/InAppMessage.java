/*
 * Builds an in-app message model from a JSON object: display settings, a list of SectionInfo
 * objects (each parsing its own SectionElement list), optional tags and two variable maps. The
 * constructor does all parsing in one pass and throws JSONException when a required key such as
 * sectionInfo, inboxVariables or localizedVariables is absent. After construction,
 * replaceVariables puts the inbox variables into text the caller supplies.
 */
package com.quadavan.activity.inappmessage.pojos;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.core.util.JsonParser;
import com.quadavan.utils.JsonMapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage implements Serializable {

    private int roundedCorners;
    private String backgroundColor;
    private String backgroundImage;
    private ArrayList<SectionInfo> sections;
    private ArrayList<String> tags;
    private int layoutType;
    private int allowInbox;
    private int allowSkip;
    /**
     * Starts as an empty string, then the constructor overwrites it with whatever JsonValueReader
     * returns for actDirPath.
     */
    private String actDirPath = "";
    private int fullScreen;
    private String campaignId;
    private String id;
    private String messageId;
    private int allUsersFlag;
    /**
     * Filled from the JSON under inboxVariables. replaceVariables uses only the keys that begin
     * with @.
     */
    private Map<String, Object> inboxVariables;
    private Map<String, Object> localizedVariables;

    public InAppMessage(JSONObject inAppMessage) throws JSONException {
        if (inAppMessage != null) {
            // roundedCorners may arrive as a number or a string, because optString turns either
            // into text before parsing. So 8 and "8" both give 8, while a value such as 2.5 makes
            // parseInt throw NumberFormatException. Without the key the field stays 0.
            if (inAppMessage.has("roundedCorners")) setRoundedCorners(Integer.parseInt(optString(inAppMessage, "roundedCorners")));
            setBackgroundColor(JsonValueReader.getString(inAppMessage, "backgroundColor"));
            setBackgroundImage(JsonValueReader.getString(inAppMessage, "backgroundImage"));
            setLayoutType(JsonValueReader.getInt(inAppMessage, "layoutType"));
            setAllowSkip(JsonValueReader.getInt(inAppMessage, "allowSkip"));
            setAllowInbox(JsonValueReader.getInt(inAppMessage, "allowInbox"));
            setActDirPath(JsonValueReader.getString(inAppMessage, "actDirPath"));
            setFullScreen(JsonValueReader.getInt(inAppMessage, "fullScreen"));
            setCampaignId(JsonValueReader.getString(inAppMessage, "campaignId"));
            setId(JsonValueReader.getString(inAppMessage, "id"));
            setMessageId(JsonValueReader.getString(inAppMessage, "messageId"));
            allUsersFlag = JsonValueReader.getInt(inAppMessage, "allUsersFlag");
            // getJSONArray throws JSONException when sectionInfo is missing, so every message must
            // carry that array. An empty array gives an empty sections list.
            JSONArray sectionsData = inAppMessage.getJSONArray("sectionInfo");
            ArrayList<SectionInfo> sectionsList = new ArrayList<>();
            for (int j = 0; j < sectionsData.length(); j++) {
                sectionsList.add(new SectionInfo(sectionsData.getJSONObject(j)));
            }
            setSections(sectionsList);
            // tags is optional. Without it the tags field stays null rather than becoming an empty
            // list.
            if (inAppMessage.has("tags")) {
                JSONArray array = inAppMessage.getJSONArray("tags");
                ArrayList<String> tagList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    tagList.add(array.getString(i));
                }
                setTags(tagList);
            }
        }
        // Each variable map is fetched with getString and passed through JsonParser.parse before
        // JsonMapUtils.toMap turns it into a map. A missing key throws JSONException.
        inboxVariables = JsonMapUtils.toMap(JsonParser.parse(inAppMessage.getString("inboxVariables")));
        localizedVariables = JsonMapUtils.toMap(JsonParser.parse(inAppMessage.getString("localizedVariables")));
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getRoundedCorners() {
        return roundedCorners;
    }

    public void setRoundedCorners(int roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public ArrayList<SectionInfo> getSections() {
        return sections;
    }

    public void setSections(ArrayList<SectionInfo> sections) {
        this.sections = sections;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setAllowInbox(int allowInbox) {
        this.allowInbox = allowInbox;
    }

    public int getAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    public String getActDirPath() {
        return actDirPath;
    }

    public void setActDirPath(String actDirPath) {
        this.actDirPath = actDirPath;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Object> getLocalizedVariables() {
        return localizedVariables;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns the value's text form, or an empty string when the key is absent. The constructor
     * calls it only after has() succeeds.
     */
    private String optString(JSONObject object, String key) throws JSONException {
        return object.has(key) ? object.get(key).toString() : "";
    }

    public String replaceVariables(String contentString) {
        if (null == contentString || contentString.length() == 0) contentString = "";
        else {
            if (inboxVariables != null) {
                for (String key : inboxVariables.keySet()) {
                    if (key.startsWith("@") && contentString.contains(key)) {
                        contentString = contentString.replace(key, inboxVariables.get(key).toString());
                    }
                }
            }
        }
        return contentString;
    }

}
