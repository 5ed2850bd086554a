/*
 * Stand-in for the social server's profile endpoints (the relation between two users, ending a
 * friendship, the games a profile promotes, the game's privacy text): they check the request as
 * the server would, keep what they are sent in SocialStore and answer in the shapes the SDK's
 * parsers read. Profile and password changes are AccountEndpoints', friend requests GameEndpoints'.
 * setProfile writes a field of a user's profile on the server, as the community's operators would
 * (tests and the launcher call it).
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileEndpoints {
    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        // 1 friends, 2 the asking user's request waits for an answer, 0 neither.
        s.route("/friend/relation", SocialStore.handler(r -> {
            store.checkSignature(r);
            String me = store.userOf(r).userId;
            String other = store.user(r.params.get("target_user_id")).userId;
            int status = store.areFriends(me, other) ? 1 : store.friendRequests.contains(me + ">" + other) ? 2 : 0;
            return new JSONObject().put("status", status);
        }));
        s.route("/friend/remove", SocialStore.handler(r -> {
            store.checkSignature(r);
            String me = store.userOf(r).userId;
            String other = store.user(r.params.get("target_user_id")).userId;
            store.friendRequests.remove(me + ">" + other);
            store.friendRequests.remove(other + ">" + me);
            return new JSONObject();
        }));
        // The seed's games other than the asking game, from the offset pageindex, pagesize at most.
        s.route("/user/games", SocialStore.handler(r -> {
            store.user(r.params.get("user_id"));
            JSONArray all = store.seed.getJSONArray("games");
            JSONArray others = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (!all.getJSONObject(i).optString("game_id").equals(r.params.get("game_id"))) {
                    others.put(all.getJSONObject(i));
                }
            }
            int from = Integer.parseInt(r.params.getOrDefault("pageindex", "0"));
            int size = Integer.parseInt(r.params.getOrDefault("pagesize", "10"));
            JSONArray games = new JSONArray();
            for (int i = Math.max(0, from); i < others.length() && games.length() < size; i++) {
                games.put(others.get(i));
            }
            return new JSONObject().put("total", others.length()).put("games", games);
        }));
        s.route("/game/privacy", SocialStore.handler(r ->
                new JSONObject().put("content", store.seed.getJSONObject("game").getString("privacy"))));
    }

    /** Sets a field (city, bio, signature, badge_type, ...) of the named user's profile. */
    public static String setProfile(String username, String field, String value) throws Exception {
        Account account = SocialStore.INSTANCE.findByName(username);
        if (account == null) {
            throw new Failure(SocialStore.NO_SUCH_USER, "No such user.");
        }
        account.profile.put(field, value);
        return account.userId;
    }
}
