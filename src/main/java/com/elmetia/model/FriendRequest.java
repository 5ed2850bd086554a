/*
 * Built only by fromJson, which treats null JSON as empty, so every field then falls to its
 * default. That means a null id, time 0, and whatever User.fromJson makes of a missing user.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A friend request sent to the current user: its id, when it was sent and who sent it.
 */
public class FriendRequest {
    private String id;
    private long time;
    private User user;

    public static FriendRequest fromJson(JSONObject json) {
        FriendRequest request = new FriendRequest();
        if (json == null) {
            json = new JSONObject();
        }
        request.id = json.optString("request_id", null);
        request.time = json.optLong("time");
        // A missing "user" object passes null on to User.fromJson.
        request.user = User.fromJson(json.optJSONObject("user"));
        return request;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }
}
