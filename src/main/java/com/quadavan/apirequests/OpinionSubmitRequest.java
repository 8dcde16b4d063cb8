/*
 * Delivers activity response JSON to the server with a store-and-retry scheme. send posts the JSON
 * at once when NetworkUtils2 allows network use, and otherwise inserts it into the
 * ActivityResponses table. sendPendingResponses later reposts each stored row along with its
 * rowid. The listener in post deletes a stored row only after a zero status, and stores a response
 * only when a first attempt fails, so a failed retry stays in the table for the next pass without
 * being duplicated. Activity events go to ActivityEvents separately, after some keys are renamed
 * or dropped.
 */
package com.quadavan.apirequests;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.BKProperties;
import com.quadavan.activitymanager.ActivityEvents;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.operations.ActivityResponseDbOperations;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends activity responses (POST v1/activity/response), keeping them in the ActivityResponses
 * table until the server accepted them, and records the button events of in-app messages.
 */
public class OpinionSubmitRequest extends BaseRequestBuilder {

    public static final int REQUEST_ACTIVITY_RESPONSE = 9009;

    private ActivityResponseDbOperations dbOperations;

    public OpinionSubmitRequest(Context context) {
        super(context);
        dbOperations = new ActivityResponseDbOperations(context);
    }

    /**
     * submit behaves exactly like send(JSONObject).
     */
    public void submit(JSONObject response) {
        send(response);
    }

    public void send(JSONObject response) {
        String json = response.toString();
        if (NetworkUtils2.isNetworkAllowed(context)) {
            post(json, null);
        } else {
            store(json);
        }
    }

    /**
     * Sends the responses stored while they could not be sent.
     */
    public void send() {
        sendPendingResponses();
    }

    public void sendPendingResponses() {
        dbOperations.selectAllActivityResponses(-1, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                // A null row list sends nothing.
                if (rows != null) {
                    for (ContentValues row : rows) {
                        // Passing the rowid marks this post as a retry, so it deletes the row on
                        // success and leaves it in place on failure.
                        post(row.getAsString("ActivityResponse"), row.getAsInteger("rowid"));
                    }
                }
            }
        });
    }

    public void sendEvent(JSONObject eventJson) {
        sendEventWithSubType(eventJson, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED);
    }

    /**
     * Copies every key of eventJson into params except platform, which is dropped, and
     * allUsersFlag, which is renamed allUsers; for example {allUsersFlag:1, platform:"x", id:5}
     * gives {allUsers:1, id:5}.
     */
    public void sendEventWithSubType(JSONObject eventJson, BKProperties.BKEventSubType subType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        Iterator<String> keys = eventJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("allUsersFlag")) {
                params.put("allUsers", eventJson.opt(key));
            } else if (!key.equals("platform")) {
                params.put(key, eventJson.opt(key));
            }
        }
        ActivityEvents.createActivityEvent(subType.getValue(), params, false);
    }

    private void post(final String json, final Integer storedRowId) {
        NetworkRequest request = createRequest(REQUEST_ACTIVITY_RESPONSE, "POST", apiUrl("activity/response"));
        request.setBody(json);
        NetworkClient.execute(request, new NetworkResponseListener() {
            @Override
            public void onResponse(int requestId, String url, int status, Object response, String error) {
                // A status of 0 counts as success; any other status is a failure and is logged
                // with its error text.
                if (status == 0) {
                    if (storedRowId != null) {
                        dbOperations.deleteActivityResponseById(storedRowId, -1, null);
                    }
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "activity response not sent: " + error);
                    // Only a first attempt is stored, because a failed retry of a stored row still
                    // has its row in the table.
                    if (storedRowId == null) {
                        store(json);
                    }
                }
            }
        });
    }

    private void store(String json) {
        // The response is stored together with the current session id.
        dbOperations.insertActivityResponse(json, getCurrentSessionId(), -1, null);
    }
}
