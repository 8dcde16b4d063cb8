/*
 * Signs a user in to Twitter and fetches their profile or email through the Twitter SDK. Each
 * outcome reaches a callback as a User, an email string or the exception text. login authorizes
 * and then verifies the new session's credentials to obtain the User, while getEmailFromTwitter
 * asks for the email of the SDK's active session. Authorization depends on the host activity
 * passing its onActivityResult to this object, which hands it to the shared auth client.
 */
package com.ralberex.model.Social;

import android.app.Activity;
import android.content.Intent;

import com.ralberex.RalberexConstants;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

public class TwitterUtils implements RalberexConstants {

    /**
     * Created in the constructor and recreated if null. The same instance must receive
     * onActivityResult, or authorize cannot deliver its result.
     */
    private TwitterAuthClient twitterAuthClient;
    private final Activity context;

    public TwitterUtils(Activity context) {
        this.context = context;
        twitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Runs two asynchronous steps: authorize, then a credential check on an API client built for
     * the returned session. Each failure passes the exception text to onFailure, and only a
     * verified User reaches onSuccess.
     */
    public void login(final TwitterCallBacks callBack) {
        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }
        if (twitterAuthClient != null) {
            twitterAuthClient.authorize(context, new Callback<TwitterSession>() {
                @Override
                public void success(final Result<TwitterSession> sessionResult) {
                    // Builds a session from the authorized session's token, user id and name, for
                    // the API client below.
                    final TwitterSession session = new TwitterSession(sessionResult.data.getAuthToken(), sessionResult.data.getUserId(), sessionResult.data.getUserName());
                    final TwitterApiClient twitterApiClient = Twitter.getApiClient(session);
                    // The two flags are passed unchanged to the account service's credential
                    // check, and the User it returns is handed on as is.
                    twitterApiClient.getAccountService().verifyCredentials(true, false, new Callback<User>() {

                        @Override
                        public void success(final Result<User> userResult) {
                            User user = userResult.data;
                            if (callBack != null) {
                                callBack.onSuccess(user);
                            }
                        }

                        @Override
                        public void failure(final TwitterException e) {
                            if (callBack != null) {
                                callBack.onFailure(e.toString());
                            }
                        }
                    });

                }

                @Override
                public void failure(final TwitterException e) {
                    if (callBack != null) {
                        callBack.onFailure(e.toString());
                    }
                }
            });
        }
    }

    public void getEmailFromTwitter(final TwitterEmailCallback callBacks) {

        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }

        // Uses whichever session the SDK holds as active, not one kept by this class.
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (twitterAuthClient != null) {
            twitterAuthClient.requestEmail(session, new Callback<String>() {

                @Override
                public void success(final Result<String> result) {
                    String email = result.data;
                    if (callBacks != null) {
                        callBacks.onSuccess(email);
                    }
                }

                @Override
                public void failure(final TwitterException e) {
                    if (callBacks != null) {
                        callBacks.onFailure(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Must be called from the host activity's onActivityResult so that authorize can deliver its
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
