/*
 * A read-only photo model filled by fromJson, which treats null JSON as empty. Missing strings
 * stay null, missing numbers are 0, and the poster is parsed by UserInfo.fromJson. getUser and
 * getOwner return the same user.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A photo on the home page: the image, its title lines and the user who posted it.
 */
public class ImageInfo {
    private String id;
    private String url;
    private String title;
    private String subtitle;
    private String content;
    private int count;
    private int level;
    private UserInfo user;

    public static ImageInfo fromJson(JSONObject json) {
        ImageInfo info = new ImageInfo();
        if (json == null) {
            json = new JSONObject();
        }
        // A null fallback keeps an absent key null rather than empty.
        info.id = json.optString("id", null);
        info.url = json.optString("url", null);
        info.title = json.optString("title", null);
        info.subtitle = json.optString("subtitle", null);
        info.content = json.optString("content", null);
        // optInt gives 0 when the key is absent or not a number.
        info.count = json.optInt("count");
        info.level = json.optInt("level");
        // The user is parsed even when "user" is absent, with null passed on, so what getUser then
        // returns depends on UserInfo.fromJson.
        info.user = UserInfo.fromJson(json.optJSONObject("user"));
        return info;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public UserInfo getUser() {
        return user;
    }

    public UserInfo getOwner() {
        return user;
    }
}
