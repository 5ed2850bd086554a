/*
 * Callback contract for the outcome of a login or registration request.
 */
package com.elmetia.account;

/**
 * Hears how a login or registration ended: ok, the server's sub-code (-1 on success) and its
 * message.
 */
public interface RegisterInfo {
    void onResult(boolean ok, int code, String info);
}
