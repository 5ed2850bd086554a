/*
 * Reads a friends-list or friend-request user from JSON. getNickName and getNickname return the
 * same value, as do getAvatarUrl and getAvatar.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A user in a friends list or a friend request: id, nickname and avatar.
 */
public class User {
    private String userId;
    private String nickName;
    private String avatarUrl;

    public static User fromJson(JSONObject json) {
        User user = new User();
        // A null object leaves all three fields null. A missing key also gives null, because each
        // read passes null as the fallback.
        if (json != null) {
            user.userId = json.optString("user_id", null);
            user.nickName = json.optString("nickname", null);
            user.avatarUrl = json.optString("avatar_url", null);
        }
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatar() {
        return avatarUrl;
    }
}
