/*
 * A singleton that interprets new-messages answers. A success sets the unread flag from the parsed
 * message count, and a failure shows ErrorMessages' text as a short toast unless setSilent(true)
 * was called. A failure leaves the unread flag as it was.
 */
package com.elmetia.core;

import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.cache.ApiResponse;
import com.elmetia.response.parse.MessagePagination;

/**
 * Handles the answer to the new-messages request: it remembers whether unread messages wait in
 * the message box (for the badges), and shows the error of a failed answer unless silenced.
 */
public class ErrorHandler {
    private static final ErrorHandler INSTANCE = new ErrorHandler();
    private boolean unread;
    private boolean silent;

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    public void handle(ApiResponse response) {
        if (response.isSuccess()) {
            Object result = response.parse();
            // A success that does not parse to a MessagePagination, or has a count of 0, resets
            // unread to false.
            unread = result instanceof MessagePagination && ((MessagePagination) result).getCount() > 0;
            return;
        }
        String message = ErrorMessages.getMessage(response);
        // Null or empty text shows no toast, which covers servers that send no message.
        if (!silent && !TextUtils.isEmpty(message)) {
            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean hasUnread() {
        return unread;
    }

    public boolean hasNewMessage() {
        return unread;
    }
}
