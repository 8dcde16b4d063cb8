package com.quadavan.callback;

/**
 * Callback that reports the end of an explicit event dispatch.
 */
public interface BKDispatchCallback {

    void onDispatchComplete(boolean dispatched);
}
