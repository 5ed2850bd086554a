/*
 * Callback contract passing a registration screen's outcome to the screen beneath it.
 */
package com.elmetia.account;

/**
 * Hears how a registration screen ended, so the login screen below it can finish too.
 */
public interface ResultCallback {
    void onResult(boolean ok, int code, Object result);
}
