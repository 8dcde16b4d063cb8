package com.quadavan.push;

import android.content.Context;
import android.os.Bundle;

/**
 * Hooks the SDK core gives the push code: push handling, small icon and its colour, and the session id.
 */
public interface PushCallback {

    /**
     * The JSON string and the Bundle are alternative forms of the same push data.
     */
    void handlePushString(Context context, String jsonBundleString);

    void handlePushBundle(Context context, Bundle bundle);

    /**
     * Both icon hooks receive the push data, so icon and colour can differ per message.
     */
    int getSmallIconResId(Bundle data);

    int getSmallIconColor(Bundle data);

    String getSessionId(Context context);
}
