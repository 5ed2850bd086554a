/*
 * Stand-in for the social server's friends and message-box endpoints (finding users, the friend
 * requests a user was sent and the answers to them, the game's messages to a player and the
 * rewards they carry): they check the request as the server would, keep what they are sent in
 * SocialStore and answer in the shapes the SDK's parsers read. The friend list and the new messages
 * are GameEndpoints', sending a friend request ProfileEndpoints'. postMessage puts a message on the
 * server, as the game's operators would (tests and the launcher call it).
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendEndpoints {
    public static final int NO_REQUEST = 10101;
    public static final int NOT_CLAIMABLE = 150803;

    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        // Users whose nickname holds the keyword (any case), the asking user left out.
        s.route("/friend/search", SocialStore.handler(r -> {
            Account me = store.userOf(r);
            String keyword = String.valueOf(r.params.get("keyword")).toLowerCase();
            List<Account> found = new ArrayList<Account>();
            for (Account a : store.allUsers()) {
                if (!a.userId.equals(me.userId) && a.profile.optString("nickname").toLowerCase().contains(keyword)) {
                    found.add(a);
                }
            }
            return users(found, number(r, "cursor", 0), number(r, "count", 20));
        }));
        // A request's id is the id of the user who sent it.
        s.route("/friend/requests", SocialStore.handler(r -> {
            List<Account> askers = store.askersOf(store.userOf(r).userId);
            int from = number(r, "cursor", 0);
            JSONArray requests = new JSONArray();
            for (int i = Math.max(0, from); i < askers.size() && requests.length() < number(r, "count", 20); i++) {
                requests.put(new JSONObject().put("request_id", askers.get(i).userId).put("user", user(askers.get(i))));
            }
            return new JSONObject().put("total", askers.size()).put("requests", requests)
                    .put("next_cursor", from + requests.length()).put("time", System.currentTimeMillis() / 1000);
        }));
        s.route("/friend/request/recent", SocialStore.handler(r ->
                users(store.askersOf(store.userOf(r).userId), 0, number(r, "count", 20))));
        s.route("/friend/request/accept", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account me = store.userOf(r);
            store.friendRequests.add(me.userId + ">" + pendingAsker(store, r, me));
            return new JSONObject();
        }));
        s.route("/friend/request/reject", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account me = store.userOf(r);
            store.friendRequests.remove(pendingAsker(store, r, me) + ">" + me.userId);
            return new JSONObject();
        }));
        s.route("/friend/request/rejectall", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account me = store.userOf(r);
            for (Account asker : store.askersOf(me.userId)) {
                store.friendRequests.remove(asker.userId + ">" + me.userId);
            }
            return new JSONObject();
        }));

        // Newest first: the pagesize messages older than last_msg_id (0: the newest ones).
        s.route("/game/message/list", SocialStore.handler(r -> {
            List<JSONObject> box = store.inbox(reader(store, r));
            int last = number(r, "last_msg_id", 0);
            String lastId = String.valueOf(last);
            JSONArray page = new JSONArray();
            for (int i = box.size() - 1; i >= 0 && page.length() < number(r, "pagesize", 15); i--) {
                if (last == 0 || box.get(i).getInt("msg_id") < last) {
                    page.put(box.get(i));
                    lastId = box.get(i).getString("msg_id");
                }
            }
            return new JSONObject().put("total", box.size()).put("last_msg_id", lastId).put("contents", page);
        }));
        s.route("/game/message/read", SocialStore.handler(r -> {
            store.checkSignature(r);
            for (String id : String.valueOf(r.params.get("msg_ids")).split(",")) {
                store.mark(reader(store, r), id, "read_by");
            }
            return new JSONObject();
        }));
        // Claims a reward message once: its rewards, signed with the app's secret for the SDK.
        s.route("/game/message/claim", SocialStore.handler(r -> {
            store.checkSignature(r);
            String reader = reader(store, r);
            JSONObject m = null;
            for (JSONObject mine : store.inbox(reader)) {
                m = mine.getString("msg_id").equals(r.params.get("msg_id")) ? mine : m;
            }
            if (m == null || !"reward".equals(m.optString("type")) || !store.mark(reader, m.getString("msg_id"), "claimed_by")) {
                throw new Failure(NOT_CLAIMABLE, "This reward can't be claimed.");
            }
            JSONArray rewards = m.getJSONArray("rewards");
            StringBuilder text = new StringBuilder(store.secretOf(r) + m.getString("msg_id"));
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject reward = rewards.getJSONObject(i);
                text.append(i == 0 ? "" : "%26").append(reward.getString("type_id")).append("%3D").append(reward.getString("value"));
            }
            return new JSONObject().put("msg_id", m.getString("msg_id")).put("contents", rewards)
                    .put("signature", SocialStore.md5(text.toString()));
        }));
        s.route("/game/message/delete", SocialStore.handler(r -> {
            store.checkSignature(r);
            store.mark(reader(store, r), r.params.get("msg_id"), "deleted_by");
            return new JSONObject();
        }));
        s.route("/game/message/clear", SocialStore.handler(r -> {
            store.checkSignature(r);
            String reader = reader(store, r);
            for (JSONObject m : store.inbox(reader)) {
                store.mark(reader, m.getString("msg_id"), "deleted_by");
            }
            return new JSONObject();
        }));
        // A player opened the message's link.
        s.route("/game/message/promotion", SocialStore.handler(r -> {
            store.checkSignature(r);
            store.mark("device:" + r.params.get("device_id"), r.params.get("msg_id"), "opened_by");
            return new JSONObject();
        }));
    }

    /**
     * Puts a message for the user with this user name (or for everyone, to "") on the server:
     * rewards are "type=value" pairs joined by commas ("" for none); link and image may be "", an
     * image path starting with / is one this server serves.
     */
    public static String postMessage(String username, String type, String title, String content,
            String link, String image, String rewards) throws Exception {
        SocialStore store = SocialStore.INSTANCE;
        Account to = store.findByName(username);
        if (to == null && !username.isEmpty()) {
            throw new Failure(SocialStore.NO_SUCH_USER, "No such user.");
        }
        JSONArray items = new JSONArray();
        for (String pair : rewards.isEmpty() ? new String[0] : rewards.split(",")) {
            String[] parts = pair.split("=");
            items.put(new JSONObject().put("type_id", parts[0]).put("name", parts[0]).put("value", parts[1]));
        }
        JSONObject m = new JSONObject().put("type", type).put("title", title).put("content", content)
                .put("link", link).put("image_url", image.startsWith("/") ? System.getProperty(StandInServer.ADDRESS_PROPERTY) + image : image).put("rewards", items);
        return store.addMessage(to == null ? null : to.userId, m).getString("msg_id");
    }

    /** The id of the user who sent the request the request_id names, while it waits for an answer. */
    private static String pendingAsker(SocialStore store, StandInServer.Request r, Account me) throws Exception {
        for (Account asker : store.askersOf(me.userId)) {
            if (asker.userId.equals(r.params.get("request_id"))) {
                return asker.userId;
            }
        }
        throw new Failure(NO_REQUEST, "There is no such friend request.");
    }

    /**
     * The message box's owner: the SDK sends the user's id (or a session token) as user_token;
     * without one, the device's box.
     */
    static String reader(SocialStore store, StandInServer.Request r) {
        String token = r.params.get("user_token");
        if (token != null && store.sessions.containsKey(token)) {
            return store.sessions.get(token);
        }
        return token != null && store.users.containsKey(token) ? token : "device:" + r.params.get("open_udid");
    }

    private static int number(StandInServer.Request r, String key, int fallback) {
        String value = r.params.get(key);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static JSONObject user(Account a) throws Exception {
        return new JSONObject().put("user_id", a.userId).put("nickname", a.profile.optString("nickname"))
                .put("avatar_url", a.profile.optString("avatar_url"));
    }

    private static JSONObject users(List<Account> all, int from, int count) throws Exception {
        JSONArray users = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && users.length() < count; i++) {
            users.put(user(all.get(i)));
        }
        return new JSONObject().put("total", all.size()).put("users", users)
                .put("next_cursor", from + users.length()).put("time", System.currentTimeMillis() / 1000);
    }
}
