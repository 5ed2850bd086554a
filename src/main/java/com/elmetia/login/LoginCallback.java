package com.elmetia.login;

/**
 * The login page's options (LoginConfig) under the name some of its callers use.
 */
public class LoginCallback extends LoginOptions {
}
