/*
 * Stand-in for the Kryptanium SNS layer's user profile (com.kryptanium.plugin.sns.KTSNSUser), which
 * can't be had here: what the SNS tells of its user (id, SNS, nickname, avatar, city, gender).
 */
package com.kryptanium.plugin.sns;

public class KTSNSUser {
    private String userId;
    private String snsType;
    private String nickname;
    private String avatarUrl;
    private String city;
    private int gender;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public int getGender() {
        return gender;
    }
}
