/*
 * Serves as the login prompt that FriendRoutePage pushes when no user is logged in, and triggers a
 * refresh once a login happens. The constructor subscribes the page to the account login
 * notification. Its only clickable id is the login button, whose click pushes a LoginPage with a
 * new LoginCallback. When update receives a Notification with the login name,
 * RefreshHelper.refresh is called with this page. getMoreMenu adds an analytics entry only when
 * config flag 2 is enabled.
 */
package com.elmetia.page;

import android.view.View;

import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.elmetia.friend.RefreshHelper;
import com.elmetia.login.LoginCallback;
import com.elmetia.model.AppConfig;
import com.elmetia.res.R;

import java.util.Hashtable;
import java.util.Observable;

public class FriendLoginPage extends Page {
    public FriendLoginPage() {
        super(false);
        NotificationCenter.addObserver(this, "elmetia.notification.account.login");
    }

    protected int getLayoutId() {
        return R.ResLayout.friendLoginPage;
    }

    protected void onViewReady(View container) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected Hashtable<String, Object> getMoreMenu() {
        // Stays null unless flag 2 is on, so the caller gets null rather than an empty table.
        Hashtable extendSetting = null;
        if(AppConfig.isEnabled(2)) {
            extendSetting = new Hashtable();
            extendSetting.put("analytics", "friends");
        }

        return extendSetting;
    }

    protected void onFirstDisplay() {
    }

    public int[] getClickableIds() {
        return new int[]{R.ResId.loginButton};
    }

    protected void onClosing() {
        super.onClosing();
    }

    public void onClick(View view) {
        if(view.getId() == R.ResId.loginButton) {
            this.pushPage(new LoginPage(false, new LoginCallback()));
        }

    }

    public void update(Observable observable, Object data) {
        if(data != null && data instanceof Notification) {
            String key = ((Notification)data).name;
            if("elmetia.notification.account.login".equals(key)) {
                RefreshHelper.refresh(this);
            }
        }

    }
}
