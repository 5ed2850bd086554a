/*
 * Reads and writes each page as the JSON text of its toJson form, one key per page, in a
 * preference file shared with CacheHelper. Each save replaces the page saved before it.
 */
package com.elmetia.manager;

import android.content.Context;

import com.elmetia.response.parse.TopicPagination;
import com.elmetia.response.parse.UsersPagination;
import com.kryptanium.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * The first page of the topic list and of the users who liked, kept across runs in the community's
 * data-cache preferences.
 */
public class DataCache {
    /**
     * Package-visible so CacheHelper writes into the same file.
     */
    static final String FILE = "rms_community_datacache_type";
    private static final String TOPICS = "rms_community_datacache_name_topics";
    private static final String LIKED_USERS = "rms_community_datacache_name_liked_users";

    /** The saved first page, or null if none was saved. */
    public static TopicPagination loadTopics(Context context) {
        String json = PreferenceUtil.getString(context, FILE, TOPICS, null);
        // Text that no longer parses, or that fromJson rejects, yields null just as a missing
        // entry does, so callers treat it as no cache.
        try {
            return json == null ? null : TopicPagination.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveTopics(Context context, TopicPagination topics) {
        PreferenceUtil.putString(context, FILE, TOPICS, topics.toJson().toString());
    }

    public static void saveLikedUsers(Context context, UsersPagination users) {
        PreferenceUtil.putString(context, FILE, LIKED_USERS, users.toJson().toString());
    }
}
