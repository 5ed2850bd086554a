/*
 * Mixes static settings the game assigns directly with a singleton that keeps the login type in
 * memory and the last account and SNS in a private preferences file. The preference accessors go
 * through AppContext.getContext, so AppContext.init must run first. reload fills the channel id
 * from the plugin framework only when the game left it empty. deliverRewards passes rewards to the
 * game's receiver.
 */
package com.elmetia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.elmetia.model.UserInfo;
import com.elmetia.open.KTRewardItem;
import com.elravik.framework.java.ElraVik;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the SDK knows of the game's channel and of how the player last logged in: the channel
 * id, display settings, the last account and sign-in method (kept in the app's preferences), and
 * where rewards go.
 */
public class ChannelConfig {
    /** The channel the game was published through; set by the game. */
    public static String channelId = "";
    /** Whether tab views are tracked. */
    public static boolean enabled = true;
    /** The friends tab shows only the add-friend page. */
    public static boolean isSimpleMode;
    /** The game's orientation (Configuration.ORIENTATION_*), 0 when not fixed. */
    public static int orientation;
    /** The SNS offered as the one sign-in button, or null for a choice of all. */
    public static String defaultSns;
    /** The name of the account screens' theme, or null for the default. */
    public static String themeName;
    /** Receives rewards the player claimed, for the game. */
    public static RewardsReceiver rewardsReceiver;

    private static final ChannelConfig INSTANCE = new ChannelConfig();
    /**
     * The name of the preferences file that holds last_account and last_sns; clearLoginData wipes
     * every key in it.
     */
    private static final String PREFS = "elmetia_channel";
    /**
     * Platform names that count as non-SNS logins; onLoginSuccess stores no SNS for any of them.
     */
    private static final String[] NOT_SNS = {"email", "emal", "gameUser", "type_email"};
    private static Bitmap avatar;
    private String loginType;

    public interface RewardsReceiver {
        void onDispatchRewards(ArrayList<KTRewardItem> rewards);
    }

    public static ChannelConfig getInstance() {
        return INSTANCE;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    /** The player's avatar picture, once loaded. */
    public static void setAvatar(Bitmap bitmap) {
        avatar = bitmap;
    }

    private static SharedPreferences prefs() {
        // Resolved on each call from whatever context AppContext returns. An activity and the
        // application open the same app preferences file by this name.
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** How the current login started ("type_email", "type_sns"). */
    public void setLoginType(String type) {
        loginType = type;
    }

    public void onLogin(String type) {
        setLoginType(type);
    }

    public void onLogout() {
        loginType = null;
    }

    public void saveAccount(String account) {
        prefs().edit().putString("last_account", account).apply();
    }

    public String getLastAccount() {
        return prefs().getString("last_account", null);
    }

    /** Remembers the SNS a login used; an email or game-user login clears it. */
    public void onLoginSuccess(String account, String platform) {
        // Example: a platform not in NOT_SNS is stored as it is, while "type_email" or null store
        // null, which SharedPreferences treats as removing last_sns.
        boolean sns = platform != null && !Arrays.asList(NOT_SNS).contains(platform);
        prefs().edit().putString("last_sns", sns ? platform : null).apply();
    }

    public void saveLoginPlatform(UserInfo user, String platform) {
        onLoginSuccess(user == null ? null : user.userId, platform);
    }

    /** The SNS of the last login, or null. */
    public String getLastSns() {
        return prefs().getString("last_sns", null);
    }

    public void clearLoginData() {
        loginType = null;
        // Clears the whole file, so the last account and the last SNS are both forgotten along
        // with the in-memory login type.
        prefs().edit().clear().apply();
    }

    public boolean isToastEnabled() {
        return true;
    }

    /** Takes the channel id from the plugin framework when the game set none. */
    public void reload() {
        // Both null and empty count as unset, so a channel id the game set is never overwritten.
        if (channelId == null || channelId.isEmpty()) {
            channelId = ElraVik.getInstance().getChannelId();
        }
    }

    public void deliverRewards(ArrayList<KTRewardItem> rewards) {
        // With no receiver set, the rewards are dropped.
        if (rewardsReceiver != null) {
            rewardsReceiver.onDispatchRewards(rewards);
        }
    }
}
