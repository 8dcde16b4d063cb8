// Stand-in for com.twitter.sdk.android.core.TwitterApiClient (Twitter Kit).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

/** Twitter REST API of one session. */
public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session);
    }
}
