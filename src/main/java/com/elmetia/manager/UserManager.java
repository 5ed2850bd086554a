/*
 * A lazily created singleton; every read and write of the user goes through getCurrentUser and
 * setCurrentUser under the instance lock. Each set flags every added listener as changed. It posts
 * the login-status notification only when the user id differs from before. Listeners are held
 * weakly, so one that is garbage collected drops out without being removed.
 */
package com.elmetia.manager;

import android.text.TextUtils;

import com.elmetia.model.UserInfo;
import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The current user (null while logged out) and its session token, as the last login saved it.
 * Listeners registered here learn, when they next ask, that the user changed since.
 */
public class UserManager {
    private static UserManager instance;
    /**
     * Null means logged out; getUserId and the token getters then return null.
     */
    private UserInfo currentUser;
    /**
     * Survives a logout, because clearUser passes null and only a non-null nickname replaces it.
     */
    private String lastNickname;
    /**
     * A value of true means the user changed since that key last asked.
     */
    private final Map<Object, Boolean> changed = new WeakHashMap<Object, Boolean>();

    /** A page that keeps its view of the user's counts in step with the user. */
    public interface SessionListener {
        boolean negateFlag(boolean idle);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public synchronized UserInfo getCurrentUser() {
        return currentUser;
    }

    public UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public String getUserId() {
        UserInfo user = getCurrentUser();
        return user == null ? null : user.userId;
    }

    /** The nickname of the user now or last logged in. */
    public synchronized String getLastNickname() {
        return lastNickname;
    }

    public String getToken() {
        UserInfo user = getCurrentUser();
        return user == null ? null : user.token;
    }

    public String getLoginToken() {
        return getToken();
    }

    public String getSessionToken() {
        return getToken();
    }

    /**
     * Keeps a logged-in user; a user without a token keeps the current token. A login, logout or
     * change of user is posted as "elmetia.notification.account.loginstatuschanged".
     */
    public synchronized void setCurrentUser(UserInfo user) {
        String before = getUserId();
        // Carrying the old token over lets a profile update without a token keep the session. It
        // writes into the passed object itself.
        if (user != null && user.token == null && currentUser != null) {
            user.token = currentUser.token;
        }
        currentUser = user;
        if (user != null && user.nickName != null) {
            lastNickname = user.nickName;
        }
        // Every set raises the flags, even one that keeps the same user.
        for (Map.Entry<Object, Boolean> entry : changed.entrySet()) {
            entry.setValue(Boolean.TRUE);
        }
        // Logging in, logging out or switching user changes the id, while an update of the same
        // user posts nothing.
        if (!TextUtils.equals(before, getUserId())) {
            NotificationCenter.post(new Notification("elmetia.notification.account.loginstatuschanged"));
        }
    }

    public void saveUser(UserInfo user) {
        setCurrentUser(user);
    }

    public void updateUser(UserInfo user) {
        setCurrentUser(user);
    }

    public void clearUser() {
        setCurrentUser(null);
    }

    public synchronized void addListener(Object listener) {
        changed.put(listener, Boolean.FALSE);
    }

    /** Whether the user changed since the listener last asked (or was added). */
    public synchronized boolean getEvent(Object listener) {
        // Asking also adds an unknown listener and always resets the flag, so a true is seen only
        // once: set, ask (true), ask (false).
        Boolean was = changed.put(listener, Boolean.FALSE);
        return Boolean.TRUE.equals(was);
    }

    /** The user's change since the listener last asked, as an event, or null. */
    public CallbackEvent getPendingEvent(Object listener) {
        return getEvent(listener) ? new CallbackEvent() : null;
    }

    public boolean refresh(Object listener) {
        return getEvent(listener);
    }

    public boolean bindPage(Object page) {
        return getEvent(page);
    }
}
