/*
 * Builds and sends the client's HTTP calls for forum topics and replies, accounts, friends,
 * leaderboards, in-game messages and configuration. Each public method follows the same path.
 * First comes a gate on the portal-side enable flag, plus a login check for calls that act as a
 * user; on failure either gate answers the listener directly. Next, commonParams returns a fresh
 * map of device and app fields, and the endpoint's own fields are layered on top, overwriting
 * shared keys where needed. Most write calls then add a signature computed over that map. Last, an
 * ApiRequest is configured with a numeric code and a DefaultResponseParser and handed to BaseApi.
 * The class keeps no per-call state; the only shared field is the lazily created singleton, which
 * reset drops.
 */
package com.elmetia.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kryptanium.util.HashUtils;
import com.kryptanium.util.SysUtils;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.Resettable;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.SdkBuildInfo;
import com.elmetia.core.SdkVersion;
import com.elmetia.http.ApiRequest;
import com.elmetia.login.LoginManager;
import com.elmetia.model.GameConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.response.parse.DefaultResponseParser;
import com.elmetia.core.SessionManager;
import com.elmetia.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Singleton front for the remote service; the Resettable contract is met by reset, which discards
 * the cached instance.
 */
public class SocialApi extends BaseApi implements Resettable {

    /**
     * Cached singleton, null until the first getInstance call and null again after reset.
     */
    private static SocialApi instance = null;

    /**
     * Creates the instance on first use and returns the same object on every later call until
     * reset clears the field.
     */
    public static SocialApi getInstance() {
        if (instance == null) {
            instance = new SocialApi();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SocialApi() {

    }

    /**
     * Gate called first by every public method except checkUpdate. When GameConfig reports the
     * service disabled, the listener, if any, gets a failed ApiResponse at once on the calling
     * thread and no request is built. This method only reports the state, so callers must return
     * themselves when it yields false.
     */
    private static final boolean isEnabled(ResponseListener listener) {
        if (!GameConfig.isEnabled()) {
            if (listener != null) {
                ApiResponse response = new ApiResponse(false);
                response.setTag("ElmeTia is disabled on portal side");
                listener.onResponse(response);
            }
            return false;
        }
        return true;
    }

    /**
     * Every request goes out through BaseApi with the application-wide context from AppContext, so
     * no caller ever has to supply a Context.
     */
    protected void execute(ApiRequest request) {

        super.sendRequest(AppContext.getContext(), request);
    }

    /**
     * Picks the token to send. Null, empty, or the literal text null in any letter case falls back
     * to the session's stored token; the literal text is what string concatenation of a null
     * produces. Anything else passes through unchanged, so "NULL" yields SessionManager's token
     * while "abc" yields "abc".
     */
    private static final String tokenOrDefault(String token) {
        if (TextUtils.isEmpty(token) || "null".equalsIgnoreCase(token)) {
            return SessionManager.getInstance().getUserToken();
        }

        return token;
    }

    /**
     * Builds a new map on every call, so endpoints can add and overwrite keys without affecting
     * other requests. Insertion order is kept. When a caller later puts a key already present,
     * such as game_id or channel_id, LinkedHashMap replaces the value in place and the key keeps
     * its first position.
     */
    private static final LinkedHashMap<String, Object> commonParams() {
        Context ctx = AppContext.getContext();
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_key", AppContext.getAppKey());
        // game_id is seeded only when the configured id is nonzero. Most endpoints overwrite it
        // with their own argument; a few, such as getLeaderboardRank, rely on this seed alone.
        if (GameConfig.gameId != 0) {
            params.put("game_id", "" + GameConfig.gameId);
        }
        // The server session is optional and is sent only when non-empty; signParams always leaves
        // it out of the signature.
        if (!TextUtils.isEmpty(GameConfig.serverSession)) {
            params.put("s_s", GameConfig.serverSession);
        }

        params.put("channel_id", ChannelConfig.channelId);
        params.put("os", "android");
        params.put("platform", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_name", SysUtils.getAppName(ctx));
        params.put("app_version", SysUtils.getVersionName(ctx));
        params.put("package_name", SysUtils.getPackageName(ctx));
        // This generated id can be replaced later, as bindDevice does by putting the caller's id
        // under the same key.
        params.put("device_id", SysUtils.generateDeviceId(AppContext.getContext()));

        // The version code becomes text through concatenation; getSdkConfig later overwrites this
        // key with SdkVersion's code instead.
        params.put("sdk_versioncode", SdkBuildInfo.getVersionCode() + "");
        params.put("sdk_version", SdkBuildInfo.getVersionName());
        params.put("language", SysUtils.iOSStyleLanguage());
        // Country comes from the default locale at call time, so it follows the device setting and
        // is an empty string when that locale has no country.
        params.put("country", Locale.getDefault().getCountry());

        return params;
    }

    // Signature: hash of the app secret followed by the URL-encoded, key-sorted parameter list
    private static final String signParams(LinkedHashMap<String, Object> params) {
        // Only keys present in the map at the moment of the call are covered. Callers must
        // therefore put every signed field first and the signature last. A key added afterwards is
        // not covered, and a signature key already in the map would itself be hashed.
        String appSecret = AppContext.getAppSecret();
        // Copying the keys into a TreeSet sorts them in natural String order, so the signature
        // does not depend on the caller's insertion order. Working on the copy also lets keys be
        // dropped without touching the map that is actually sent.
        SortedSet<String> keys = new TreeSet<String>(params.keySet());
        // s_s is sent with the request but is never signed.
        if (keys.contains("s_s"))
            keys.remove("s_s");
        // Drops every key that begins with images. That covers the images0, images1, ...
        // byte-array entries from postReply and createTopic, and it would also skip any other key
        // with that prefix.
        keys.removeIf(key -> key.startsWith("images"));
        // headdata, the avatar bytes from updateProfile, is excluded the same way.
        if (keys.contains("headdata"))
            keys.remove("headdata");
        // Each entry is written as key%3Dvalue and entries are joined by %26, the percent-encoded
        // forms of = and &. Values go through string concatenation, so an Integer and a String
        // with the same digits sign identically, and a null value becomes the text null. Example:
        // {app_key=K, game_id=7, s_s=S} gives app_key%3DK%26game_id%3D7.
        String temp = "";
        boolean first = true;
        for (String key : keys) {
            temp += (first ? "" : "%26") + key + "%3D" + params.get(key);
            first = false;
        }
        // The app secret is prepended with no separator before hashing, so for the example the
        // input is the secret immediately followed by app_key%3DK%26game_id%3D7. If every key was
        // dropped, only the secret is hashed.
        temp = appSecret + temp;
        temp = HashUtils.hash(temp);

        return temp;
    }

    /**
     * Second gate, for calls that act on behalf of a user. When no login is recorded, the listener
     * gets a failed response whose sub-code is ErrorMessages.NEED_LOGIN, which lets it tell this
     * case apart from the disabled case, where only a tag is set.
     */
    private boolean checkLogin(ResponseListener listener) {
        if (!LoginManager.isLoggedIn()) {
            if (listener != null) {
                ApiResponse response = new ApiResponse(false);
                response.setSubCode(ErrorMessages.NEED_LOGIN);
                response.setTag("Need Login");
                listener.onResponse(response);
            }
            return false;
        }
        return true;
    }

    /**
     * Fetches one page of replies under a topic with an unsigned GET that needs no login. Every
     * numeric argument is sent as decimal text.
     */
    public final void getReplyList(int gameID,
            long topicID,
            int page,
            int pagesize,
            int sortBy,
            int sortType,
            long time,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        // Overwrites the game_id seeded from GameConfig; the key keeps its original position in
        // the map.
        params.put("game_id", "" + gameID);
        params.put("time", "" + time);
        params.put("topic_id", "" + topicID);
        params.put("pageindex", page + "");
        params.put("pagesize", pagesize + "");
        params.put("sortby", String.valueOf(sortBy));
        params.put("sorttype", String.valueOf(sortType));
        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl(ApiUrls.REPLY_LIST));
        request.setGetParams(params);
        // Every request in this class gets a new DefaultResponseParser; only the endpoint and the
        // numeric code vary from call to call.
        request.configure(80111, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Alias taking the same arguments in the same order, so it behaves exactly like getReplyList.
     */
    public final void requestTopicReplies(int gameID, long topicID, int page, int pagesize, int sortBy,
            int sortType, long time, ResponseListener listener) {
        getReplyList(gameID, topicID, page, pagesize, sortBy, sortType, time, listener);
    }

    /**
     * Fetches a user's posts. Unlike the reply list it also sends a user token, resolved through
     * tokenOrDefault, yet it makes no login check and is not signed.
     */
    public final void getUserPosts(String gameId, String friendId, int pageIndex, int pagesize, int sortBy, int sortType, long time, String userToken, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("time", "" + time);
        params.put("game_id", gameId);
        params.put("user_id", friendId);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pagesize));
        params.put("sortby", String.valueOf(sortBy));
        params.put("sorttype", String.valueOf(sortType));
        // A null, empty or literal null token here becomes the session token, so the key is always
        // present.
        params.put("user_token", tokenOrDefault(userToken));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.USER_POSTS));
        request.setGetParams(params);
        request.configure(80106, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Profile lookup by user id; because of the concatenation, a null userId is sent as the text
     * null.
     */
    public final void getUserProfile(int gameId, String userId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("user_id", "" + userId);
        params.put("game_id", "" + gameId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.USER_PROFILE));
        request.setGetParams(params);
        request.configure(80307, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Applies an action code to a topic by signed POST after both gates. The action is stored as
     * an Integer and appears in the signature as its decimal text.
     */
    public final void setTopicAction(int gameID,
            String topicId,
            int action,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", "" + gameID);
        params.put("topic_id", topicId);
        params.put("action", action);
        params.put("user_token", tokenOrDefault(userToken));
        // Signing comes after user_token is set, so the resolved token is part of the signed text.
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.TOPIC_ACTION));
        request.setPostParams(params);
        request.configure(80115, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Pages through users related to userID. time is already a string but is still concatenated,
     * so a null becomes the text null.
     */
    public final void getUserLikers(int gameID,
            String userID,
            String time,
            String userToken,
            int pageIndex,
            int countPerPage,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("user_id", "" + userID);
        params.put("game_id", "" + gameID);
        params.put("time", "" + time);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "" + countPerPage);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.USER_LIKERS));
        request.setGetParams(params);
        request.configure(80301, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Deletes a reply by signed POST. The ids are put as boxed numbers rather than strings; the
     * signature's concatenation gives the same decimal text either way.
     */
    public final void deleteReply(int gameId,
            long topicId,
            int replyId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("topic_id", topicId);
        params.put("reply_id", replyId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.DELETE_REPLY));
        request.setPostParams(params);
        request.configure(80113, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Posts a reply, optionally with images, as a multipart signed POST after both gates.
     */
    public final void postReply(int gameId,
            String reply,
            ArrayList<byte[]> images,
            long topicId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("content", reply);
        params.put("topic_id", topicId);
        params.put("user_token", tokenOrDefault(userToken));
        // Each image becomes its own entry named images plus its index, so three images give
        // images0, images1 and images2. A null list adds none, and the prefix keeps these entries
        // out of the signature.
        if (images != null) {
            int count = images.size();
            for (int i = 0; i < count; i++) {
                params.put("images" + i, images.get(i));
            }
        }
        // The signature is computed after the images are in the map, but signParams skips them, so
        // only the text fields are signed.
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.POST_REPLY));
        // Multipart mode is switched on because the map now holds byte arrays alongside text
        // fields.
        request.setMultipart(true);
        request.setPostParams(params);
        request.configure(80112, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches topic statistics after both gates. Unlike the other methods, most fields are added
     * to the request after it receives the common map, and the map read back from the request is
     * what gets signed.
     */
    public final void getTopicStats(String androidGameId,
            String time,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        // An empty id or the text 0 is rejected locally. The listener receives a failed
        // ApiResponse carrying the same code this request would be configured with, and nothing is
        // sent.
        if (TextUtils.isEmpty(androidGameId) || "0".equals(androidGameId)) {
            if (listener != null) {
                ApiResponse response = new ApiResponse(80402, false);
                listener.onResponse(response);
            }
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl(ApiUrls.TOPIC_STATS));
        request.setGetParams(params);
        // s_s is added again here; signParams ignores that key, so the signature is unaffected.
        if (!TextUtils.isEmpty(GameConfig.serverSession)) {
            request.addParam("s_s", GameConfig.serverSession);
        }
        request.addParam("game_id", androidGameId);
        request.addParam("time", time);
        userToken = tokenOrDefault(userToken);
        request.addParam("user_token", userToken);
        // The signature is computed over whatever getParams returns at this point, after the
        // addParam calls for game_id, time and user_token. The signature itself is added
        // afterwards and is not part of what it covers.
        params = request.getParams();
        request.addParam("signature", signParams(params));
        request.configure(80402, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Links a device id with the game by signed POST. The caller's openUdid overwrites the
     * generated device_id from commonParams, and the signature covers the replaced value.
     */
    public final void bindDevice(String openUdid, String androidGameId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();

        params.put("game_id", androidGameId);
        params.put("device_id", openUdid);
        params.put("platform", "android");
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.BIND_DEVICE));
        request.setPostParams(params);
        request.configure(80303, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Creates an account without any login check.
     */
    public final void registerUser(String gameid, String nickName, String password,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();

        // The password is hashed with HashUtils before it enters the map, so only the hash is sent
        // and signed.
        params.put("password", HashUtils.hash(password));
        params.put("username", nickName);
        params.put("game_id", gameid);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REGISTER_USER));
        request.setPostParams(params);
        request.configure(80302, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Logs in by user name and hashed password. There is no login check, since this call is what
     * establishes the login; it shares its configured code with bindDevice.
     */
    public final void loginWithPassword(String nickName,
            String password,
            String gameid,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();

        params.put("username", nickName);
        params.put("password", HashUtils.hash(password));
        params.put("game_id", gameid);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LOGIN_WITH_PASSWORD));
        request.setPostParams(params);
        request.configure(80303, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Attaches an email address by signed POST; no login check is made and no user token is added.
     */
    public final void bindEmail(String gameId, String email, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();

        params.put("game_id", gameId);
        params.put("email", email);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.BIND_EMAIL));
        request.setPostParams(params);
        request.configure(80306, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Links a social-network identity by signed POST; userName is sent under the nickname key.
     */
    public final void bindSns(String gameId,
            String userName,
            String snsId,
            String snsType,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();

        params.put("game_id", gameId);
        params.put("sns_user_id", snsId);
        params.put("nickname", userName);
        params.put("snstype", snsType);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.BIND_SNS));
        request.setPostParams(params);
        request.configure(80313, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Logs in with a social-network identity. The fields match bindSns except that no nickname is
     * sent, and both calls share a configured code.
     */
    public final void loginWithSns(String gameId, String snsType, String snsId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("snstype", snsType);
        params.put("game_id", gameId);
        params.put("sns_user_id", snsId);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.SNS_LOGIN));
        request.setPostParams(params);
        request.configure(80313, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches the privacy policy by unsigned GET; it is configured with the same code as getTerms.
     */
    public final void getPrivacyPolicy(String gameId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> commonParams = commonParams();
        commonParams.put("game_id", gameId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.PRIVACY_POLICY));

        request.setGetParams(commonParams);

        request.configure(90114, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches the terms of use; identical to getPrivacyPolicy apart from the endpoint.
     */
    public final void getTerms(String gameId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> commonParams = commonParams();
        commonParams.put("game_id", gameId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.TERMS));

        request.setGetParams(commonParams);

        request.configure(90114, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches details for a user id by signed POST. The id goes under login_user_id, and no login
     * check is made.
     */
    public final void getLoginUserInfo(String userId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("login_user_id", userId);

        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LOGIN_USER_INFO));
        request.setPostParams(params);
        request.configure(80309, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Reports content by signed POST after both gates. The content field is fixed text, so only
     * type, type_id and the token vary per call.
     */
    public final void reportContent(int gameId,
            int typeId,
            int type,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId + "");
        params.put("content", "from yoping android sdk");
        params.put("type_id", typeId);
        params.put("type", type);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REPORT));

        request.setPostParams(params);
        request.configure(80401, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Removes a topic by signed POST after both gates; it shares its configured code with
     * deleteReply.
     */
    public final void removeTopic(int gameId,
            int topicId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId + "");
        params.put("topic_id", topicId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REMOVE_TOPIC));
        request.setPostParams(params);
        request.configure(80113, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Changes the password after both gates. Old and new passwords are each hashed before they are
     * put, so only hashes are sent and signed.
     */
    public final void changePassword(String androidGameId,
            String password,
            String newPassword,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", androidGameId);
        params.put("password", HashUtils.hash(password));
        params.put("newpassword", HashUtils.hash(newPassword));
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.CHANGE_PASSWORD));
        request.setPostParams(params);
        request.configure(80313, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Searches topics by keyword with a GET that, unlike most reads, is signed, so the keyword and
     * paging values are part of the signature.
     */
    public final void searchTopics(int gameId,
            int category,
            String keyword,
            int pageIndex,
            int pagesize,
            long time,
            ResponseListener listener) {

        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId + "");
        params.put("category", category + "");
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pagesize));
        params.put("time", time + "");
        params.put("keyword", keyword);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(
                ApiUrls.getUrl(ApiUrls.SEARCH_TOPICS));
        request.setGetParams(params);
        request.configure(80104, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Lists games for a user with an unsigned GET. The channelId argument replaces the configured
     * channel from commonParams, and all numbers are sent as decimal text.
     */
    public final void getUserGames(int userId,
            int gameId,
            String channelId,
            int pageNumber,
            int countPerPage,
            int sortBy,
            int sortType,
            long time,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("time", "" + time);
        params.put("user_id", String.valueOf(userId));

        params.put("game_id", String.valueOf(gameId));
        params.put("channel_id", channelId);
        params.put("pageindex", String.valueOf(pageNumber));
        params.put("pagesize", String.valueOf(countPerPage));
        params.put("sortby", String.valueOf(sortBy));
        params.put("sorttype", String.valueOf(sortType));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.USER_GAMES));
        request.setGetParams(params);
        request.configure(50001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Creates a topic with optional images as a multipart signed POST after both gates; images are
     * numbered and kept out of the signature exactly as in postReply.
     */
    public final void createTopic(String topicContent,
            int category,
            ArrayList<byte[]> images,
            int gameId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("category", category);
        params.put("content", topicContent);
        if (images != null) {
            int count = images.size();
            for (int i = 0; i < count; i++) {
                params.put("images" + i, images.get(i));
            }
        }

        // user_token is put after the images; insertion order does not affect the signature
        // because signParams sorts the keys.
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.CREATE_TOPIC));
        request.setMultipart(true);
        request.setPostParams(params);
        request.configure(80102, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches the relation between two users with a GET that is signed and requires login. Both
     * ids are concatenated, so a null id is sent as the text null.
     */
    public final void getFriendRelation(int gameId,
            String userToken,
            String userId,
            String targetUserId,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("source_user_id", "" + userId);
        params.put("target_user_id", "" + targetUserId);
        params.put("game_id", "" + gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.FRIEND_RELATION));
        request.setGetParams(params);
        request.configure(50006, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Updates profile fields, and optionally the password and avatar, in one multipart signed POST
     * after both gates. The profile's own token is used, falling back to the session token when it
     * is empty or the literal null.
     */
    public final void updateProfile(String gameId,
            UserInfo profile,
            String password,
            byte[] headData,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        Tools.putParam(params, "city", profile.city);
        Tools.putParam(params, "email", profile.email);
        Tools.putParam(params, "gender", Integer.valueOf(profile.gender));
        Tools.putParam(params, "user_token", tokenOrDefault(profile.token));
        Tools.putParam(params, "email", profile.email);

        // The password is sent only when non-empty, and then only as its hash.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", HashUtils.hash(password));
        }
        Tools.putParam(params, "game_id", gameId);
        // The avatar bytes go under headdata, which signParams excludes, so the signature covers
        // only the text fields.
        Tools.putParam(params, "headdata", headData);
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.UPDATE_PROFILE));
        request.setMultipart(true);
        request.setPostParams(params);
        request.configure(80308, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Updates the nickname by multipart signed POST. The game id is taken from GameConfig rather
     * than an argument, so the call always uses the game the SDK is configured for.
     */
    public final void updateNickname(UserInfo profile, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        Tools.putParam(params, "nickname", profile.nickName);
        Tools.putParam(params, "game_id", Integer.valueOf(GameConfig.gameId));
        Tools.putParam(params, "user_token", tokenOrDefault(profile.token));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.UPDATE_NICKNAME));
        request.setMultipart(true);
        request.setPostParams(params);
        request.configure(80308, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Fetches main-page data by unsigned GET; the caller's channel overrides the configured one.
     */
    public final void requestMainPage(int gameId, String channelId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", "" + gameId);
        params.put("channel_id", channelId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.MAIN_PAGE));
        request.setGetParams(params);
        request.configure(50008, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Lists topics in a category. Both sort fields are fixed at 0, and platform is set again to
     * android, the same value commonParams already put.
     */
    public final void getTopicList(int gameId,
            int category,
            String channelId,
            int pageNumber,
            int countPerPage,
            long time,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("category", "" + category);
        params.put("game_id", "" + gameId);
        params.put("pagesize", "" + countPerPage);
        params.put("sorttype", "0");
        params.put("sortby", "0");
        params.put("pageindex", "" + pageNumber);
        params.put("time", "" + time);
        params.put("platform", "android");
        params.put("channel_id", channelId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.TOPIC_LIST));
        request.setGetParams(params);
        request.configure(80101, new DefaultResponseParser(), listener);
        execute(request);
    }

    /** The game's topic categories: {"categories": [{"id", "name"}]}, read from getJson(). */
    public final void getTopicCategories(int gameId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", "" + gameId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.TOPIC_CATEGORIES));
        request.setGetParams(params);
        request.configure(80103, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Applies an action to a reply; like setTopicAction, but it also sends reply_id, with the
     * numeric values boxed and signed as decimal text.
     */
    public final void updateReplyAction(int gameId,
            int replyId,
            long topicId,
            int action,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("reply_id", replyId);
        params.put("topic_id", topicId);
        params.put("action", action);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REPLY_ACTION));
        request.setPostParams(params);
        request.configure(80114, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches SDK configuration. The caller's appKey overwrites the configured key, and the
     * version code is replaced by SdkVersion's. thirdparty_app_key is added only when sdkKey is
     * non-empty.
     */
    public final void getSdkConfig(String appKey,
            String sdkKey,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        if (!TextUtils.isEmpty(sdkKey))
            params.put("thirdparty_app_key", sdkKey);
        params.put("app_key", "" + appKey);
        params.put("sdk_versioncode", "" + SdkVersion.getVersionCode());
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.SDK_CONFIG));
        request.setGetParams(params);
        request.configure(80105, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Fetches game settings by unsigned GET; it is configured with the same code as
     * claimMessageRewards.
     */
    public void getGameSettings(int androidGameId, String channelId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", "" + androidGameId);
        params.put("platform", "android");
        params.put("channel_id", channelId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.GAME_SETTINGS));
        request.setGetParams(params);
        request.configure(90201, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Fetches the game store listing; the fields match getGameSettings, and only the endpoint and
     * code differ.
     */
    public void getStoreGames(int androidGameId, String channelId, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }

        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", "" + androidGameId);
        params.put("platform", "android");
        params.put("channel_id", channelId);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.GAME_STORE));
        request.setGetParams(params);
        request.configure(90301, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Checks for an app update. This is the only method without the isEnabled gate, so it sends
     * even when the portal side has disabled the service. sdkKey overwrites app_key and version
     * overwrites app_version.
     */
    public void checkUpdate(String sdkKey,
            String version,
            String channelId,
            ResponseListener listener) {
        LinkedHashMap<String, Object> params = commonParams();
        params.put("app_key", sdkKey);
        params.put("app_version", "" + version);
        params.put("channel_id", channelId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.CHECK_UPDATE));
        request.setGetParams(params);
        request.configure(70001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Lists leaderboard rows with an unsigned GET. user_id and type are sent only when non-null,
     * while cursor and count go in as boxed integers.
     */
    public void getLeaderboardList(String gameId,
            String userId,
            String leaderboardId,
            String type,
            int cursor,
            int count,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        if (userId != null)
            params.put("user_id", userId);
        params.put("leaderboard_id", leaderboardId);
        if (type != null)
            params.put("type", type);
        params.put("cursor", cursor);
        params.put("count", count);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LEADERBOARD_LIST));
        request.setGetParams(params);
        request.configure(50001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches leaderboard entries for a logged-in user. Here cursor and count are strings and are
     * put even when null.
     */
    public void getLeaderboardEntries(String gameId,
            String userToken,
            String userId,
            String leaderboardId,
            String type,
            String cursor,
            String count,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("user_id", userId);
        params.put("leaderboard_id", leaderboardId);
        if (type != null)
            params.put("type", type);
        params.put("cursor", cursor);
        params.put("count", count);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LEADERBOARD_ENTRIES));
        request.setGetParams(params);
        request.configure(50001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Pages through inbox messages. A null userToken means no token key is sent at all, while an
     * empty string or the literal null sends the session token through tokenOrDefault.
     */
    public void getMessages(String openUdid,
            String deviceId,
            String gameId,
            int lastMsgId,
            int pagesize,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("game_id", gameId);
        params.put("last_msg_id", lastMsgId + "");
        params.put("pagesize", pagesize + "");
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.MESSAGES));
        request.setGetParams(params);
        request.configure(60004, new DefaultResponseParser(), listener);

        execute(request);
    }
    
    /**
     * Fetches messages newer than lastMsgId, which is a string here and goes in unchanged; token
     * handling matches getMessages.
     */
    public void getNewMessages(String openUdid,
            String deviceId,
            String gameId,
            String lastMsgId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("game_id", gameId);
        params.put("last_msg_id", lastMsgId);
       
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.NEW_MESSAGES));
        request.setGetParams(params);
        request.configure(60003, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Fetches the message count by signed POST. When userToken is null, the token key is absent
     * from both the request and the signature.
     */
    public void getMessageCount(String openUdid,
            String deviceId,
            String gameId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("game_id", gameId);
      
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.MESSAGE_COUNT));
        request.setPostParams(params);
        request.configure(60001, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Lists friends for a logged-in user; joinGame is sent as decimal text under the joingame key.
     */
    public void getFriendList(String gameId,
            String userToken,
            String channelId,
            String appVersion,
            int joinGame,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("channel_id", channelId);
        params.put("platform", "android");
        params.put("joingame", joinGame + "");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.FRIEND_LIST));
        request.setGetParams(params);
        request.configure(50002, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Marks messages read by multipart signed POST. msgIds is passed through as a single string,
     * so its format is set entirely by the caller.
     */
    public void markMessagesRead(String deviceId,
            String openUdid,
            String gameId,
            String msgIds,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("game_id", gameId);
        params.put("msg_ids", msgIds);
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.MARK_MESSAGES_READ));
        request.setMultipart(true);
        request.setPostParams(params);
        request.configure(60006, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Claims rewards attached to a message. Unlike the other message calls it requires login
     * before anything is sent.
     */
    public void claimMessageRewards(String deviceId,
            String openUdid,
            String gameId,
            String msgId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("game_id", gameId);
        params.put("msg_id", msgId);
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.CLAIM_MESSAGE_REWARDS));
        request.setMultipart(true);
        request.setPostParams(params);
        request.configure(90201, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Page-index variant of getLeaderboardList on the same endpoint, taking its paging values as
     * strings.
     */
    @Deprecated
    public void getLeaderboardPage(String gameId,
            String userId,
            String leaderboardId,
            String type,
            String pageIndex,
            String pageSize,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        if (userId != null)
            params.put("user_id", userId);
        params.put("leaderboard_id", leaderboardId);
        if (type != null)
            params.put("type", type);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LEADERBOARD_LIST));
        request.setGetParams(params);
        request.configure(50001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches a user's rank on a leaderboard after both gates, with cursor and count as boxed
     * integers. No game_id is put here beyond what commonParams seeds.
     */
    public void getLeaderboardRank(String userId,
            String userToken,
            String leaderboardId,
            int cursor,
            int count,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("user_id", userId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("leaderboard_id", leaderboardId);
        params.put("cursor", cursor);
        params.put("count", count);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LEADERBOARD_RANK));
        request.setGetParams(params);
        request.configure(50001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Leaderboard rows for a user, with no login needed. As in getLeaderboardRank, game_id comes
     * only from commonParams, so it is absent when the configured game id is zero.
     */
    public void getLeaderboardByUser(String userId,
            String leaderboardId,
            int pageIndex,
            int pageSize,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("user_id", userId);
        params.put("leaderboard_id", leaderboardId);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.LEADERBOARD_BY_USER));
        request.setGetParams(params);
        request.configure(50001, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Clears the messages for the device and game by signed POST; token handling matches
     * getMessages.
     */
    public void clearMessages(String openUdid,
            String deviceId,
            String gameId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("game_id", gameId);
      
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.CLEAR_MESSAGES));
        request.setPostParams(params);
        request.configure(600011, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Deletes one message by signed POST. msgId is put before game_id, but sorting in signParams
     * makes that order irrelevant to the signature.
     */
    public void deleteMessage(String openUdid,
            String deviceId,
            String msgId,
            String gameId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("device_id", deviceId);
        params.put("open_udid", openUdid);
        params.put("msg_id", msgId);
        params.put("game_id", gameId);
       
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.DELETE_MESSAGE));
        request.setPostParams(params);
        request.configure(600010, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Reports that a promotion message was opened, by signed POST. The endpoint is a literal path
     * passed to ApiUrls.getUrl rather than a named constant.
     */
    public void reportPromotionOpened(String msgId, ResponseListener listener) {
        if (!isEnabled(listener))
            return;
        LinkedHashMap<String, Object> params = commonParams();
        params.put("msg_id", msgId);
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("game/message/promotion"));
        request.setPostParams(params);
        request.configure(500016, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Submits scores by signed POST after both gates; scores is passed through as a single string.
     */
    public void submitScore(String gameId,
            String userToken,
            String leaderboardId,
            String scores,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("leaderboard_id", leaderboardId);
        params.put("scores", scores);
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.SUBMIT_SCORE));
        request.setPostParams(params);
        request.configure(500014, new DefaultResponseParser(), listener);

        execute(request);
    }

    /**
     * Rejects every pending friend request by signed POST; it shares its configured code with
     * rejectFriendRequest.
     */
    public void rejectAllFriendRequests(String gameId,
            String userToken,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("signature", signParams(params));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REJECT_ALL_FRIEND_REQUESTS));
        request.setPostParams(params);
        request.configure(50011, new DefaultResponseParser(), listener);
        execute(request);
    }
    
    /**
     * Searches users by keyword after both gates with an unsigned GET. type is optional, and the
     * other values are put even when null.
     */
    public void searchUsers(String gameId,
            String userToken,
            String keyword,
            String type,
            String cursor,
            String count,
            String time, ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("keyword", keyword);
        if (type != null)
            params.put("type", type);
        params.put("cursor", cursor);
        params.put("count", count);
        params.put("time", time);
        
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.SEARCH_USERS));
        request.setGetParams(params);
        request.configure(50005, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Lists users after both gates. user_type and specify are added only when their arguments are
     * non-null, and extra is sent under the specify key.
     */
    public void getUserList(String gameId,
            String userToken,
            String count,
            String userType,
            String extra,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("count", count);
        if (userType != null)
            params.put("user_type", userType);
        if (extra != null)
            params.put("specify", extra);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.USER_LIST));
        request.setGetParams(params);
        request.configure(50005, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches recent friend requests; count is sent only when it is non-null and non-empty.
     */
    public void getRecentFriendRequests(String gameId, String userToken, String count,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        if (count != null) {
            if (!count.equals(""))
                params.put("count", count);
        }
        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.RECENT_FRIEND_REQUESTS));
        request.setGetParams(params);
        request.configure(500015, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Pages through friend requests, with cursor, count and time passed as strings.
     */
    public void getFriendRequests(String gameId,
            String userToken,
            String cursor,
            String count,
            String time,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("cursor", cursor);
        params.put("count", count);
        params.put("time", time);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.FRIEND_REQUESTS));
        request.setGetParams(params);
        request.configure(80305, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Sends a friend request to targetUserId by signed POST after both gates.
     */
    public void sendFriendRequests(String gameId,
            String userToken,
            String targetUserId,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("target_user_id", targetUserId);

        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.SEND_FRIEND_REQUESTS));
        request.setPostParams(params);
        request.configure(50009, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Accepts a friend request by id. It has the same shape as rejectFriendRequest but a different
     * endpoint and code.
     */
    public void acceptFriendRequest(String gameId,
            String userToken,
            String requestId,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("request_id", requestId);

        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.ACCEPT_FRIEND_REQUEST));
        request.setPostParams(params);
        request.configure(50010, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Rejects one friend request by id with a signed POST.
     */
    public void rejectFriendRequest(String gameId,
            String userToken,
            String requestId,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("request_id", requestId);

        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REJECT_FRIEND_REQUEST));
        request.setPostParams(params);
        request.configure(50011, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Removes a friend by signed POST after both gates.
     */
    public void removeFriend(String gameId,
            String userToken,
            String targetUserId,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        params.put("user_token", tokenOrDefault(userToken));
        params.put("target_user_id", targetUserId);

        params.put("signature", signParams(params));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.REMOVE_FRIEND));
        request.setPostParams(params);
        request.configure(500013, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Fetches recent activity. Login is required, yet a null userToken still leaves the token key
     * out entirely.
     */
    public void getRecentActivity(String gameId,
            String userToken,
            String time,
            ResponseListener listener) {
        if (!isEnabled(listener)) {
            return;
        }
        if (!checkLogin(listener)) {
            return;
        }
        LinkedHashMap<String, Object> params = commonParams();
        params.put("game_id", gameId);
        if (userToken != null)
            params.put("user_token", tokenOrDefault(userToken));
        params.put("time", time);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl(ApiUrls.RECENT_ACTIVITY));
        request.setGetParams(params);
        request.configure(50007, new DefaultResponseParser(), listener);
        execute(request);
    }

    /**
     * Drops the singleton so the next getInstance call constructs a new instance; references
     * callers already hold are not touched by this assignment.
     */
    @Override
    public void reset() {
        instance = null;
    }

}
