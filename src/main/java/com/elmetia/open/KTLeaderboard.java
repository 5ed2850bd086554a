/*
 * Gives the game score reporting and three kinds of paged leaderboard reads over SocialApi. All
 * three reads share pageOf, which turns a response into a KTLeaderboardPaginator through
 * LeaderboardPagination, or into a KTError. Each read then forwards the result to its own
 * listener, adding the leaderboard id. Each read sends the current user's id from UserManager, so
 * it reflects whoever is logged in when the call is made. cursor and limit pass through unchanged.
 */
package com.elmetia.open;

import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.network.SocialApi;
import com.elmetia.response.parse.LeaderboardPagination;

/**
 * The game's calls for leaderboards: report a score, and pages of the board among the current
 * user's friends, among this game's players and among all players. A page starts at cursor (an
 * index) and holds up to limit entries.
 */
public class KTLeaderboard {
    public interface OnReportScoreListener {
        void onReportScoreResult(boolean success, String leaderboardId, long score, KTError error);
    }

    public interface OnGetFriendsLeaderboardListener {
        void onGetFriendsLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator,
                KTError error);
    }

    public interface OnGetGameLeaderboardListener {
        void onGetGameLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator,
                KTError error);
    }

    public interface OnGetLeaderboardListener {
        void onGetLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator,
                KTError error);
    }

    /** One page's answer for the three kinds of board. */
    private interface PageListener {
        void onPage(boolean success, KTLeaderboardPaginator paginator, KTError error);
    }

    /**
     * Builds the one ResponseListener all three reads use, so parsing and error mapping stay the
     * same across board kinds. On failure the paginator is null.
     */
    private static ResponseListener pageOf(final PageListener listener) {
        return new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    listener.onPage(true, LeaderboardPagination.fromJson(response.getJson()).toPaginator(), null);
                } else {
                    listener.onPage(false, null, KTAccountManager.errorOf(response));
                }
            }
        };
    }

    public static void reportScore(final long score, final String leaderboardId, final OnReportScoreListener listener) {
        // The score goes as decimal text (1500L becomes "1500"), and the game id goes as text too.
        SocialApi.getInstance().submitScore("" + AppConfig.gameId, null, leaderboardId, "" + score,
                new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // success mirrors response.isSuccess(), and the error is null exactly when it is
                // true. leaderboardId and score echo the call's arguments.
                listener.onReportScoreResult(response.isSuccess(), leaderboardId, score,
                        response.isSuccess() ? null : KTAccountManager.errorOf(response));
            }
        });
    }

    public static void friendsLeaderboard(final String leaderboardId, int cursor, int limit,
            final OnGetFriendsLeaderboardListener listener) {
        // Friends board: cursor and limit are sent as strings, so cursor 20 and limit 10 become
        // "20" and "10".
        SocialApi.getInstance().getLeaderboardEntries("" + AppConfig.gameId, null, UserManager.getInstance().getUserId(),
                leaderboardId, null, "" + cursor, "" + limit, pageOf(new PageListener() {
            @Override
            public void onPage(boolean success, KTLeaderboardPaginator paginator, KTError error) {
                listener.onGetFriendsLeaderboardResult(success, leaderboardId, paginator, error);
            }
        }));
    }

    public static void gameLeaderboard(final String leaderboardId, int cursor, int limit,
            final OnGetGameLeaderboardListener listener) {
        // Game board: cursor and limit go as ints, and the game id as text.
        SocialApi.getInstance().getLeaderboardList("" + AppConfig.gameId, UserManager.getInstance().getUserId(),
                leaderboardId, null, cursor, limit, pageOf(new PageListener() {
            @Override
            public void onPage(boolean success, KTLeaderboardPaginator paginator, KTError error) {
                listener.onGetGameLeaderboardResult(success, leaderboardId, paginator, error);
            }
        }));
    }

    public static void globalLeaderboard(final String leaderboardId, int cursor, int limit,
            final OnGetLeaderboardListener listener) {
        // Unlike the other two reads, no game id is sent here.
        SocialApi.getInstance().getLeaderboardRank(UserManager.getInstance().getUserId(), null, leaderboardId,
                cursor, limit, pageOf(new PageListener() {
            @Override
            public void onPage(boolean success, KTLeaderboardPaginator paginator, KTError error) {
                listener.onGetLeaderboardResult(success, leaderboardId, paginator, error);
            }
        }));
    }
}
