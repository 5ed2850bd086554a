package com.elmetia.login;

/**
 * The login page's options: LoginConfig under the name the login page takes.
 */
public class LoginOptions extends LoginConfig {
}
