/*
 * Stand-in for the social server's home endpoints (the home feed: the newest topics, their photos
 * and the maker's other games; the SDK's settings with the game's installations count; the store's
 * list of the other games): they keep the devices that ask in SocialStore and answer from it and
 * from the game's seed, in the shapes the SDK reads. The seed's game pictures (files beside it)
 * are served at the URLs the answers give.
 */
package com.elmetia.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeEndpoints {
    public static void register(StandInServer s) throws IOException {
        SocialStore store = SocialStore.INSTANCE;
        JSONArray games = store.seed.optJSONArray("games");
        try {
            for (int i = 0; i < games.length(); i++) {
                for (String key : new String[] {"icon_url", "image_url"}) {
                    String file = games.getJSONObject(i).optString(key);
                    if (!file.isEmpty() && !file.startsWith("http")) {
                        s.image("/" + file, Files.readAllBytes(Paths.get("stubs/server", file)));
                        games.getJSONObject(i).put(key, s.address() + "/" + file);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Newest topics first, each with the users who replied as its followers; their pictures.
        s.route("/topic/mainpage", SocialStore.handler(r -> {
            JSONArray topics = new JSONArray();
            JSONArray images = new JSONArray();
            List<JSONObject> newest = new ArrayList<JSONObject>(store.topics);
            Collections.reverse(newest);
            for (JSONObject stored : newest) {
                Set<String> followers = new HashSet<String>();
                for (JSONObject reply : store.replies(stored.getString("topic_id"))) {
                    followers.add(reply.getString("user_id"));
                }
                JSONObject topic = TopicEndpoints.topic(store, stored).put("follow_count", followers.size());
                topics.put(topic);
                JSONArray urls = topic.getJSONArray("image_urls");
                for (int i = 0; i < urls.length(); i++) {
                    images.put(new JSONObject().put("id", topic.get("topic_id")).put("url", urls.get(i))
                            .put("title", topic.optString("content")).put("content", topic.optString("content"))
                            .put("user", topic.get("user")).put("count", topic.get("reply_count")));
                }
            }
            return new JSONObject().put("topics", topics).put("topic_images", images).put("games", games);
        }));
        // The installations before this server ran (the seed's) and each device that asked since.
        s.route("/sdk/config", SocialStore.handler(r -> {
            store.devices.add(r.params.get("app_key") + "/" + r.params.get("device_id"));
            return new JSONObject().put("installations",
                    store.seed.getJSONObject("game").getLong("installations") + store.devices.size());
        }));
        s.route("/game/store", SocialStore.handler(r -> new JSONObject().put("games", games)));
    }

    /**
     * For runs: puts a topic by the user with this user name (registered, with the name as its
     * password, when new) on the server as /topic/create keeps one, with the picture file at
     * imagePath ("" for none) served at its URL; returns the topic's id.
     */
    public static String postTopic(String username, String content, String imagePath) throws Exception {
        SocialStore store = SocialStore.INSTANCE;
        StandInServer s = StandInServer.start();
        SocialStore.Account author = store.findByName(username);
        if (author == null) {
            author = store.register(username, username);
        }
        String id = String.valueOf(store.topics.size() + 1);
        JSONArray urls = new JSONArray();
        if (!imagePath.isEmpty()) {
            s.image("/topic/image/topic" + id + "_0.jpg", Files.readAllBytes(Paths.get(imagePath)));
            urls.put(s.address() + "/topic/image/topic" + id + "_0.jpg");
        }
        store.topics.add(new JSONObject().put("topic_id", id).put("type", "topic").put("category", 1)
                .put("content", content).put("user_id", author.userId).put("create_time", System.currentTimeMillis())
                .put("status", 0).put("image_urls", urls));
        return id;
    }

    /** For runs: adds a game to the maker's list (the seed's, for this run); returns its id. */
    public static String addGame(String name, String description, String url) throws Exception {
        JSONArray games = SocialStore.INSTANCE.seed.getJSONArray("games");
        String id = String.valueOf(100 + games.length());
        games.put(new JSONObject().put("game_id", id).put("name", name).put("description", description).put("url", url));
        return id;
    }
}
