/*
 * Writes the topics as JSON text into the same preference file as DataCache, under a key of their
 * own, so the two caches never overwrite each other.
 */
package com.elmetia.manager;

import android.content.Context;

import com.elmetia.response.parse.UserTopicPagination;
import com.kryptanium.util.PreferenceUtil;

/**
 * Keeps the first page of the current user's topics across runs, beside DataCache's pages.
 */
public class CacheHelper {
    private static final String USER_TOPICS = "rms_community_datacache_name_user_topics";

    public static void save(Context context, UserTopicPagination topics) {
        PreferenceUtil.putString(context, DataCache.FILE, USER_TOPICS, topics.toJson().toString());
    }
}
