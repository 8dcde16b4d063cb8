/*
 * Shared base of the request builders. Subclasses call apiUrl or eventsUrl to form an endpoint
 * URL, then createRequest to get a NetworkRequest carrying identifying headers read from
 * AppPreferences and the core singleton. The ApiEndpoints fields are read on every call, so
 * changing them affects only requests built afterwards.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.QuadaVanCore;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.utils.AppPreferences;

/**
 * Base of the request builders: endpoint URLs, the headers naming app, device, user and session.
 */
public class BaseRequestBuilder {

    protected Context context;

    public BaseRequestBuilder(Context context) {
        this.context = context;
    }

    protected String getCurrentSessionId() {
        // An empty string, not null, when no session id has been stored.
        return AppPreferences.getInstance(context).getString("Session_Event_ID", "");
    }

    protected static String apiUrl(String path) {
        // withSlash lets an endpoint be set with or without a trailing slash: both "base" and
        // "base/" give "base/v1/path".
        return withSlash(ApiEndpoints.apiEndpoint) + "v1/" + path;
    }

    protected static String eventsUrl(String path) {
        return withSlash(ApiEndpoints.eventsEndpoint) + "v1/" + path;
    }

    private static String withSlash(String endpoint) {
        return endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }

    protected NetworkRequest createRequest(int requestId, String method, String url) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        NetworkRequest request = new NetworkRequest(requestId, method, url);
        request.addHeader("X-App-Id", preferences.getString("bkApplicationID", ""));
        request.addHeader("X-Owner-Id", preferences.getString("bkApplicationOwnerID", ""));
        request.addHeader("X-Device-Id", preferences.getString("User_Id", ""));
        request.addHeader("X-App-Uid", QuadaVanCore.getInstance().userId);
        request.addHeader("X-Session-Id", getCurrentSessionId());
        return request;
    }
}
