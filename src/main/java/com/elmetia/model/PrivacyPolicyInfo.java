/*
 * Holds the policy text that fromJson reads. getContent and getText return the same field.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * The game's terms or privacy text.
 */
public class PrivacyPolicyInfo {
    private String content;

    public static PrivacyPolicyInfo fromJson(JSONObject json) {
        PrivacyPolicyInfo info = new PrivacyPolicyInfo();
        // A null object or a missing content key leaves content null.
        info.content = json == null ? null : json.optString("content", null);
        return info;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return content;
    }
}
