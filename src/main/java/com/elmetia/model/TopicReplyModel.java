/*
 * Carries one reply to a topic between the server's JSON and the pages. fromJson fills the fields
 * directly, and toJson writes the same keys back. Images are read from the "images" key, not from
 * "image_urls" as a Topic does. getId returns the same value as getReplyId.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;
import com.kryptanium.util.KTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One reply to a topic. Times are in milliseconds.
 */
public class TopicReplyModel implements Identifiable {
    private String replyId;
    private long topicId;
    private String content;
    private ArrayList<String> images = new ArrayList<String>();
    private UserInfo creator;
    private long createTime;
    private int likeCount;
    private int dislikeCount;

    public static TopicReplyModel fromJson(JSONObject json) {
        TopicReplyModel reply = new TopicReplyModel();
        // A null object is read as an empty one: replyId and content become null, the numbers
        // become 0 and the image list stays empty.
        if (json == null) {
            json = new JSONObject();
        }
        reply.replyId = json.optString("reply_id", null);
        reply.topicId = json.optLong("topic_id");
        reply.content = json.optString("content", null);
        // Each array element is read as a string. The list starts empty on every new reply, so it
        // only ever holds this object's images.
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            reply.images.add(images.optString(i));
        }
        // creator is never null after fromJson, because UserInfo.fromJson returns an empty user
        // when the "user" key is missing.
        reply.creator = UserInfo.fromJson(json.optJSONObject("user"));
        reply.createTime = json.optLong("create_time");
        reply.likeCount = json.optInt("like_count");
        reply.dislikeCount = json.optInt("dislike_count");
        return reply;
    }

    /**
     * Null strings and a null creator are left out of the result, because org.json removes a key
     * when it is put with null. Reading the result back with fromJson gives the same values.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("reply_id", replyId);
            json.put("topic_id", topicId);
            json.put("content", content);
            json.put("images", new JSONArray(images));
            json.put("user", creator == null ? null : creator.toJson());
            json.put("create_time", createTime);
            json.put("like_count", likeCount);
            json.put("dislike_count", dislikeCount);
        } catch (JSONException e) {
            KTLog.e("TopicReplyModel", "toJson failed", e);
        }
        return json;
    }

    public String getReplyId() {
        return replyId;
    }

    /**
     * Returns replyId, the same value as getReplyId.
     */
    public String getId() {
        return replyId;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public UserInfo getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }
}
