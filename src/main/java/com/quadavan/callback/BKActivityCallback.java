package com.quadavan.callback;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.Map;

/**
 * Callback that reports the lifecycle and the actions of an activity shown by the SDK.
 */
public interface BKActivityCallback {

    void onActivityError(int errorCode);

    void onActivityCreated(BKActivityTypes activityType);

    void onActivityDestroyed(BKActivityTypes activityType);

    void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> params);
}
