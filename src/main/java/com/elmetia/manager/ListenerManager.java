/*
 * A singleton registry for message-box answers; each listener gets the posted MessagePagination. A
 * listener that refuses it keeps it for getLastNotification.
 */
package com.elmetia.manager;

import com.elmetia.response.parse.MessagePagination;

/**
 * Tells the message badges that the message box's answer changed (null once the messages were
 * read).
 */
public class ListenerManager extends ListenerRegistry {
    private static final ListenerManager INSTANCE = new ListenerManager();

    public interface NotificationListener {
        boolean onNotification(MessagePagination pagination);
    }

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public Object getLastNotification(Object listener) {
        return collect(listener);
    }

    public void setMessagePagination(MessagePagination pagination) {
        // Null may be posted. A refused null is kept as null, so getLastNotification then returns
        // null as though nothing were pending.
        post(pagination);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((NotificationListener) listener).onNotification((MessagePagination) change);
    }
}
