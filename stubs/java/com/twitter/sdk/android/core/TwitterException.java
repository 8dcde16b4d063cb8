// Stand-in for com.twitter.sdk.android.core.TwitterException (Twitter Kit).
package com.twitter.sdk.android.core;

/** An error reported by Twitter Kit. */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
