/*
 * Stand-in for the social server's SNS sign-in and terms endpoints: an SNS user the server knows
 * logs in; an unknown one is told it has no account yet, and binding it with a nickname makes one.
 * The terms text comes from the game's seed. Requests are checked as the server would and what they
 * send is kept in SocialStore.
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONObject;

public class SnsEndpoints {
    /** Sub-codes: the SNS user has no account yet / is already bound to one; no such game. */
    public static final int SNS_NOT_BOUND = 150205;
    public static final int SNS_BOUND = 150206;
    public static final int NO_SUCH_GAME = 150301;

    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        s.route("/user/sns/login", SocialStore.handler(r -> {
            store.checkSignature(r);
            String userId = store.snsUsers.get(r.params.get("snstype") + ":" + r.params.get("sns_user_id"));
            if (userId == null) {
                throw new Failure(SNS_NOT_BOUND, "This sign-in has no community account yet.");
            }
            Account account = store.user(userId);
            return account.toJson(store.newSession(account));
        }));
        s.route("/user/sns/bind", SocialStore.handler(r -> {
            store.checkSignature(r);
            String key = r.params.get("snstype") + ":" + r.params.get("sns_user_id");
            if (store.snsUsers.containsKey(key)) {
                throw new Failure(SNS_BOUND, "This sign-in already has a community account.");
            }
            Account account = store.register(r.params.get("nickname"), null);
            account.profile.put("sns_type", r.params.get("snstype"));
            store.snsUsers.put(key, account.userId);
            return account.toJson(store.newSession(account));
        }));
        s.route("/game/terms", SocialStore.handler(r -> {
            JSONObject game = store.seed.getJSONObject("game");
            if (!game.getString("game_id").equals(r.params.get("game_id"))) {
                throw new Failure(NO_SUCH_GAME, "No such game.");
            }
            return new JSONObject().put("content", game.getString("terms"));
        }));
    }
}
