/*
 * Stand-in for the social server's endpoints behind the game's own calls (KryptaniumAdapter): the
 * login of a game's user, scores and leaderboards, the friends list, the portal's switch (asked
 * with the update check) and the unread messages newer than one the reader saw.
 * They keep what they are sent in SocialStore and answer in the shapes the SDK's parsers read.
 * setGameEnabled is the operators' switch (tests and the launcher call it).
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameEndpoints {
    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        s.route("/user/login/info", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.gameUser(r.params.get("login_user_id"));
            account.profile.put("channel_id", r.params.get("channel_id"));
            return account.toJson(store.newSession(account));
        }));
        s.route("/leaderboard/score", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.userOf(r);
            String board = r.params.get("leaderboard_id");
            board(store, board);
            long score = Long.parseLong(r.params.get("scores"));
            store.scores.computeIfAbsent(board, k -> new ConcurrentHashMap<String, Long>())
                    .merge(account.userId, score, Math::max);
            return null;
        }));
        s.route("/leaderboard/list", SocialStore.handler(r -> page(store, r, null)));
        s.route("/leaderboard/rank", SocialStore.handler(r -> {
            store.userOf(r);
            return page(store, r, null);
        }));
        s.route("/leaderboard/entries", SocialStore.handler(r -> page(store, r, store.userOf(r))));
        s.route("/friend/list", SocialStore.handler(r -> {
            Account me = store.userOf(r);
            JSONArray users = new JSONArray();
            for (Account account : store.users.values()) {
                if (store.areFriends(me.userId, account.userId)) {
                    users.put(account.toJson(null));
                }
            }
            return new JSONObject().put("total", users.length()).put("previous_cursor", -1).put("next_cursor", -1)
                    .put("previous_cursor_str", "-1").put("next_cursor_str", "-1")
                    .put("time", System.currentTimeMillis() / 1000).put("users", users);
        }));
        s.route("/sdk/update", SocialStore.handler(r -> new JSONObject().put("enabled", store.gameEnabled)));
        // The reader's unread messages newer than last_msg_id.
        s.route("/game/message/new", SocialStore.handler(r -> {
            long last = Long.parseLong(r.params.get("last_msg_id"));
            JSONArray contents = new JSONArray();
            String lastId = String.valueOf(last);
            for (JSONObject message : store.inbox(FriendEndpoints.reader(store, r))) {
                if (message.getLong("msg_id") > last && message.getString("status").equals("0")) {
                    contents.put(message);
                    lastId = message.getString("msg_id");
                }
            }
            return new JSONObject().put("total", contents.length()).put("last_msg_id", lastId)
                    .put("contents", contents);
        }));
    }

    public static void setGameEnabled(boolean enabled) {
        SocialStore.INSTANCE.gameEnabled = enabled;
    }

    private static JSONObject board(SocialStore store, String id) throws Exception {
        JSONObject board = store.seed.getJSONObject("leaderboards").optJSONObject(String.valueOf(id));
        if (board == null) {
            throw new Failure(SocialStore.NO_SUCH_LEADERBOARD, "No such leaderboard.");
        }
        return board;
    }

    /**
     * A page of the leaderboard, best score first, from the index cursor up to count entries:
     * among the friends of friendsOf and friendsOf itself, or among all players when null.
     */
    private static JSONObject page(SocialStore store, StandInServer.Request r, Account friendsOf) throws Exception {
        String id = r.params.get("leaderboard_id");
        JSONObject board = board(store, id);
        List<Map.Entry<String, Long>> rows = new ArrayList<Map.Entry<String, Long>>();
        for (Map.Entry<String, Long> row : store.scores.getOrDefault(id, new ConcurrentHashMap<String, Long>()).entrySet()) {
            if (friendsOf == null || row.getKey().equals(friendsOf.userId) || store.areFriends(friendsOf.userId, row.getKey())) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int cursor = Integer.parseInt(r.params.get("cursor"));
        int count = Integer.parseInt(r.params.get("count"));
        JSONArray entries = new JSONArray();
        for (int i = cursor; i < Math.min(rows.size(), cursor + count); i++) {
            entries.put(new JSONObject().put("user", store.users.get(rows.get(i).getKey()).toJson(null))
                    .put("score", rows.get(i).getValue()).put("rank", i + 1));
        }
        JSONObject page = new JSONObject().put("total", rows.size()).put("leaderboard_id", id)
                .put("leaderboard_name", board.optString("name")).put("leaderboard_icon", board.optString("icon"));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getKey().equals(r.params.get("user_id"))) {
                page.put("my_rank", i + 1).put("my_score", String.valueOf(rows.get(i).getValue()));
            }
        }
        int next = cursor + count < rows.size() ? cursor + count : -1;
        int previous = cursor > 0 ? Math.max(0, cursor - count) : -1;
        return page.put("next_cursor", next).put("next_cursor_str", String.valueOf(next))
                .put("previous_cursor", previous).put("previous_cursor_str", String.valueOf(previous))
                .put("leaderboards", entries);
    }
}
