package com.quadavan.apirequests;

/**
 * Version constants of the SDK, sent to the server with each event and auth request.
 */
public class ApiConstants {
    /**
     * Sent in the auth request body as sdkVersion.
     */
    public static final String SDK_VERSION = "1.3.3";
    public static final String SDK_REVISION = "0";
}
