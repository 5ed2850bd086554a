/*
 * Serializes the event as a JSON object holding only its type; for example, type 1 gives
 * {"type":1}. It returns null if building the JSON fails.
 */
package com.elmetia.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A status event for the Unity game (the community view appeared or disappeared): only its type.
 */
public class StatusMessage {
    public int type;

    public String toJson() {
        try {
            return new JSONObject().put("type", type).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
