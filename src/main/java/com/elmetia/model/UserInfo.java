/*
 * Carries a user's profile and session data between the server's JSON and the SDK. fromJson and
 * toJson use the same keys, so copy can make an independent object by writing this user to JSON
 * and reading it back. getInfo turns the user into the game's KTUser. getLocation and getDetail
 * give the UI text that is never null. Only remember is kept outside the JSON.
 */
package com.elmetia.model;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.core.Identifiable;
import com.elmetia.open.KTUser;
import com.kryptanium.util.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the social server: the current user (with its session token) or one shown on a
 * page. It is also what SocialApi sends when a profile changes.
 */
public class UserInfo implements Identifiable {
    public String userId;
    public String accountId;
    public String nickName;
    public String email;
    public int gender;
    public String city;
    public String avatarUrl;
    public String bio;
    public String signature;
    public String title;
    public int status;
    public int hasPassword;
    public String token;
    public String snsType;
    public String gameUserId;
    public int badgeType;
    public String role;
    public long createdAt;
    public int likeCount;
    public int followingCount;
    public int friendCount;
    public int postCount;
    public long lastActiveTime;
    public boolean remember;

    public static UserInfo fromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        // A null object returns a user whose strings are all null, whose numbers are all 0 and
        // whose remember is false, rather than returning null.
        if (json == null) {
            return user;
        }
        user.userId = json.optString("user_id", null);
        user.accountId = json.optString("account_id", null);
        user.nickName = json.optString("nickname", null);
        user.email = json.optString("email", null);
        user.gender = json.optInt("gender");
        user.city = json.optString("city", null);
        user.avatarUrl = json.optString("avatar_url", null);
        user.bio = json.optString("bio", null);
        user.signature = json.optString("signature", null);
        user.title = json.optString("title", null);
        user.status = json.optInt("status");
        user.hasPassword = json.optInt("has_password");
        // The session token is read from the user_token key.
        user.token = json.optString("user_token", null);
        user.snsType = json.optString("sns_type", null);
        user.gameUserId = json.optString("game_user_id", null);
        user.badgeType = json.optInt("badge_type");
        user.role = json.optString("role", null);
        user.createdAt = json.optLong("created_at");
        user.likeCount = json.optInt("like_count");
        user.followingCount = json.optInt("following_count");
        user.friendCount = json.optInt("friend_count");
        user.postCount = json.optInt("post_count");
        user.lastActiveTime = json.optLong("last_active_time");
        return user;
    }

    /**
     * Every field except remember is written. A null string is left out as a key, because org.json
     * removes a key when it is put with null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("account_id", accountId);
            json.put("nickname", nickName);
            json.put("email", email);
            json.put("gender", gender);
            json.put("city", city);
            json.put("avatar_url", avatarUrl);
            json.put("bio", bio);
            json.put("signature", signature);
            json.put("title", title);
            json.put("status", status);
            json.put("has_password", hasPassword);
            json.put("user_token", token);
            json.put("sns_type", snsType);
            json.put("game_user_id", gameUserId);
            json.put("badge_type", badgeType);
            json.put("role", role);
            json.put("created_at", createdAt);
            json.put("like_count", likeCount);
            json.put("following_count", followingCount);
            json.put("friend_count", friendCount);
            json.put("post_count", postCount);
            json.put("last_active_time", lastActiveTime);
        } catch (JSONException e) {
            KTLog.e("UserInfo", "toJson failed", e);
        }
        return json;
    }

    /**
     * Because toJson leaves out remember, the copy would get false without the next line. For
     * example, a user with remember true and some token gives a copy with the same token and
     * remember true. Later changes to either object do not reach the other.
     */
    public UserInfo copy() {
        UserInfo copy = fromJson(toJson());
        copy.remember = remember;
        return copy;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    /** The user as the game sees it. */
    public KTUser getInfo() {
        // Builds a new KTUser on every call, so a caller that changes the result, as
        // LeaderboardEntry.toUser does, leaves this user untouched.
        return new KTUser(userId, nickName, avatarUrl, gender, city, snsType, gameUserId);
    }

    /** The city, or "" when the user gave none. */
    public String getLocation(Context context) {
        // The context is not read. A null or empty city gives "".
        return TextUtils.isEmpty(city) ? "" : city;
    }

    /** The bio, or "" when the user wrote none. */
    public String getDetail(Context context) {
        return TextUtils.isEmpty(bio) ? "" : bio;
    }
}
