package com.quadavan.apirequests;

import android.content.Context;

/**
 * Sends a survey response to the server, like the other activity responses.
 */
public class ActivityResponseRequest extends OpinionSubmitRequest {

    /**
     * Adds no behaviour of its own; responses are sent and stored exactly as in
     * OpinionSubmitRequest.
     */
    public ActivityResponseRequest(Context context) {
        super(context);
    }
}
