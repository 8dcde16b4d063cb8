/*
 * Builds a serializable description of one on-screen tip, such as its colours, opacity, font,
 * alignment, timing, exit mode, text styles and tags, from a JSON object. The constructor copies
 * each JSON value into a field through the setters, one step at a time and in a fixed order. The
 * getters then hand those values to the code that displays the tip. A JSON error partway through
 * stops the copying at that step and is only logged, so the object can end up partly filled.
 */
package com.quadavan.activity.screenTips.pojos;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.utils.BKUtilLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTip implements Serializable {
    private int animation;
    private String tipId;
    /**
     * Stays 0 when tipJson is null or parsing stops before the isTaken step.
     */
    private int taken = 0;
    /**
     * Starts as an empty list so getTags returns a non-null list when the JSON has no tag key,
     * unless setTags is later given null.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    private String name;
    private String backgroundColor;
    private float opacity;
    private int roundedCorner;
    private int changePosition;
    private int modeOfExit;
    private int seconds;
    private String alignment;
    private String description;
    private int fontSize;
    private String textColor;
    /**
     * Has no initializer, so it stays null unless the constructor reaches the textStyle step or
     * setTextStyles is called.
     */
    private ArrayList<String> textStyles;

    public ScreenTip(JSONObject tipJson) {
        // A null tipJson yields an object with every field at its default.
        if (tipJson != null) {
            try {
                setName(JsonValueReader.getString(tipJson, "name"));
                setBackgroundColor(JsonValueReader.getString(tipJson, "bgColor"));
                // The opacity arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch, so
                // it leaves the constructor.
                setOpacity(Float.parseFloat(JsonValueReader.getString(tipJson, "opacity")));
                setRoundedCorner(JsonValueReader.getInt(tipJson, "roundedCorner"));
                setChangePosition(JsonValueReader.getInt(tipJson, "changePosition"));
                setAnimation(JsonValueReader.getInt(tipJson, "animation"));
                setModeOfExit(JsonValueReader.getInt(tipJson, "modeOfExit"));
                setSeconds(JsonValueReader.getInt(tipJson, "seconds"));
                setFontSize(JsonValueReader.getInt(tipJson, "fontSize"));
                setTextColor(JsonValueReader.getString(tipJson, "textColor"));
                setAlignment(JsonValueReader.getString(tipJson, "alignment"));
                setDescription(JsonValueReader.getString(tipJson, "desc"));
                setTipId(JsonValueReader.getString(tipJson, "tipId"));
                setTaken(JsonValueReader.getInt(tipJson, "isTaken"));
                // With org.json, getJSONArray throws JSONException when textStyle is missing or
                // not an array, so this key is required while tag is optional.
                JSONArray stylesArray = tipJson.getJSONArray("textStyle");
                ArrayList<String> styles = new ArrayList<String>();
                for (int i = 0; i < stylesArray.length(); i++) {
                    styles.add(stylesArray.getString(i));
                }
                setTextStyles(styles);
                // The has check makes tag optional: without it, a missing key would throw and the
                // tip would be logged as an error.
                if (tipJson.has("tag")) {
                    JSONArray tagsArray = tipJson.getJSONArray("tag");
                    ArrayList<String> tags = new ArrayList<String>();
                    for (int i = 0; i < tagsArray.length(); i++) {
                        tags.add(tagsArray.getString(i));
                    }
                    setTags(tags);
                }
            } catch (JSONException e) {
                // Only logs; nothing is rethrown, so the caller gets an object whose fields before
                // the failing step are set and whose later fields keep their defaults.
                BKUtilLogger.showErrorLog("bk_test", "error in screenTip data model object");
            }
        }

    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public int getAnimation() {
        return this.animation;
    }

    public void setTipId(String tipId) {
        this.tipId = tipId;
    }

    public String getTipId() {
        return this.tipId;
    }


    public void setTaken(int taken) {
        this.taken = taken;
    }

    public int getTaken() {
        return this.taken;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getTags.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Returns the stored list, not a copy, so callers that change it change this tip's tags.
     */
    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBackgroundColor(String bgColor) {
        this.backgroundColor = bgColor;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public void setRoundedCorner(int roundedCorner) {
        this.roundedCorner = roundedCorner;
    }

    public int getRoundedCorner() {
        return this.roundedCorner;
    }

    public void setChangePosition(int changePosition) {
        this.changePosition = changePosition;
    }

    public int getChangePosition() {
        return this.changePosition;
    }

    public void setModeOfExit(int modeOfExit) {
        this.modeOfExit = modeOfExit;
    }

    public int getModeOfExit() {
        return this.modeOfExit;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return this.seconds;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAlignment() {
        return this.alignment;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColor() {
        return this.textColor;
    }

    /**
     * Keeps the given list reference, as setTags does.
     */
    public void setTextStyles(ArrayList<String> textSytles) {
        this.textStyles = textSytles;
    }

    public ArrayList<String> getTextStyles() {
        return this.textStyles;
    }
}
