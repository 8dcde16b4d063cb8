/*
 * Receives the email from a Twitter email request, or an error message.
 */
package com.ralberex.model.Social;

public interface TwitterEmailCallback {

    public void onSuccess(final String email);

    public  void onFailure(final String erroMessage);
}
