/*
 * Derives the login state from UserManager instead of storing it: a user is logged in exactly when
 * UserManager has a current user, and the token also comes from UserManager. setLoggedIn(true)
 * does nothing, so a login must go through UserManager.
 */
package com.elmetia.core;

import com.elmetia.manager.UserManager;

/**
 * The login session: whether a user is logged in and the token requests carry. Both follow the
 * user UserManager keeps.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private boolean dirty;
    private boolean autoLogin = true;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        // Computed on each call, so it turns false as soon as clearUser runs.
        return UserManager.getInstance().getCurrentUser() != null;
    }

    /** Logging out forgets the user; logging in is done by saving one (UserManager.saveUser). */
    public void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            UserManager.getInstance().clearUser();
        }
    }

    public String getUserToken() {
        return UserManager.getInstance().getToken();
    }

    /** Marks the friends data as needing a reload. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Whether the user is logged in again when the game starts. */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
