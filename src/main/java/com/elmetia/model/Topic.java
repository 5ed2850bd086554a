/*
 * Carries a forum topic between the server's JSON and the pages. fromJson builds one with parse,
 * and subclasses call the same protected parse. toJson writes back the same keys that parse reads,
 * so a topic stored as JSON and read again keeps its values. Several getters return one field
 * under different names, for example getUser, getAuthor and getCreator, or getTime and
 * getCreateTime.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.elmetia.core.Identifiable;
import com.kryptanium.util.KTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A forum topic, or a promotion row in a topic list (type "topic" or "promotion"), or a photo
 * tile turned into a topic. Times are in milliseconds.
 */
public class Topic implements Identifiable {
    private String id;
    private String type;
    private String title;
    private String subtitle;
    private String iconUrl;
    private String link;
    private String content;
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private UserInfo user;
    private long time;
    private int followCount;
    private int replyCount;
    private int count;
    private int level;
    private int status;
    private int badgeType;

    public static Topic fromJson(JSONObject json) {
        Topic topic = new Topic();
        topic.parse(json);
        return topic;
    }

    /**
     * A null object is read as an empty one, so every string is null except type, and every number
     * is 0.
     */
    protected void parse(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("topic_id", null);
        // A row with no type key is treated as a plain topic rather than a promotion.
        type = json.optString("type", "topic");
        title = json.optString("title", null);
        subtitle = json.optString("subtitle", null);
        iconUrl = json.optString("icon_url", null);
        link = json.optString("link", null);
        content = json.optString("content", null);
        // Images are added to the existing list, not put in place of it. parse therefore runs once
        // on a new object, as fromJson and UserTopicModel.fromJson do. A missing array leaves the
        // list empty.
        JSONArray images = json.optJSONArray("image_urls");
        for (int i = 0; images != null && i < images.length(); i++) {
            imageUrls.add(images.optString(i));
        }
        // UserInfo.fromJson returns an object even when the user key is absent, so user is never
        // null after parse. Only setUser can make it null.
        user = UserInfo.fromJson(json.optJSONObject("user"));
        time = json.optLong("create_time");
        followCount = json.optInt("follow_count");
        replyCount = json.optInt("reply_count");
        count = json.optInt("count");
        level = json.optInt("level");
        status = json.optInt("status");
        badgeType = json.optInt("badge_type");
    }

    /**
     * org.json drops a key that is put with a null value. Null strings and a null user are
     * therefore left out, and parse reads them back as null again.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("topic_id", id);
            json.put("type", type);
            json.put("title", title);
            json.put("subtitle", subtitle);
            json.put("icon_url", iconUrl);
            json.put("link", link);
            json.put("content", content);
            json.put("image_urls", new JSONArray(imageUrls));
            // The author is written as a nested object with the same keys that UserInfo.fromJson
            // reads.
            json.put("user", user == null ? null : user.toJson());
            json.put("create_time", time);
            json.put("follow_count", followCount);
            json.put("reply_count", replyCount);
            json.put("count", count);
            json.put("level", level);
            json.put("status", status);
            json.put("badge_type", badgeType);
        } catch (JSONException e) {
            KTLog.e("Topic", "toJson failed", e);
        }
        return json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The id as a number, as the requests send it. */
    public long getTopicId() {
        // A null or empty id gives 0. Otherwise the id must be decimal digits, for example "1024"
        // gives 1024; any other text makes parseLong throw NumberFormatException.
        return TextUtils.isEmpty(id) ? 0 : Long.parseLong(id);
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /** The author. */
    public UserInfo getUser() {
        return user;
    }

    /**
     * Returns the same object as getUser and getCreator.
     */
    public UserInfo getAuthor() {
        return user;
    }

    public UserInfo getCreator() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public long getTime() {
        return time;
    }

    public long getCreateTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** 0 while replies are open. */
    public int getStatus() {
        return status;
    }

    public int getBadgeType() {
        return badgeType;
    }
}
