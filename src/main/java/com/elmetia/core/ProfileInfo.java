/*
 * An immutable value holding only whether a user was logged in when CurrentProfile built it.
 */
package com.elmetia.core;

/**
 * What the tabs show of the current user's profile.
 */
public class ProfileInfo {
    private final boolean loggedIn;

    public ProfileInfo(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
