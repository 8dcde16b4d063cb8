/*
 * Builds a badge message from JSON, adding to the parent's parsed fields a locale code read from
 * an optional "data" object.
 */
package com.quadavan.activity.badges;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;

public class BadgeInfo extends InAppMessageResponse implements Serializable {

    private String localeCode;

    public BadgeInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (jsonObject.has("data")) {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            // Throws JSONException if "data" lacks "localeCode"; with no "data" the locale code
            // stays null.
            localeCode = dataObj.getString("localeCode");
        }
    }

    public String getLocaleCode() {
        return localeCode;
    }
}
