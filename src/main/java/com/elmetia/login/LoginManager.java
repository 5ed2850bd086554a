package com.elmetia.login;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.manager.UserManager;
import com.elmetia.model.UserInfo;

/**
 * The login state the pages ask about. It reads the user UserManager keeps, so it agrees with
 * SocialApi's login checks.
 */
public class LoginManager {
    /** The current user's id when getInstance() was called. */
    public String userId;

    public static LoginManager getInstance() {
        LoginManager manager = new LoginManager();
        manager.userId = UserManager.getInstance().getUserId();
        return manager;
    }

    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    /** True once a login has finished and its user is kept. */
    public static boolean isLoginReady() {
        return isLoggedIn();
    }

    public static UserInfo getCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    public static UserInfo getAccount() {
        return getCurrentUser();
    }

    public static String getCurrentAccount() {
        return UserManager.getInstance().getUserId();
    }

    /** Keeps the account (e.g. its remember flag) as the current user. */
    public static void saveAccount(Context context, UserInfo account) {
        UserManager.getInstance().updateUser(account);
    }

    /** The nickname of the user now or last logged in. */
    public static String getLastNickname() {
        return UserManager.getInstance().getLastNickname();
    }

    /** A guest is logged in, so a login now binds an account to the guest's progress. */
    public static boolean isBindingMode() {
        return isLoggedIn() && isGuest();
    }

    /** A guest has neither email, password nor SNS sign-in to log in again with. */
    public static boolean isGuest() {
        UserInfo user = getCurrentUser();
        return user == null || (TextUtils.isEmpty(user.email) && user.hasPassword == 0
                && TextUtils.isEmpty(user.snsType));
    }
}
