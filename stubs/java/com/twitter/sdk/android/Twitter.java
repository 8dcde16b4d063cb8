// Stand-in for com.twitter.sdk.android.Twitter (Twitter Kit / Fabric, not on Maven Central; no network).
// Holds the Twitter account a test has given with setAccount; without one nobody can sign in.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/** Entry point of Twitter Kit: the session manager and API clients. */
public class Twitter {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();
    private static User account;

    /** The Twitter account a login signs in; null (the default) means the user cancels. */
    public static synchronized void setAccount(User user) {
        account = user;
    }

    public static synchronized User getAccount() {
        return account;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * A new client on every call; Twitter Kit reuses one per session.
     */
    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
