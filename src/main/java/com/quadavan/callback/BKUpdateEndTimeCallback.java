package com.quadavan.callback;

/**
 * Callback invoked once the end times of the events of past sessions are updated.
 */
public interface BKUpdateEndTimeCallback {

    void onEndTimeUpdatedForAllEvents();
}
