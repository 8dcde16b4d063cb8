// Stand-in for com.twitter.sdk.android.core.TwitterSession (Twitter Kit).
package com.twitter.sdk.android.core;

/** A signed-in Twitter user. */
public class TwitterSession {

    private final String authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(String authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Twitter Kit returns a TwitterAuthToken here, not a String.
     */
    public String getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
