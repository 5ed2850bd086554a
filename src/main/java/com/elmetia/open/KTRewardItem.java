/*
 * Value read from one reward JSON object and given to the game through getters only; nothing
 * changes after createFromJSON.
 */
package com.elmetia.open;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward the community hands to the game: its type, name and amount.
 */
public class KTRewardItem {
    private String typeId;
    private String name;
    private String value;

    /** Throws when the item has no type_id or value. */
    public static KTRewardItem createFromJSON(JSONObject json) throws JSONException {
        KTRewardItem item = new KTRewardItem();
        item.typeId = json.getString("type_id");
        // optString gives "" for a missing name, so a reward without a name still loads.
        item.name = json.optString("name");
        item.value = json.getString("value");
        return item;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
