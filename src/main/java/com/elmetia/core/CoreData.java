/*
 * A singleton holder for in-memory data the pages share. Its one TopicCache is created once and
 * reached by every page through getInstance for the life of the process.
 */
package com.elmetia.core;

/**
 * The community's in-memory data shared by its pages.
 */
public class CoreData {
    private static final CoreData INSTANCE = new CoreData();
    private final TopicCache topicCache = new TopicCache();

    /** The current user's topics as last shown; dirty once they changed since. */
    public static class TopicCache {
        private boolean dirty;

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }
    }

    public static CoreData getInstance() {
        return INSTANCE;
    }

    public TopicCache getTopicCache() {
        return topicCache;
    }
}
