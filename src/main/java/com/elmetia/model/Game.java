/*
 * A read-only model filled from JSON by fromJson, which treats a null object as empty. Each
 * missing key leaves its field null rather than the empty string optString gives by default.
 * getUrl, getLink and getStoreUrl all return the same url field.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;
import org.json.JSONObject;

/**
 * A game in the cross-promotion lists: its name, pictures and the link to get it.
 */
public class Game implements Identifiable {
    private String id;
    private String name;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String url;

    public static Game fromJson(JSONObject json) {
        Game game = new Game();
        if (json == null) {
            json = new JSONObject();
        }
        // A null fallback keeps absent keys null, so callers can tell missing from empty.
        game.id = json.optString("game_id", null);
        game.name = json.optString("name", null);
        game.description = json.optString("description", null);
        game.iconUrl = json.optString("icon_url", null);
        game.imageUrl = json.optString("image_url", null);
        game.url = json.optString("url", null);
        return game;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Where to get the game (a store or web page). */
    public String getUrl() {
        return url;
    }

    public String getLink() {
        return url;
    }

    public String getStoreUrl() {
        return url;
    }
}
