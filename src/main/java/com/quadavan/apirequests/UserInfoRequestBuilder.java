/*
 * Builds one NetworkRequest per server call, each tagged with its own REQUEST_ id and each made
 * through createRequest so it carries the shared identity headers. These methods only build
 * requests; none of them executes one. Values placed into query strings or paths go through
 * Uri.encode, and optional tags are set only when non-empty.
 */
package com.quadavan.apirequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavan.QuadaVanCore;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.DeviceInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests of the SDK's server protocol (auth, events, user info, inbox, results,
 * crash upload, images).
 */
public class UserInfoRequestBuilder extends BaseRequestBuilder {

    /**
     * The ids run from 9001 to 9011 with 9009 left out; 9009 is OpinionSubmitRequest's
     * REQUEST_ACTIVITY_RESPONSE, so each request id shown here stays distinct.
     */
    public static final int REQUEST_AUTH = 9001;
    public static final int REQUEST_EVENTS = 9002;
    public static final int REQUEST_USER_INFO = 9003;
    public static final int REQUEST_USER_FIELDS = 9004;
    public static final int REQUEST_INBOX = 9005;
    public static final int REQUEST_PUSH_MESSAGE = 9006;
    public static final int REQUEST_INBOX_READ = 9007;
    public static final int REQUEST_RESULTS = 9008;
    public static final int REQUEST_CRASH = 9010;
    public static final int REQUEST_IMAGE = 9011;

    public UserInfoRequestBuilder(Context context) {
        super(context);
    }

    /**
     * Authentication of the app and this device: POST v1/auth.
     */
    public NetworkRequest build() throws JSONException {
        // The body repeats the identity values that createRequest also sends as headers (app,
        // owner, device, app user, session) and adds the SDK version and device details.
        AppPreferences preferences = AppPreferences.getInstance(context);
        JSONObject body = new JSONObject();
        body.put("appId", preferences.getString("bkApplicationID", ""));
        body.put("ownerId", preferences.getString("bkApplicationOwnerID", ""));
        body.put("deviceId", preferences.getString("User_Id", ""));
        body.put("appuid", QuadaVanCore.getInstance().userId);
        body.put("sessionId", getCurrentSessionId());
        body.put("sdkVersion", ApiConstants.SDK_VERSION);
        body.put("platform", DeviceInfo.platform);
        body.put("version", DeviceInfo.getSdkVersion());
        body.put("model", DeviceInfo.getModel());
        NetworkRequest request = createRequest(REQUEST_AUTH, "POST", apiUrl("auth"));
        request.setBody(body.toString());
        return request;
    }

    public NetworkRequest buildUserInfoRequest(String userInfoJson, String appUid) {
        // appUid is encoded, so a value such as "a b@c" becomes "a%20b%40c" in the query.
        NetworkRequest request = createRequest(REQUEST_USER_INFO, "POST",
                apiUrl("userinfo?appuid=" + Uri.encode(appUid)));
        request.setBody(userInfoJson);
        return request;
    }

    public NetworkRequest buildEventsRequest(String eventsJson, String tag, boolean retry) {
        // A retry goes to events?retry=1 on the events server, not the API server.
        NetworkRequest request = createRequest(REQUEST_EVENTS, "POST", eventsUrl(retry ? "events?retry=1" : "events"));
        request.setBody(eventsJson);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        return request;
    }

    /**
     * Results of an activity (opinion poll): GET v1/activity/results.
     */
    public NetworkRequest buildRequest(String activityType, String tag, String campaignId, String activityId) {
        // All three values are encoded, and the query order is activityType, activityId,
        // campaignId, which differs from the parameter order.
        NetworkRequest request = createRequest(REQUEST_RESULTS, "GET", apiUrl("activity/results?activityType="
                + Uri.encode(activityType) + "&activityId=" + Uri.encode(activityId) + "&campaignId=" + Uri.encode(campaignId)));
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        return request;
    }

    public NetworkRequest createFileUploadRequest(File file, String fieldName) {
        NetworkRequest request = createRequest(REQUEST_CRASH, "POST", apiUrl("crash"));
        // The file is attached under fieldName in place of a string body.
        request.setFile(file, fieldName);
        return request;
    }

    public NetworkRequest markInboxRead(String messageId) {
        NetworkRequest request = createRequest(REQUEST_INBOX_READ, "POST", apiUrl("inbox/" + Uri.encode(messageId) + "/read"));
        // An empty JSON object is sent as the POST body.
        request.setBody("{}");
        return request;
    }

    public NetworkRequest buildPushMessageRequest(String messageId) {
        return createRequest(REQUEST_PUSH_MESSAGE, "GET", apiUrl("inbox/" + Uri.encode(messageId)));
    }

    public NetworkRequest buildInboxRequest(Context context, String localeCode) {
        return createRequest(REQUEST_INBOX, "GET", apiUrl("inbox?locale=" + Uri.encode(localeCode)));
    }

    public NetworkRequest buildUserFieldsRequest() {
        return createRequest(REQUEST_USER_FIELDS, "GET", apiUrl("userinfo"));
    }

    /**
     * Download of an image given by its full URL; the response is a Bitmap.
     */
    public NetworkRequest buildImageRequest(String imageUrl) {
        // The URL is used as given rather than joined to the API endpoint, yet it still gets the
        // identity headers.
        NetworkRequest request = createRequest(REQUEST_IMAGE, "GET", imageUrl);
        request.setImage(true);
        return request;
    }
}
