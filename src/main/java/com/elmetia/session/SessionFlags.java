/*
 * Thin static wrapper that passes the active flag to SessionManager's logged-in state.
 */
package com.elmetia.session;

import com.elmetia.core.SessionManager;

/**
 * Whether the login session is active; making it inactive logs the user out.
 */
public class SessionFlags {
    public static void setActive(boolean active) {
        SessionManager.getInstance().setLoggedIn(active);
    }
}
