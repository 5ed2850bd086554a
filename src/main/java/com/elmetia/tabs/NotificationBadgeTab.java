/*
 * Drives a tab whose badge follows ErrorHandler's unread flag. The MessagePagination passed to
 * onNotification is ignored, so the badge depends only on that flag. The constructor calls
 * onNotification(null) to set the initial badge state.
 */
package com.elmetia.tabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.ErrorHandler;
import com.elmetia.manager.ListenerManager;
import com.elmetia.res.R;
import com.elmetia.response.parse.MessagePagination;

public class NotificationBadgeTab extends BaseTab implements ListenerManager.NotificationListener {
	
	public NotificationBadgeTab(Activity activity, ViewGroup container) {
		super(activity, container);
		ListenerManager.getInstance().register(this);
		onNotification(null);
	}

    @Override
    protected void refresh() {
        // Re-checks the unread flag only if ListenerManager has recorded a notification for this
        // listener.
        if (ListenerManager.getInstance().getLastNotification(this) != null) {
            onNotification(null);
        }
    }

    @Override
	public void unbind() {
		ListenerManager.getInstance().unregister(this);
		super.unbind();
	}

	@Override
	public boolean onNotification(MessagePagination pagination) {
	    if (ErrorHandler.getInstance().hasUnread()) {
			// Assumes the container holds a tab_badge view.
			container.findViewById(R.ResId.tab_badge).setVisibility(View.VISIBLE);
		} else {
			container.findViewById(R.ResId.tab_badge).setVisibility(View.GONE);
			
		}
		return false;
	}
	

}
