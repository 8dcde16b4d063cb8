/*
 * Checks event names and event data maps, and turns data values into JSON. buildPayloadArray is
 * strict and throws BkException on the first bad entry. putValidatedEntries logs and skips bad
 * entries instead. Both use isValidValue and toJsonValue, so accepted types and null handling
 * match.
 */
package com.quadavan.utils;

import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.BkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Validates event names and event data, and turns the data into the stored event params.
 */
public class EventPayloadUtils {

    /**
     * Returns the params of an event: param1 holds the event data as a JSON object.
     */
    public static Object[] buildPayloadArray(HashMap<String, Object> data, BKProperties.BKEventType eventType) throws BkException {
        // Null data gives a one-element array holding an empty JSON object.
        JSONObject payload = new JSONObject();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // An empty key or an unsupported value type, such as a Date, rejects the whole
                // payload.
                if (TextUtils.isEmpty(entry.getKey()) || !isValidValue(entry.getValue())) {
                    throw new BkException("Invalid event data for key: " + entry.getKey());
                }
                try {
                    // put throws JSONException for non-finite numbers such as NaN, and that is
                    // reported with the same message.
                    payload.put(entry.getKey(), toJsonValue(entry.getValue()));
                } catch (JSONException e) {
                    throw new BkException("Invalid event data for key: " + entry.getKey());
                }
            }
        }
        return new Object[]{payload};
    }

    public static boolean isValidEventName(String eventName) {
        // Whitespace-only names are rejected as well as null and empty ones.
        if (eventName == null || eventName.trim().isEmpty()) {
            BKUtilLogger.showErrorLog("bk", "Event name cannot be empty");
            return false;
        }
        return true;
    }

    /**
     * Copies the entries with a valid key and value into the JSON object, skipping the others.
     */
    public static void putValidatedEntries(HashMap<String, Object> data, JSONObject target) throws JSONException {
        // A JSONException from put propagates, and entries copied before it stay in target.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && isValidValue(entry.getValue())) {
                target.put(entry.getKey(), toJsonValue(entry.getValue()));
            } else {
                BKUtilLogger.showErrorLog("bk", "Invalid value skipped for key: " + entry.getKey());
            }
        }
    }

    /**
     * null and JSONObject.NULL are accepted and stored as JSON null. Maps and collections are
     * accepted and converted recursively by JSONObject.wrap.
     */
    private static boolean isValidValue(Object value) {
        return value == null || value == JSONObject.NULL || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray || value instanceof Map
                || value instanceof Collection;
    }

    private static Object toJsonValue(Object value) {
        // null is mapped to JSONObject.NULL explicitly, because JSONObject.put with a null value
        // removes the key instead of storing it.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
