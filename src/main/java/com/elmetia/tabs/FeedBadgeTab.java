/*
 * Drives a tab whose badge is visible while the session is logged in. It registers with
 * FriendManager and answers its setBadgeVisible callback the same way refresh does.
 */
package com.elmetia.tabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.SessionManager;
import com.elmetia.manager.FriendManager;
import com.elmetia.res.R;

public class FeedBadgeTab extends BaseTab implements FriendManager.FriendEventListener {

    public FeedBadgeTab(Activity activity, ViewGroup container) {
        super(activity, container);
        FriendManager.getInstance().register(this);
    }

    @Override
    protected void refresh() {
        // Re-derives badge visibility from the session on each TabManager.onResume.
        setBadgeVisible(SessionManager.getInstance().isLoggedIn());
    }

    @Override
    public boolean setBadgeVisible(boolean visible) {
        if (visible) {
            // Assumes the container holds a tab_badge view.
            container.findViewById(R.ResId.tab_badge).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.ResId.tab_badge).setVisibility(View.GONE);
        }

        return false;
    }

    @Override
    public void unbind() {
        // Unregisters from FriendManager so a discarded tab no longer receives badge callbacks.
        FriendManager.getInstance().unregister(this);
        super.unbind();
    }

}
