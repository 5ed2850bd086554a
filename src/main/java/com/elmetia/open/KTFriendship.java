/*
 * Wraps SocialApi's friend calls for the game. Each call sends the game id as text and answers on
 * a listener, turning a failed response into a KTError with KTAccountManager.errorOf. The friends
 * list is built straight from the response JSON, while friend requests return the count parsed
 * into SuccessCountResult. The requests view opens inside CommunityActivity.
 */
package com.elmetia.open;

import android.text.TextUtils;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.page.FriendRequestListPage;
import com.elmetia.response.parse.SuccessCountResult;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The game's calls for the current user's friends: the friends list and friend requests.
 */
public class KTFriendship {
    public interface OnGetFriendsListener {
        void onGetFriendsResult(boolean success, ArrayList<KTUser> friends, int cursor, KTError error);
    }

    /** count is the number of requests the server took. */
    public interface OnAddFriendsListener {
        void onAddFriendResult(boolean success, int count, KTError error);
    }

    public static void friendList(final OnGetFriendsListener listener) {
        // Always asks for the first page (cursor 0) on the current ChannelConfig channel with
        // platform "android"; the second argument is null.
        SocialApi.getInstance().getFriendList("" + AppConfig.gameId, null, ChannelConfig.channelId, "android", 0,
                new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    // On failure the list is null and the cursor is 0.
                    listener.onGetFriendsResult(false, null, 0, KTAccountManager.errorOf(response));
                    return;
                }
                ArrayList<KTUser> friends = new ArrayList<KTUser>();
                JSONArray users = response.getJson().optJSONArray("users");
                // A missing users array gives an empty list, not a failure. Each entry becomes a
                // KTUser through UserInfo.fromJson.
                for (int i = 0; users != null && i < users.length(); i++) {
                    friends.add(UserInfo.fromJson(users.optJSONObject(i)).getInfo());
                }
                // optInt gives 0 when next_cursor is absent, the same value a failure reports.
                listener.onGetFriendsResult(true, friends, response.getJson().optInt("next_cursor"), null);
            }
        });
    }

    /** Asks each user to be the current user's friend; where the game found them (source) is not sent. */
    public static void sendFriendRequests(int source, ArrayList<String> userIds, final OnAddFriendsListener listener) {
        // The ids go as one comma-joined string: for example, ["a", "b"] becomes "a,b".
        SocialApi.getInstance().sendFriendRequests("" + AppConfig.gameId, null, TextUtils.join(",", userIds),
                new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // On success the count comes from the parsed SuccessCountResult; on failure it
                    // is 0.
                    listener.onAddFriendResult(true, ((SuccessCountResult) response.parse()).getSuccessCount(), null);
                } else {
                    listener.onAddFriendResult(false, 0, KTAccountManager.errorOf(response));
                }
            }
        });
    }

    /** Opens the friend requests the current user was sent, over the game. */
    public static void showFriendRequestsView() {
        // FriendRequestListPage::new supplies a fresh page to CommunityActivity.
        CommunityActivity.open(AppContext.getContext(), FriendRequestListPage::new);
    }
}
