/*
 * Decides what to show on tab index 2: a refresh for a logged-in user, or a pushed FriendLoginPage
 * otherwise. First display clears the session dirty flag and reloads the channel config;
 * onDisplayed and update both act only while the tab manager's current index is 2.
 */
package com.elmetia.page;

import android.view.View;

import com.kryptanium.util.KTLog;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.SessionManager;
import com.elmetia.friend.RefreshHelper;
import com.elmetia.login.LoginManager;
import com.elmetia.res.R;
import com.elmetia.tabs.TabManager;

import java.util.Observable;

public class FriendRoutePage extends Page {
    public FriendRoutePage(boolean standalone) {
        super(standalone);
    }

    protected int getLayoutId() {
        return R.ResLayout.friendRoutePage;
    }

    protected void onViewReady(View container) {
    }

    protected void onFirstDisplay() {
        SessionManager.getInstance().setDirty(false);
        ChannelConfig.getInstance().reload();
    }

    public int[] getClickableIds() {
        return null;
    }

    public void onDisplayed() {
        if(TabManager.getInstance().getCurrentIndex() == 2) {
            KTLog.v("YpFriendRoutePage", "onDisplayed");
            boolean loggedIn = LoginManager.isLoggedIn();
            if(loggedIn) {
                RefreshHelper.refresh(this);
            } else {
                this.pushPage(new FriendLoginPage());
            }

        }
    }

    /**
     * Notifications that arrive while another tab index is current are dropped, not forwarded to
     * the base update.
     */
    public void update(Observable observable, Object data) {
        if(TabManager.getInstance().getCurrentIndex() == 2) {
            super.update(observable, data);
        }
    }
}
