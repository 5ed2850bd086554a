/*
 * Stand-in for the Kryptanium SNS layer's signed-in account (com.kryptanium.plugin.sns.KTSNSAccount),
 * which can't be had here: the SNS user id and the access token its sign-in issued.
 */
package com.kryptanium.plugin.sns;

public class KTSNSAccount {
    private final String userId;
    private final String accessToken;

    public KTSNSAccount(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
