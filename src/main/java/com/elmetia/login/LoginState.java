/*
 * Holds a single record, the last save, shared by all callers under the class lock. getState hands
 * it back only while the current user is still the account it was saved for. Any other logged-in
 * user gets a fresh state of type 1.
 */
package com.elmetia.login;

import android.app.Activity;

import com.elmetia.manager.UserManager;
import com.elmetia.model.UserInfo;

/**
 * How the current user logged in, so the login page can log in again the same way: 1 by default
 * (a way it can't repeat), 2 with an email and password, 3 with a kept account, 4 as the game's
 * user. Kept in memory only, for the user of the last such login.
 */
public class LoginState {
    public int type = 1;
    public String gameUser;
    public UserInfo account;
    public String email;
    public String password;
    /**
     * Each save replaces it whole; it is never edited in place.
     */
    private static LoginState last;

    /** The way the current user logged in, or null when nobody is logged in. */
    public static synchronized LoginState getState(Activity activity) {
        String current = UserManager.getInstance().getUserId();
        if (current == null) {
            return null;
        }
        // Matching by user id means a save for one account stops applying once another user logs
        // in, even before a new save.
        return last != null && current.equals(last.account.userId) ? last : new LoginState();
    }

    /** Keeps the way the account just logged in. */
    public static synchronized void save(int type, String email, String password, String gameUser, UserInfo account) {
        LoginState state = new LoginState();
        state.type = type;
        state.email = email;
        state.password = password;
        state.gameUser = gameUser;
        state.account = account;
        last = state;
    }
}
