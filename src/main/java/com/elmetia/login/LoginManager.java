/*
 * Static helpers for the login state that read and write the one user UserManager holds, so a save
 * here is seen at once by every other reader. Logging in with a kept account saves it as the
 * current user, records the way as LoginState type 3, then tells the listener. The guest checks
 * look only at fields the kept user carries.
 */
package com.elmetia.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.manager.UserManager;
import com.elmetia.model.UserInfo;
import com.elmetia.open.KTAccountManager;

/**
 * The login state the pages ask about. It reads the user UserManager keeps, so it agrees with
 * SocialApi's login checks.
 */
public class LoginManager {
    /** The current user's id when getInstance() was called. */
    public String userId;

    /**
     * Returns a new object on each call, with the user id copied at that moment; it does not
     * follow later logins.
     */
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

    /** Logs in as the community user of the game's user (KTAccountManager's login). */
    public static void loginWithGameUser(String gameUser, KTAccountManager.KTGameUserLoginListener listener) {
        KTAccountManager.loginWithGameUser(gameUser, listener);
    }

    /** Logs in again with a kept account, taking up its session. */
    public static void loginWithAccount(UserInfo account, KTAccountManager.KTLoginListener listener) {
        // Saving first makes getCurrentUser and the login-status notification reflect the account
        // before the listener runs.
        UserManager.getInstance().saveUser(account);
        // Type 3 lets the login page repeat this login with the same account later.
        LoginState.save(3, null, null, null, account);
        if (listener != null) {
            listener.onLoginResult(true, account.getInfo(), null);
        }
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
        // With no user kept this is true, so isGuest alone can't tell a guest from nobody;
        // isBindingMode adds isLoggedIn for that.
        UserInfo user = getCurrentUser();
        return user == null || (TextUtils.isEmpty(user.email) && user.hasPassword == 0
                && TextUtils.isEmpty(user.snsType));
    }

    /**
     * Lays out a view of the account screens' stepped layout (step 1): the views stand apart by
     * their place in it (0 the fields, 1 the button, 2 the terms, 3 the footer).
     */
    public static void adjustView(Context context, View view, int step, int index) {
        // Does nothing outside step 1, for a null view, or when the view's layout params carry no
        // margins.
        if (step != 1 || view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        // This is 8 dp in pixels. At density 2 the gap is 16, so index 0 gets a 16 px top margin
        // and index 3 gets 64.
        int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = gap * (index + 1);
        view.requestLayout();
    }
}
