package com.quadavan.push;

import android.content.Context;
import android.os.Bundle;

public interface PushHandler {

    /**
     * Implemented by the app to handle the push messages it receives
     */

    int getNotificationId(Bundle messageBundle);

    String getChannelId(Context context);

    /**
     * AnimatedLayoutListener passes the raw "bundle" extra here as action, and that value can be
     * null.
     */
    void onPushAction(Context context, String action);

    void onPushReceived(Context context, Bundle messageBundle);

    int getDisplayType(Bundle messageBundle);

}
