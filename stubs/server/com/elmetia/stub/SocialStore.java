/*
 * Stand-in for the game's social server's storage, which can't be had here: what the server has
 * been sent, kept in memory for the run (users and their sessions; later groups of endpoints add
 * their own collections), the game's own data from the seed file, and the rules every endpoint
 * shares (the answer's envelope, the request signature, the user token).
 */
package com.elmetia.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SocialStore {
    /** Sub-codes of failed answers. */
    public static final int BAD_SIGNATURE = 10103;
    public static final int BAD_TOKEN = 11102;
    public static final int NO_SUCH_USER = 150201;
    public static final int WRONG_PASSWORD = 150202;
    public static final int NAME_TAKEN = 150203;
    public static final int EMPTY_NICKNAME = 150204;
    public static final int NO_SUCH_LEADERBOARD = 150501;

    public static final SocialStore INSTANCE = new SocialStore();

    /** A registered user: login name, password hash and the profile the SDK's UserInfo reads. */
    public static class Account {
        public final String userId;
        public final String username;
        public String password;
        public final JSONObject profile = new JSONObject();

        Account(String userId, String username, String password) throws JSONException {
            this.userId = userId;
            this.username = username;
            this.password = password;
            profile.put("nickname", username);
        }

        /** The user as UserInfo reads it; the token only for the user's own login. */
        public JSONObject toJson(String token) throws JSONException {
            JSONObject json = new JSONObject(profile.toString());
            json.put("user_id", userId);
            json.put("has_password", password == null ? 0 : 1);
            json.put("status", password == null ? 0 : 1);
            INSTANCE.putCounts(json, userId);
            if (token != null) {
                json.put("user_token", token);
            }
            return json;
        }
    }

    /** A failed answer: its sub-code and message. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An endpoint's work: the data of a successful answer. */
    public interface Endpoint {
        JSONObject answer(StandInServer.Request request) throws Exception;
    }

    public final Map<String, Account> users = new ConcurrentHashMap<String, Account>();
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
    public final List<String> emailRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Each user's best score on each leaderboard: leaderboard id, then user id. */
    public final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<String, Map<String, Long>>();
    /** Friend requests as "from>to"; two users who asked each other are friends. */
    public final java.util.Set<String> friendRequests = ConcurrentHashMap.newKeySet();
    /** The messages the game's operators posted for the message box, oldest first. */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Whether the community is switched on for the game (the operators' switch). */
    public volatile boolean gameEnabled = true;
    /** SNS sign-ins bound to users: "snstype:sns user id" to user id. */
    public final Map<String, String> snsUsers = new ConcurrentHashMap<String, String>();
    /** The devices (app key and device id) that asked for the SDK's settings. */
    public final java.util.Set<String> devices = ConcurrentHashMap.newKeySet();
    public final JSONObject seed;

    private SocialStore() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/seed.json can't be read", e);
        }
    }

    /** Wraps an endpoint: {"code":0,"data":...}, or the failure's code and message. */
    public static StandInServer.Handler handler(Endpoint endpoint) {
        return request -> {
            JSONObject reply = new JSONObject();
            try {
                JSONObject data = endpoint.answer(request);
                reply.put("code", 0).put("message", "").put("data", data == null ? new JSONObject() : data);
            } catch (Failure f) {
                reply.put("code", f.code).put("message", f.getMessage());
            }
            return reply.toString();
        };
    }

    public synchronized Account register(String username, String password) throws Exception {
        if (findByName(username) != null) {
            throw new Failure(NAME_TAKEN, "This user name is taken.");
        }
        Account account = new Account(String.valueOf(10001 + users.size()), username, password);
        users.put(account.userId, account);
        return account;
    }

    public Account findByName(String username) {
        for (Account account : users.values()) {
            if (account.username != null && account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    public Account user(String userId) throws Failure {
        Account account = userId == null ? null : users.get(userId);
        if (account == null) {
            throw new Failure(NO_SUCH_USER, "No such user.");
        }
        return account;
    }

    /** The community user of a game's user, made at its first login. */
    public synchronized Account gameUser(String gameUserId) throws JSONException {
        for (Account account : users.values()) {
            if (gameUserId.equals(account.profile.optString("game_user_id"))) {
                return account;
            }
        }
        Account account = new Account(String.valueOf(10001 + users.size()), null, null);
        account.profile.put("nickname", gameUserId).put("game_user_id", gameUserId);
        users.put(account.userId, account);
        return account;
    }

    public boolean areFriends(String a, String b) {
        return friendRequests.contains(a + ">" + b) && friendRequests.contains(b + ">" + a);
    }

    /** 1 if the two are friends, 2 if the first has asked the second, else 0. */
    public int relation(String userId, String otherId) {
        if (areFriends(userId, otherId)) {
            return 1;
        }
        return friendRequests.contains(userId + ">" + otherId) ? 2 : 0;
    }

    /** The user asks the other to be friends; if the other had asked the user, they are friends. */
    public void askFriend(String userId, String otherId) {
        friendRequests.add(userId + ">" + otherId);
    }

    /** Ends the two users' friendship and any request between them. */
    public void removeFriend(String userId, String otherId) {
        friendRequests.remove(userId + ">" + otherId);
        friendRequests.remove(otherId + ">" + userId);
    }

    /** The user's friend count and following count (friends and users asked). */
    void putCounts(JSONObject json, String userId) throws JSONException {
        int friends = 0;
        int asked = 0;
        for (Account other : users.values()) {
            int relation = relation(userId, other.userId);
            friends += relation == 1 ? 1 : 0;
            asked += relation == 2 ? 1 : 0;
        }
        json.put("friend_count", friends);
        json.put("following_count", friends + asked);
    }

    /** Starts a session for the user and returns its token. */
    public String newSession(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.userId);
        return token;
    }

    /** Ends every session, as the server does when its tokens expire. */
    public static void expireSessions() {
        INSTANCE.sessions.clear();
    }

    /** The user whose token the request carries. */
    public Account userOf(StandInServer.Request request) throws Failure {
        String userId = sessions.get(String.valueOf(request.params.get("user_token")));
        if (userId == null) {
            throw new Failure(BAD_TOKEN, "The login has expired. Please log in again.");
        }
        return users.get(userId);
    }

    /**
     * Checks the request's signature as the SDK makes it: the app secret, then the parameters
     * sorted by name (without signature, s_s, headdata and images*) as name%3Dvalue joined by
     * %26, hashed with MD5 as lowercase hex.
     */
    public void checkSignature(StandInServer.Request request) throws Exception {
        String secret = seed.getJSONObject("apps").optString(String.valueOf(request.params.get("app_key")), null);
        StringBuilder text = new StringBuilder(secret == null ? "" : secret);
        boolean first = true;
        for (String key : new java.util.TreeSet<String>(request.params.keySet())) {
            if (key.equals("signature") || key.equals("s_s") || key.equals("headdata") || key.startsWith("images")) {
                continue;
            }
            text.append(first ? "" : "%26").append(key).append("%3D").append(request.params.get(key));
            first = false;
        }
        if (secret == null || !md5(text.toString()).equals(request.params.get("signature"))) {
            throw new Failure(BAD_SIGNATURE, "The request's signature is wrong.");
        }
    }

    /** Every user, in the order they registered. */
    public List<Account> allUsers() {
        List<Account> all = new ArrayList<Account>(users.values());
        all.sort((a, b) -> Integer.parseInt(a.userId) - Integer.parseInt(b.userId));
        return all;
    }

    /** The users who asked this user to be friends and wait for an answer. */
    public List<Account> askersOf(String userId) {
        List<Account> found = new ArrayList<Account>();
        for (Account a : allUsers()) {
            if (friendRequests.contains(a.userId + ">" + userId) && !areFriends(a.userId, userId)) {
                found.add(a);
            }
        }
        return found;
    }

    /**
     * Posts a message for one user's box (to a user id) or for everyone's (to null): it gets the
     * next id and the time.
     */
    public JSONObject addMessage(String to, JSONObject message) throws JSONException {
        synchronized (messages) {
            long last = 0;
            for (JSONObject m : messages) {
                last = Math.max(last, m.optLong("msg_id"));
            }
            message.put("msg_id", String.valueOf(last + 1)).put("time", System.currentTimeMillis() / 1000);
            if (to != null) {
                message.put("to", to);
            }
            messages.add(message);
        }
        return message;
    }

    /**
     * The messages in a reader's box (a user id, or "device:" and a device id), oldest first, each
     * with the reader's status: "0" unread, "1" read, "2" claimed.
     */
    public List<JSONObject> inbox(String reader) throws JSONException {
        List<JSONObject> box = new ArrayList<JSONObject>();
        synchronized (messages) {
            for (JSONObject m : messages) {
                if ((!m.has("to") || m.getString("to").equals(reader)) && !marked(m, reader, "deleted_by")) {
                    box.add(new JSONObject(m.toString()).put("status", marked(m, reader, "claimed_by") ? "2" : marked(m, reader, "read_by") ? "1" : "0"));
                }
            }
        }
        return box;
    }

    /** Marks the message read_by, claimed_by or deleted_by the reader; false if it was already. */
    public boolean mark(String reader, String msgId, String mark) throws JSONException {
        synchronized (messages) {
            for (JSONObject m : messages) {
                if (m.optString("msg_id").equals(msgId) && !marked(m, reader, mark)) {
                    if (!m.has(mark)) {
                        m.put(mark, new JSONArray());
                    }
                    m.getJSONArray(mark).put(reader);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean marked(JSONObject m, String reader, String mark) {
        JSONArray readers = m.optJSONArray(mark);
        for (int i = 0; readers != null && i < readers.length(); i++) {
            if (readers.optString(i).equals(reader)) {
                return true;
            }
        }
        return false;
    }

    /** The secret of the app whose key the request carries. */
    public String secretOf(StandInServer.Request request) {
        return seed.optJSONObject("apps").optString(String.valueOf(request.params.get("app_key")), "");
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The topics, oldest first; each topic's replies, newest first; the reply ids given; reports. */
    public final List<JSONObject> topics = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, List<JSONObject>> replies = new ConcurrentHashMap<String, List<JSONObject>>();
    public final java.util.concurrent.atomic.AtomicInteger replyIds = new java.util.concurrent.atomic.AtomicInteger();
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    public List<JSONObject> replies(String topicId) {
        return replies.computeIfAbsent(topicId, id -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }
}
