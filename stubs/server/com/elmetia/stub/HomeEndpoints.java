/*
 * Stand-in for the social server's home endpoints (the SDK's settings with the game's
 * installations count, the store's list of the maker's other games): they keep the devices that
 * ask in SocialStore and answer from it and from the game's seed, in the shapes the SDK reads.
 */
package com.elmetia.stub;

import org.json.JSONObject;

public class HomeEndpoints {
    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        // The installations before this server ran (the seed's) and each device that asked since.
        s.route("/sdk/config", SocialStore.handler(r -> {
            store.devices.add(r.params.get("app_key") + "/" + r.params.get("device_id"));
            return new JSONObject().put("installations",
                    store.seed.getJSONObject("game").getLong("installations") + store.devices.size());
        }));
        s.route("/game/store", SocialStore.handler(r -> new JSONObject().put("games", store.seed.getJSONArray("games"))));
    }
}
