/*
 * A lazily created singleton that observes the login-status notification UserManager posts. Each
 * notification posts CurrentProfile's profile to the listeners, and a listener that refuses keeps
 * it for getLastProfile.
 */
package com.elmetia.manager;

import com.elmetia.core.CurrentProfile;
import com.elmetia.core.ProfileInfo;
import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;

import java.util.Observable;
import java.util.Observer;

/**
 * Hands the current user's profile to its listeners whenever the login status changes.
 */
public class ProfileManager extends ListenerRegistry implements Observer {
    private static ProfileManager instance;

    public interface ProfileListener {
        boolean onProfileChanged(ProfileInfo profile);
    }

    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
            // Subscribes only when the instance is first made, so the observer is added once.
            NotificationCenter.addObserver(instance, "elmetia.notification.account.loginstatuschanged");
        }
        return instance;
    }

    public Object getLastProfile(Object listener) {
        return collect(listener);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Notification) {
            // Reads the profile at the moment the notification arrives, not from what the
            // notification carries.
            post(CurrentProfile.getInstance().getProfile());
        }
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((ProfileListener) listener).onProfileChanged((ProfileInfo) change);
    }
}
