/*
 * Stand-in for the social server's profile endpoints (the relation between two users, asking a
 * user to be friends and ending a friendship, the games a profile promotes, the game's privacy
 * text): they check the request as the server would, keep what they are sent in SocialStore and
 * answer in the shapes the SDK's parsers read. Profile and password changes are AccountEndpoints'.
 * setProfile writes a field of a user's profile on the server, as the community's operators would
 * (tests and the launcher call it).
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileEndpoints {
    public static final int BAD_TARGET = 10101;

    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        s.route("/friend/relation", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account me = store.userOf(r);
            Account other = store.user(r.params.get("target_user_id"));
            return new JSONObject().put("status", store.relation(me.userId, other.userId));
        }));
        // The targets are one user id or several joined by commas.
        s.route("/friend/request/send", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account me = store.userOf(r);
            int count = 0;
            for (String id : String.valueOf(r.params.get("target_user_id")).split(",")) {
                Account other = store.user(id);
                if (other.userId.equals(me.userId)) {
                    throw new Failure(BAD_TARGET, "You can't add yourself as a friend.");
                }
                store.askFriend(me.userId, other.userId);
                count++;
            }
            return new JSONObject().put("success_count", count);
        }));
        s.route("/friend/remove", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account me = store.userOf(r);
            store.removeFriend(me.userId, store.user(r.params.get("target_user_id")).userId);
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
