// Stand-in for com.grab.Grab.Grab (Grab analytics SDK, not on Maven Central): keeps what it is told in memory.
package com.grab.Grab;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Tracks the app's session state and custom events. */
public class Grab {

    private static String apiKey;
    private static boolean started;
    private static boolean resumed;
    private static final List<JSONObject> events = new ArrayList<JSONObject>();

    public static synchronized void init(Context context, String key, boolean debug) {
        apiKey = key;
    }

    public static synchronized void handleStart() {
        started = true;
    }

    public static synchronized void handleStop() {
        started = false;
    }

    public static synchronized void handleResume() {
        resumed = true;
    }

    public static synchronized void handlePause() {
        resumed = false;
    }

    /** Keeps {"name": name, "data": data}. */
    public static synchronized void customEvent(String name, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.add(event);
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static synchronized List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }
}
