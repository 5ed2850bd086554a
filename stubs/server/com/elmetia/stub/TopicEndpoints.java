/*
 * Stand-in for the social server's topic endpoints (the game's topic categories from the seed, the
 * topic list by category, search, a new topic with its images, a topic's replies, a reply with its
 * image, liking, reporting and deleting a reply, a user's topics and the users who liked a user's
 * replies): they check the request as the server would, keep what they are sent in SocialStore and
 * answer in the shapes the SDK's parsers read. Images sent with a topic or reply are served at the
 * URLs the answers give.
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class TopicEndpoints {
    /** Sub-codes of failed answers. */
    public static final int NO_SUCH_TOPIC = 150101;
    public static final int NOT_YOURS = 150301;
    public static final int ALREADY_DONE = 150303;

    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        s.route("/topic/list", SocialStore.handler(r -> {
            int category = Integer.parseInt(r.params.get("category"));
            return page(r, "topics", topics(store, t -> category == 0 || t.optInt("category") == category));
        }));
        s.route("/topic/categories", SocialStore.handler(r ->
                new JSONObject().put("categories", store.seed.getJSONArray("topic_categories"))));
        s.route("/topic/search", SocialStore.handler(r -> {
            store.checkSignature(r);
            int category = Integer.parseInt(r.params.get("category"));
            String keyword = r.params.get("keyword").toLowerCase();
            return page(r, "topics", topics(store, t -> (category == 0 || t.optInt("category") == category)
                    && t.optString("content").toLowerCase().contains(keyword)));
        }));
        s.route("/topic/create", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account author = store.userOf(r);
            JSONObject topic = new JSONObject().put("topic_id", String.valueOf(store.topics.size() + 1))
                    .put("type", "topic").put("category", Integer.parseInt(r.params.get("category")))
                    .put("content", r.params.get("content")).put("user_id", author.userId)
                    .put("create_time", System.currentTimeMillis()).put("status", 0)
                    .put("image_urls", images(s, r, "topic" + (store.topics.size() + 1)));
            store.topics.add(topic);
            return topic(store, topic);
        }));
        s.route("/topic/reply/list", SocialStore.handler(r -> {
            List<JSONObject> replies = new ArrayList<JSONObject>();
            for (JSONObject reply : store.replies(topicOf(store, r).getString("topic_id"))) {
                replies.add(reply(store, reply));
            }
            return page(r, "replies", replies);
        }));
        s.route("/topic/reply/post", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account author = store.userOf(r);
            JSONObject topic = topicOf(store, r);
            String id = String.valueOf(store.replyIds.incrementAndGet());
            JSONObject reply = new JSONObject().put("reply_id", id).put("topic_id", topic.getLong("topic_id"))
                    .put("content", r.params.get("content")).put("user_id", author.userId)
                    .put("create_time", System.currentTimeMillis()).put("images", images(s, r, "reply" + id));
            store.replies(topic.getString("topic_id")).add(0, reply);
            return reply(store, reply);
        }));
        s.route("/topic/reply/action", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account user = store.userOf(r);
            JSONObject reply = replyOf(store, r);
            String key = r.params.get("action").equals("1") ? "likes" : "dislikes";
            if (!reply.has(key)) {
                reply.put(key, new JSONObject());
            }
            if (reply.getJSONObject(key).has(user.userId)) {
                throw new Failure(ALREADY_DONE, "You have done this already.");
            }
            reply.getJSONObject(key).put(user.userId, System.currentTimeMillis());
            return reply(store, reply);
        }));
        s.route("/topic/post", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account user = store.userOf(r);
            store.reports.add(new JSONObject().put("user_id", user.userId).put("type_id", r.params.get("type_id"))
                    .put("type", r.params.get("type")).put("content", r.params.get("content")));
            return null;
        }));
        s.route("/topic/reply/delete", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account user = store.userOf(r);
            JSONObject reply = replyOf(store, r);
            if (!reply.getString("user_id").equals(user.userId)) {
                throw new Failure(NOT_YOURS, "Only the author may delete a reply.");
            }
            store.replies(String.valueOf(reply.getLong("topic_id"))).remove(reply);
            return null;
        }));
        s.route("/user/topics", SocialStore.handler(r -> {
            String userId = r.params.get("user_id");
            return page(r, "topics", topics(store, t -> t.optString("user_id").equals(userId)));
        }));
        // The users who liked the user's replies, the latest like first, each with its time.
        s.route("/user/likers", SocialStore.handler(r -> {
            Map<String, Long> likers = new LinkedHashMap<String, Long>();
            for (List<JSONObject> replies : store.replies.values()) {
                for (JSONObject reply : replies) {
                    JSONObject likes = reply.optJSONObject("likes");
                    JSONArray ids = reply.optString("user_id").equals(r.params.get("user_id")) && likes != null
                            ? likes.names() : null;
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        likers.merge(ids.getString(i), likes.getLong(ids.getString(i)), Math::max);
                    }
                }
            }
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (Map.Entry<String, Long> liker : likers.entrySet()) {
                users.add(store.user(liker.getKey()).toJson(null).put("last_active_time", liker.getValue()));
            }
            users.sort((a, b) -> Long.compare(b.optLong("last_active_time"), a.optLong("last_active_time")));
            return page(r, "users", users);
        }));
    }

    /** The page the request asks for (pageindex counts pages of pagesize) with the total and time. */
    private static JSONObject page(StandInServer.Request r, String key, List<JSONObject> all) throws Exception {
        int size = Integer.parseInt(r.params.get("pagesize"));
        int from = Math.min(all.size(), Integer.parseInt(r.params.get("pageindex")) * size);
        return new JSONObject().put("total", all.size()).put("time", System.currentTimeMillis() / 1000)
                .put(key, new JSONArray(all.subList(from, Math.min(all.size(), from + size))));
    }

    /** The topics that pass the test, newest first, as the SDK reads them. */
    private static List<JSONObject> topics(SocialStore store, Predicate<JSONObject> test) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = store.topics.size() - 1; i >= 0; i--) {
            if (test.test(store.topics.get(i))) {
                found.add(topic(store, store.topics.get(i)));
            }
        }
        return found;
    }

    static JSONObject topic(SocialStore store, JSONObject topic) throws Exception {
        return new JSONObject(topic.toString()).put("user", store.user(topic.getString("user_id")).toJson(null))
                .put("reply_count", store.replies(topic.getString("topic_id")).size());
    }

    private static JSONObject reply(SocialStore store, JSONObject reply) throws Exception {
        JSONObject likes = reply.optJSONObject("likes");
        JSONObject dislikes = reply.optJSONObject("dislikes");
        return new JSONObject(reply.toString()).put("user", store.user(reply.getString("user_id")).toJson(null))
                .put("like_count", likes == null ? 0 : likes.length())
                .put("dislike_count", dislikes == null ? 0 : dislikes.length());
    }

    private static JSONObject topicOf(SocialStore store, StandInServer.Request r) throws Failure {
        String id = r.params.get("topic_id");
        for (JSONObject topic : store.topics) {
            if (topic.optString("topic_id").equals(id)) {
                return topic;
            }
        }
        throw new Failure(NO_SUCH_TOPIC, "No such topic.");
    }

    private static JSONObject replyOf(SocialStore store, StandInServer.Request r) throws Failure {
        for (JSONObject reply : store.replies(r.params.get("topic_id"))) {
            if (reply.optString("reply_id").equals(r.params.get("reply_id"))) {
                return reply;
            }
        }
        throw new Failure(NO_SUCH_TOPIC, "No such reply.");
    }

    /** Serves the request's images (images0, images1, ...) and returns their URLs. */
    private static JSONArray images(StandInServer s, StandInServer.Request r, String name) {
        JSONArray urls = new JSONArray();
        for (int i = 0; r.files.containsKey("images" + i); i++) {
            String path = "/topic/image/" + name + "_" + i + ".jpg";
            s.image(path, r.files.get("images" + i));
            urls.put(s.address() + path);
        }
        return urls;
    }
}
