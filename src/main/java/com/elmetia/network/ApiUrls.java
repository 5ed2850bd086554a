/*
 * Lists the server paths that requests are sent to. getUrl joins one of them to the base address,
 * which the system property can replace, for example while testing.
 */
package com.elmetia.network;

/**
 * The social server's endpoints, relative to its base address. The system property gplan.server,
 * when set, names the base address in place of the server's own.
 */
public class ApiUrls {
    /**
     * The base address used when the system property is not set.
     */
    private static final String SERVER = "https://api.elmetia.com";

    /**
     * The paths have no leading slash, because getUrl adds the single slash between the base and
     * the path.
     */
    public static final String TOPIC_LIST = "topic/list";
    public static final String SEARCH_TOPICS = "topic/search";
    public static final String TOPIC_CATEGORIES = "topic/categories";
    public static final String CREATE_TOPIC = "topic/create";
    public static final String TOPIC_ACTION = "topic/action";
    public static final String REMOVE_TOPIC = "topic/remove";
    public static final String REPORT = "topic/post";
    public static final String MAIN_PAGE = "topic/mainpage";
    public static final String REPLY_LIST = "topic/reply/list";
    public static final String POST_REPLY = "topic/reply/post";
    public static final String DELETE_REPLY = "topic/reply/delete";
    public static final String REPLY_ACTION = "topic/reply/action";
    public static final String TOPIC_STATS = "topic/stats";

    public static final String REGISTER_USER = "user/register";
    public static final String LOGIN_WITH_PASSWORD = "user/login";
    public static final String BIND_DEVICE = "user/device/bind";
    public static final String BIND_EMAIL = "user/email/bind";
    public static final String BIND_SNS = "user/sns/bind";
    public static final String SNS_LOGIN = "user/sns/login";
    public static final String LOGIN_USER_INFO = "user/login/info";
    public static final String USER_PROFILE = "user/profile";
    public static final String UPDATE_PROFILE = "user/profile/update";
    public static final String UPDATE_NICKNAME = "user/nickname/update";
    public static final String CHANGE_PASSWORD = "user/password/change";
    public static final String USER_POSTS = "user/topics";
    public static final String USER_LIKERS = "user/likers";
    public static final String USER_GAMES = "user/games";

    public static final String FRIEND_LIST = "friend/list";
    public static final String FRIEND_RELATION = "friend/relation";
    public static final String FRIEND_REQUESTS = "friend/requests";
    public static final String SEND_FRIEND_REQUESTS = "friend/request/send";
    public static final String ACCEPT_FRIEND_REQUEST = "friend/request/accept";
    public static final String REJECT_FRIEND_REQUEST = "friend/request/reject";
    public static final String REJECT_ALL_FRIEND_REQUESTS = "friend/request/rejectall";
    public static final String RECENT_FRIEND_REQUESTS = "friend/request/recent";
    public static final String REMOVE_FRIEND = "friend/remove";
    public static final String SEARCH_USERS = "friend/search";
    public static final String USER_LIST = "friend/suggest";
    public static final String RECENT_ACTIVITY = "friend/activity";

    public static final String MESSAGES = "game/message/list";
    public static final String NEW_MESSAGES = "game/message/new";
    public static final String MESSAGE_COUNT = "game/message/count";
    public static final String MARK_MESSAGES_READ = "game/message/read";
    public static final String CLAIM_MESSAGE_REWARDS = "game/message/claim";
    public static final String DELETE_MESSAGE = "game/message/delete";
    public static final String CLEAR_MESSAGES = "game/message/clear";

    public static final String LEADERBOARD_LIST = "leaderboard/list";
    public static final String LEADERBOARD_ENTRIES = "leaderboard/entries";
    public static final String LEADERBOARD_RANK = "leaderboard/rank";
    public static final String LEADERBOARD_BY_USER = "leaderboard/user";
    public static final String SUBMIT_SCORE = "leaderboard/score";

    public static final String PRIVACY_POLICY = "game/privacy";
    public static final String TERMS = "game/terms";
    public static final String GAME_SETTINGS = "game/settings";
    public static final String GAME_STORE = "game/store";
    public static final String SDK_CONFIG = "sdk/config";
    public static final String CHECK_UPDATE = "sdk/update";

    public static String getUrl(String path) {
        // The property is read on every call, so changing it takes effect on the next request
        // without a restart.
        String base = System.getProperty("gplan.server", SERVER);
        // A slash is added only when the base lacks one. For example, a base B and a base B/ both
        // give B/topic/list for TOPIC_LIST.
        return (base.endsWith("/") ? base : base + "/") + path;
    }
}
