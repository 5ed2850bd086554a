/*
 * Holds a community user's profile, fixed at construction, together with a score and rank that
 * stay settable.
 */
package com.elmetia.open;

/**
 * A community user as the game sees it.
 */
public class KTUser {
    private final String userId;
    private final String nickname;
    private final String headerUrl;
    private final int gender;
    private final String city;
    private final String loginType;
    private final String gameUserId;
    /**
     * score and rank start at 0 until they are set.
     */
    private long score;
    private int rank;

    public KTUser(String userId, String nickname, String headerUrl, int gender, String city,
            String loginType, String gameUserId) {
        this.userId = userId;
        this.nickname = nickname;
        this.headerUrl = headerUrl;
        this.gender = gender;
        this.city = city;
        this.loginType = loginType;
        this.gameUserId = gameUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    /** The SNS the user signed in with, or null. */
    public String getLoginType() {
        return loginType;
    }

    /** The user's id on the SNS they signed in with, which is their community id there. */
    public String getSnsUserId() {
        // Example: a user with loginType "x" returns its userId, while a user with a null
        // loginType returns null; no separate SNS id is stored.
        return loginType == null ? null : userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
