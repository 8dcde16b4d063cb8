/*
 * Recursively converts org.json values into plain Java collections: objects become HashMaps,
 * arrays become ArrayLists, and JSON null becomes Java null. Other values pass through unchanged.
 */
package com.quadavan.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts a JSON object into a map (nested objects into maps, arrays into lists).
 */
public class JsonMapUtils {

    /**
     * A null object gives an empty map. Every call returns a new mutable map.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(object.opt(key)));
            }
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                // Array elements are converted with the same rules, so nested arrays and objects
                // become nested lists and maps.
                list.add(toValue(array.opt(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans are returned as stored.
        return value;
    }
}
