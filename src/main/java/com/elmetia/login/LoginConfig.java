/*
 * Holds a login screen's options as plain public fields. Callers fill them before opening the
 * page, and the account controllers read them back. On a successful login, successHandler runs
 * before loginListener.
 */
package com.elmetia.login;

import android.content.Context;

import com.elmetia.open.KTAccountManager;

/**
 * How a login screen is opened and whom it tells of the result. The login page and the account
 * controllers take it under several names (LoginOptions, LoginCallback, LoginParams,
 * LoginListener), which are this class.
 */
public class LoginConfig {
    /** Runs when a login on the account controllers succeeds, before loginListener hears it. */
    public SuccessHandler successHandler;
    /** Hears a login on the account controllers: (true, the user, null). */
    public KTAccountManager.KTLoginListener loginListener;
    /** The login view may be closed without logging in. */
    public boolean allowSkip;
    /** 1 offers the full login even to a guest, who otherwise gets the binding layout. */
    public int loginMode;
    /** The layout step of the account controllers (1 = the stepped layout). */
    public int step;
    /** 1 skips the logged-in view of the login page. */
    public int loginType;
    /** The login page can't be left with Back. */
    public boolean noBack;
    /** The login page was opened because the user's token expired. */
    public boolean tokenExpired;

    /**
     * The callback has a single method, so a lambda or an anonymous class can serve as the
     * handler.
     */
    public interface SuccessHandler {
        void handle(Context context);
    }
}
