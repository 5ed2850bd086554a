/*
 * Builds topics for a user's post list with Topic's parse. This static fromJson hides Topic's own,
 * so the result is a UserTopicModel.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A topic in a user's own list of posts.
 */
public class UserTopicModel extends Topic {
    public static UserTopicModel fromJson(JSONObject json) {
        UserTopicModel topic = new UserTopicModel();
        topic.parse(json);
        return topic;
    }
}
