/*
 * JSON helpers that return values instead of throwing. parse, parseObject and toJsonObject all
 * give the same result, which is null for a null or malformed string. getString gives an empty
 * string for a missing key.
 */
package com.quadavan.core.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that return null instead of throwing on bad input.
 */
public class JsonParser {

    public static String getString(JSONObject object, String key) {
        return object.optString(key, "");
    }

    public static JSONObject parse(String json) {
        // A null string returns null before the JSONObject constructor is reached.
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseObject(String json) {
        return parse(json);
    }

    public static JSONObject toJsonObject(String json) {
        return parse(json);
    }
}
