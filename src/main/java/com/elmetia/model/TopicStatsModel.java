/*
 * Reads the stats answer; only its time key is kept.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * The server's answer to the topic-stats request: its time (seconds).
 */
public class TopicStatsModel {
    public long time;

    public static TopicStatsModel fromJson(JSONObject json) {
        TopicStatsModel stats = new TopicStatsModel();
        // A null object or a missing key gives a time of 0.
        stats.time = json == null ? 0 : json.optLong("time");
        return stats;
    }
}
