/*
 * Parses one tip group from JSON into a name, two selection modes and the list of ScreenTip
 * objects built from "screentips". ScreenTipsView uses tagType 1 to choose tips by screen tag, and
 * otherwise uses tipType 0 for list order and any other value for a random pick. On a
 * JSONException, or a null input, tips stays null, and fields read before the failure keep their
 * values.
 */
package com.quadavan.activity.screenTips.pojos;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.utils.BKUtilLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTipGroup implements Serializable {

    /**
     * 0 means first untaken tip in list order; any other value means a single random pick.
     */
    private int tipType;
    /**
     * 1 routes selection through createTipViewByTag.
     */
    private int tagType;
    private String name;
    private ArrayList<ScreenTip> tips;


    public ScreenTipGroup(JSONObject groupJson) {
        if (groupJson != null) {
            try {
                setName(JsonValueReader.getString(groupJson, "name"));
                setTagType(JsonValueReader.getInt(groupJson, "tag_type"));
                setTipType(JsonValueReader.getInt(groupJson, "tip_type"));
                JSONArray tipsArr = groupJson.getJSONArray("screentips");
                ArrayList<ScreenTip> tips = new ArrayList<ScreenTip>();
                for (int i = 0; i < tipsArr.length(); i++) {
                    // Each element becomes a ScreenTip, which handles its own parse errors, so one
                    // bad tip does not stop the loop.
                    tips.add(new ScreenTip(tipsArr.getJSONObject(i)));
                }
                setTips(tips);
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "ScreenTip model data error");
            }
        }
    }

    public void setTips(ArrayList<ScreenTip> tips) {
        this.tips = tips;
    }

    public ArrayList<ScreenTip> getTips() {
        return this.tips;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getTagType() {
        return this.tagType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public int getTipType() {
        return this.tipType;
    }

}
