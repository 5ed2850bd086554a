/*
 * Exposes the community account to the game as static calls, each starting a SocialApi request and
 * answering through its own listener interface. On a successful login or rename, the parsed
 * UserInfo is handed to UserManager before the listener runs. A failure becomes a KTError through
 * errorOf, which KTFriendship and KTLeaderboard also use. Login-status changes reach the game
 * through NotificationCenter, with one Observer registered at a time. The current user is read
 * from LoginManager, while logout clears it through UserManager.
 */
package com.elmetia.open;

import com.elmetia.accountui.LoginViewPage;
import com.elmetia.activity.CommunityActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorMessages;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;

import java.util.Observable;
import java.util.Observer;

/**
 * The game's calls for the community account: log in as the game's user, the current user, log
 * out, user profiles and the nickname.
 */
public class KTAccountManager {
    /**
     * The status observer hears only notifications posted under this exact name.
     */
    private static final String LOGIN_STATUS_CHANGED = "elmetia.notification.account.loginstatuschanged";

    public interface KTLoginListener {
        void onLoginResult(boolean success, KTUser user, KTError error);
    }

    /** userId is the game's user id the login was asked for. */
    public interface KTGameUserLoginListener {
        void onLoginResult(boolean success, String userId, KTUser user, KTError error);
    }

    public interface OnLoginStatusChangedListener {
        void onLoginStatusChanged(boolean isLogin, KTUser user);
    }

    public interface OnGetUserInfoListener {
        void onGetUserInfoResult(boolean success, String userId, KTUser user, KTError error);
    }

    public interface OnSetNicknameListener {
        void onSetNicknameResult(boolean success, String nickname, KTUser user, KTError error);
    }

    /**
     * The observer set by setLoginStatusChangedListener. It is kept so the next call can remove
     * it, and it is null until the first call.
     */
    private static Observer statusObserver;

    /**
     * The KTError code is the response's sub-code, and its text comes from ErrorMessages for that
     * response.
     */
    static KTError errorOf(ApiResponse response) {
        return new KTError(response.getSubCode(), ErrorMessages.getMessage(response));
    }

    /** Logs in as the community user of the game's user (made on the server at the first login). */
    public static void loginWithGameUser(final String gameUserId, final KTGameUserLoginListener listener) {
        // The listener always gets gameUserId back as it was asked, on both success and failure,
        // so a game that sends several logins can match each answer.
        SocialApi.getInstance().getLoginUserInfo(gameUserId, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    listener.onLoginResult(false, gameUserId, null, errorOf(response));
                    return;
                }
                UserInfo user = (UserInfo) response.parse();
                // The user is saved before the listener hears of success, so the stored user is
                // already in place when the game reacts.
                UserManager.getInstance().saveUser(user);
                listener.onLoginResult(true, gameUserId, user.getInfo(), null);
            }
        });
    }

    /**
     * Opens the login view over the game. A login tells the listener the user; when closeable the
     * player may close the view instead, and the listener hears an error.
     */
    public static void showLoginView(final boolean closeable, final KTLoginListener listener) {
        // A supplier is passed rather than a built page. Closeable and the listener go to
        // LoginViewPage, which reports the result.
        CommunityActivity.open(AppContext.getContext(), () -> new LoginViewPage(closeable, listener));
    }

    public static KTUser currentAccount() {
        UserInfo user = LoginManager.getCurrentUser();
        // Null when LoginManager has no current user.
        return user == null ? null : user.getInfo();
    }

    public static boolean isLoggedIn() {
        return LoginManager.isLoggedIn();
    }

    public static void logout() {
        // Only clears the user through UserManager; no server request is made here.
        UserManager.getInstance().clearUser();
    }

    /** The listener hears of each login and logout, with the user logged in (null after a logout). */
    public static void setLoginStatusChangedListener(final OnLoginStatusChangedListener listener) {
        // Only one listener is kept: a second call removes the earlier observer, so the old
        // listener stops hearing changes.
        if (statusObserver != null) {
            NotificationCenter.removeObserver(statusObserver);
        }
        statusObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The notification's data is ignored and the state is read afresh on each change.
                // After a logout this passes false and whatever currentAccount then returns, which
                // is null when LoginManager has no user.
                listener.onLoginStatusChanged(isLoggedIn(), currentAccount());
            }
        };
        NotificationCenter.addObserver(statusObserver, LOGIN_STATUS_CHANGED);
    }

    public static void userProfile(final String userId, final OnGetUserInfoListener listener) {
        // The profile is asked for within this game's AppConfig.gameId. On failure the listener
        // gets a null user.
        SocialApi.getInstance().getUserProfile(AppConfig.gameId, userId, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    listener.onGetUserInfoResult(true, userId, ((UserInfo) response.parse()).getInfo(), null);
                } else {
                    listener.onGetUserInfoResult(false, userId, null, errorOf(response));
                }
            }
        });
    }

    /** Renames the current user; the server refuses an empty name. */
    public static void setNickname(final String nickname, final OnSetNicknameListener listener) {
        // A blank UserInfo carrying only the new nickname is sent to the server.
        UserInfo profile = new UserInfo();
        profile.nickName = nickname;
        SocialApi.getInstance().updateNickname(profile, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    listener.onSetNicknameResult(false, nickname, null, errorOf(response));
                    return;
                }
                UserInfo user = (UserInfo) response.parse();
                // The answer goes to UserManager.updateUser before the listener hears of success.
                // The listener gets the server's user, not the nickname as sent.
                UserManager.getInstance().updateUser(user);
                listener.onSetNicknameResult(true, nickname, user.getInfo(), null);
            }
        });
    }
}
