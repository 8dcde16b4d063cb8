// Stand-in for com.facebook.GraphRequest (Facebook Android SDK). It never reaches a network: it answers the
// Graph objects a test has given with setGraphObject, and only to a request made with an access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A Graph API request, answered on the main thread. */
public class GraphRequest {

    private static final Map<String, JSONObject> graphObjects = new HashMap<String, JSONObject>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** Sets what the Graph API answers at graphPath (e.g. "me", "me/friends") to a signed-in user. */
    public static synchronized void setGraphObject(String graphPath, JSONObject object) {
        graphObjects.put(normalize(graphPath), object);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's GraphRequestAsyncTask, and the parameters and HTTP method
     * never change the answer.
     */
    public void executeAsync() {
        final GraphResponse response;
        synchronized (GraphRequest.class) {
            JSONObject object = accessToken != null ? graphObjects.get(normalize(graphPath)) : null;
            response = new GraphResponse(object, object != null ? null
                    : (accessToken == null ? "not signed in" : "no object at " + graphPath));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private static String normalize(String graphPath) {
        return graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
    }
}
