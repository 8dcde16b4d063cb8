/*
 * Wraps a response JSON object. When it has a data entry, that entry is parsed into an
 * InAppMessage; without data the message stays null.
 */
package com.quadavan.activity.inappmessage.pojos;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageResponse implements Serializable {

    private InAppMessage message;

    public InAppMessageResponse(JSONObject response) throws JSONException {
        JSONObject data = null;
        if (response.has("data")) {
            data = response.getJSONObject("data");
            if (data != null) {
                setMessage(new InAppMessage(data));
            }
        }
    }

    public InAppMessage getMessage() {
        return message;
    }

    public void setMessage(InAppMessage message) {
        this.message = message;
    }

}
