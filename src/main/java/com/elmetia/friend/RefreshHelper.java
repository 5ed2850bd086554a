/*
 * Fetches the friend list and decides what to push on the given page. It chains up to two
 * asynchronous requests. While pending is set, further refresh calls return at once, until open
 * runs. needRefresh starts true and changes only through setNeedRefresh.
 */
package com.elmetia.friend;

import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ChannelConfig;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.network.SocialApi;
import com.elmetia.page.MyFriendsPage;
import com.elmetia.page.Page;
import com.elmetia.page.RecentFriendRequestPage;
import com.elmetia.response.parse.UserPagination;

/**
 * Opens the friends tab's content over the page that routes to it: the friends page with the
 * friend list fetched here, or, while needRefresh holds, for a user with no friends yet but with
 * friend requests, the recent requests to accept first.
 */
public class RefreshHelper {
    private static boolean needRefresh = true;
    /** A refresh is on its way; the page showing again meanwhile opens nothing more. */
    private static boolean pending;

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public static void refresh(final Page page) {
        if (pending) {
            return;
        }
        pending = true;
        // The app id and token are captured once, so both requests of one refresh use the same
        // user.
        final String appId = String.valueOf(AppConfig.appId);
        final String token = UserManager.getInstance().getToken();
        SocialApi.getInstance().getFriendList(appId, token, ChannelConfig.channelId, "android", 0, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                final UserPagination friends = response.isSuccess() ? (UserPagination) response.parse() : null;
                // Example: a failed fetch (friends null) or a list of 3 friends opens the friends
                // page at once, while 0 friends with needRefresh set goes on to ask for recent
                // requests.
                if (!needRefresh || friends == null || friends.getCount() > 0) {
                    open(page, false, friends);
                    return;
                }
                SocialApi.getInstance().getRecentFriendRequests(appId, token, "20", new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse recent) {
                        // A failed request counts as no requests, so the friends page opens with
                        // the empty list.
                        boolean asked = recent.isSuccess() && ((UserPagination) recent.parse()).getCount() > 0;
                        open(page, asked, friends);
                    }
                });
            }
        });
    }

    /** A page is made only to be opened: making one puts it on the page stack. */
    private static void open(Page page, boolean recent, UserPagination friends) {
        // Cleared before the closed check, so a later refresh still works even when this page has
        // closed meanwhile.
        pending = false;
        if (!page.isClosed()) {
            page.pushPage(recent ? new RecentFriendRequestPage() : new MyFriendsPage(friends));
        }
    }
}
