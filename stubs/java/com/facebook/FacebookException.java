// Stand-in for com.facebook.FacebookException (Facebook Android SDK).
package com.facebook;

/** An error reported by the Facebook SDK. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
