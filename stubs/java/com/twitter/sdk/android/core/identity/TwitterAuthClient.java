// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit). Signs in only the account a
// test has given with Twitter.setAccount, otherwise reports the login as cancelled; never reaches a network.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/** Twitter login and e-mail request. */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        User account = Twitter.getAccount();
        if (account == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession("token-" + account.getId(), account.getId(), account.name);
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        User account = Twitter.getAccount();
        if (session != null && account != null && account.getId() == session.getUserId() && account.email != null) {
            callback.success(new Result<String>(account.email));
        } else {
            callback.failure(new TwitterException("Your application may not have access to email addresses or the request was canceled."));
        }
    }

    /**
     * Empty here; Twitter Kit hands this result to the pending login, while this stub answers
     * inside authorize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
