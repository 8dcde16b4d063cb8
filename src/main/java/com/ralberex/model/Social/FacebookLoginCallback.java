/*
 * Receives the result of a Facebook login: profile JSON or a failure message.
 */
package com.ralberex.model.Social;

import org.json.JSONObject;

public interface FacebookLoginCallback {

    void onSuccess(JSONObject jsonObject);
    void onFailed(String message);
}
