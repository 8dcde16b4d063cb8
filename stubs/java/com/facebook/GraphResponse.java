// Stand-in for com.facebook.GraphResponse (Facebook Android SDK).
package com.facebook;

import org.json.JSONObject;

/** Answer to a Graph request: the object, or null on error. */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
