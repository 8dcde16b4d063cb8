package com.quadavan.callback;

/**
 * Callback invoked when a survey option gets an answer.
 */
public interface OptionSelectedCallback {

    void onResponseReceived();
}
