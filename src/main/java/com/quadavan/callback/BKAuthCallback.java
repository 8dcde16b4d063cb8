package com.quadavan.callback;

/**
 * Callback that reports a failed SDK authentication.
 */
public interface BKAuthCallback {

    /**
     * Only failures are reported; this interface has no success callback.
     */
    void onAuthenticationError(String error);
}
