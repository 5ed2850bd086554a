/*
 * A process-wide singleton holding one topic cache reference. setCache replaces it outright, and
 * passing null drops it.
 */
package com.elmetia.manager;

import com.elmetia.core.CoreData;

/**
 * Holds the cache the community's pages are using (the current user's topic cache).
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private CoreData.TopicCache cache;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void setCache(CoreData.TopicCache cache) {
        this.cache = cache;
    }
}
