/*
 * Sits between SocialApi and a ResponseCallback and drops answers that arrive after the owner
 * closed. onResponse checks the owner by reflection. It then runs either the callback followed by
 * onComplete, or onCancelled followed by onCancel. Subclasses override these empty hooks.
 */
package com.elmetia.task;

import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.callback.ResponseListener;

/**
 * A SocialApi listener tied to the page or controller that sent the request: the answer goes to
 * the callback, unless the owner has closed meanwhile, when onCancelled and onCancel run instead.
 */
public class SetEventTask implements ResponseListener {
    private final Object owner;
    private final ResponseCallback callback;

    public SetEventTask(Object owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (ownerClosed()) {
            onCancelled();
            onCancel();
        } else if (callback != null) {
            callback.onResponse(response);
            onComplete();
        }
    }

    /** After the callback took the answer. */
    public void onComplete() {
    }

    /** Before the request goes out. */
    public void onPrepare() {
    }

    public void onCancelled() {
    }

    public void onCancel() {
    }

    // Pages say isClosed(), controllers isDestroyed(); other owners never close.
    private boolean ownerClosed() {
        // The loop returns on the first method the owner has, so isClosed decides even if
        // isDestroyed also exists. A null owner, or one with neither method, counts as open.
        for (String name : new String[] {"isClosed", "isDestroyed"}) {
            try {
                return Boolean.TRUE.equals(owner.getClass().getMethod(name).invoke(owner));
            } catch (Exception e) {
                // the owner has no such method
            }
        }
        return false;
    }
}
