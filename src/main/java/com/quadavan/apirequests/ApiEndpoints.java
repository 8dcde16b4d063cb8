package com.quadavan.apirequests;

/**
 * Base URLs of the SDK's API and events servers; request paths ("v1/...") are appended to them.
 */
public class ApiEndpoints {
    private static final String DEFAULT_API_ENDPOINT = "https://api.quadavan.example/";
    private static final String DEFAULT_EVENTS_ENDPOINT = "https://events.quadavan.example/";

    /**
     * Public and mutable; apiUrl and eventsUrl read it on every request, so reassigning it
     * redirects all later requests.
     */
    public static String apiEndpoint = DEFAULT_API_ENDPOINT;
    public static String eventsEndpoint = DEFAULT_EVENTS_ENDPOINT;

    public static String getDefaultApiEndpoint() {
        return DEFAULT_API_ENDPOINT;
    }

    /**
     * Returns the same address as getDefaultApiEndpoint.
     */
    public static String getFallbackApiEndpoint() {
        return DEFAULT_API_ENDPOINT;
    }

    public static String getDefaultEventsEndpoint() {
        return DEFAULT_EVENTS_ENDPOINT;
    }

    public static String getFallbackEventsEndpoint() {
        return DEFAULT_EVENTS_ENDPOINT;
    }
}
