/*
 * Reads one leaderboard row from JSON with parse and turns it into the game's KTUser with toUser.
 * toUser reads user, so parse has to run first.
 */
package com.elmetia.model;

import com.elmetia.open.KTUser;

import org.json.JSONObject;

/**
 * One row of a leaderboard: the user, their score and rank.
 */
public class LeaderboardEntry {
    private UserInfo user;
    private long score;
    private int rank;

    public void parse(JSONObject json, Object owner) {
        if (json == null) {
            json = new JSONObject();
        }
        user = UserInfo.fromJson(json.optJSONObject("user"));
        score = json.optLong("score");
        rank = json.optInt("rank");
    }

    /**
     * Each call gets a new KTUser from UserInfo.getInfo and puts this row's score and rank on it,
     * so the returned object changes nothing stored here.
     */
    public KTUser toUser() {
        KTUser ktUser = user.getInfo();
        ktUser.setScore(score);
        ktUser.setRank(rank);
        return ktUser;
    }
}
