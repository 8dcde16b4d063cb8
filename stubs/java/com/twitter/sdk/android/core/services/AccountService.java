// Stand-in for com.twitter.sdk.android.core.services.AccountService (Twitter Kit). Answers from the account a test
// has given with Twitter.setAccount; never reaches a network.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/** Account endpoints of the Twitter API. */
public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Ignores both flags and calls back at once, not after a request.
     */
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        User account = Twitter.getAccount();
        if (session != null && account != null && account.getId() == session.getUserId()) {
            callback.success(new Result<User>(account));
        } else {
            callback.failure(new TwitterException("Invalid or expired token."));
        }
    }
}
