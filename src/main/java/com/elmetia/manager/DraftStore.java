/*
 * Keeps a single draft as JSON text under one key. load parses it back into a JSONObject, and
 * clear overwrites the stored text. Only one draft exists at a time.
 */
package com.elmetia.manager;

import android.content.Context;

import com.kryptanium.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * A new topic's draft kept across runs: {"content": text, "images": [paths]}.
 */
public class DraftStore {
    private static final String FILE = "rms_community_draft_type";
    private static final String DRAFT = "rms_community_draft_topic";

    /** The saved draft, or null if there is none. */
    public static JSONObject load(Context context) {
        String json = PreferenceUtil.getString(context, FILE, DRAFT, null);
        // Unparsable text is reported as no draft rather than thrown.
        try {
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear(Context context) {
        PreferenceUtil.putString(context, FILE, DRAFT, null);
    }
}
