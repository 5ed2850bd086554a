package com.elmetia.manager;

import com.elmetia.model.Topic;

/**
 * Holds the topic the community is working on; a new topic's page clears it once it is posted.
 */
public class TopicManager {
    private static final TopicManager INSTANCE = new TopicManager();
    private Topic currentTopic;

    public static TopicManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentTopic(Topic topic) {
        currentTopic = topic;
    }
}
