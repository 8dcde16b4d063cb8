package com.quadavan.callback;

/**
 * Callback that reports whether the given user info was stored.
 */
public interface BKUserInfoCallback {

    void onUserInfoUploaded(boolean uploaded);
}
