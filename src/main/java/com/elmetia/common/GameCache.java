/*
 * Stores the last game list JSON as one preference string and rebuilds it with
 * GameListResult.fromJson. load returns null both when nothing was saved and when the saved text
 * can't be parsed.
 */
package com.elmetia.common;

import android.content.Context;

import com.elmetia.response.parse.GameListResult;
import com.kryptanium.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last games list the server gave, kept across runs so the more-games page can show it while
 * it asks again.
 */
public class GameCache {
    private static final String TYPE = "elmetia_game_cache";
    private static final String KEY = "games";

    /** The kept list, or null if none was kept. */
    public static GameListResult load(Context context) {
        String text = PreferenceUtil.getString(context, TYPE, KEY, null);
        if (text == null) {
            return null;
        }
        try {
            return GameListResult.fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the server's answer (its "games" array) for the next load. */
    public static void save(Context context, JSONObject json) {
        // A null answer is ignored, which leaves the previously kept list in place.
        if (json != null) {
            PreferenceUtil.putString(context, TYPE, KEY, json.toString());
        }
    }
}
