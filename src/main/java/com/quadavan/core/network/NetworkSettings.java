package com.quadavan.core.network;

/**
 * Holds the provider of the User-Agent sent with the SDK's HTTP requests.
 */
public class NetworkSettings {

    public interface UserAgentProvider {
        String getUserAgent();
    }

    /**
     * When null, or when it returns null, downloads keep the connection's default User-Agent.
     */
    public static UserAgentProvider userAgentProvider;
}
