/*
 * Builds a new ProfileInfo on each call from LoginManager's current state, so a fresh call always
 * shows the current login.
 */
package com.elmetia.core;

import com.elmetia.login.LoginManager;

/**
 * The profile of the user now logged in, as the tabs show it.
 */
public class CurrentProfile {
    private static final CurrentProfile INSTANCE = new CurrentProfile();

    public static CurrentProfile getInstance() {
        return INSTANCE;
    }

    public ProfileInfo getProfile() {
        return new ProfileInfo(LoginManager.isLoggedIn());
    }
}
