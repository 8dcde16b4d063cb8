/*
 * Receives the verified Twitter user after login, or a failure message.
 */
package com.ralberex.model.Social;

import com.twitter.sdk.android.core.models.User;

public interface TwitterCallBacks {

    public void onSuccess(User user);

    public  void onFailure(final String message);
}
