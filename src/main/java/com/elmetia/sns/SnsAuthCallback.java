/*
 * Single-method callback run once an SNS sign-in finishes.
 */
package com.elmetia.sns;

/**
 * Hears a finished SNS sign-in: the SNS user id and the access token (null when none was given).
 */
public interface SnsAuthCallback {
    void onAuthorized(String snsUserId, String accessToken);
}
