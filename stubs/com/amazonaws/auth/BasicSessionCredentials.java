// Stand-in for the AWS SDK's temporary (session) credentials: it keeps the three values the
// server handed out.
package com.amazonaws.auth;

/**
 * Stores values without getters, unlike the SDK class.
 */
public class BasicSessionCredentials implements AWSCredentials {
    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }
}
