/*
 * Holds one message-box entry that parse fills from a JSON object. The server keys msg_id and
 * image_url end up in id and imageUrl; every other field keeps its key's name.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A message in the message box. status is "0" while unread and "2" once its rewards are claimed;
 * time is in seconds.
 */
public class Message2 {
    public String id;
    public String type;
    public String status;
    public String title;
    public String content;
    public String link;
    public String imageUrl;
    public long time;

    public void parse(JSONObject json, Object owner) {
        // A null object is read as an empty one, so the text fields become null, time becomes 0
        // and status becomes "0", which marks the message unread.
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optString("msg_id", null);
        type = json.optString("type", null);
        status = json.optString("status", "0");
        title = json.optString("title", null);
        content = json.optString("content", null);
        link = json.optString("link", null);
        imageUrl = json.optString("image_url", null);
        time = json.optLong("time");
    }
}
