/*
 * Shows a confirmation dialog whose layout, message and button labels are chosen by the caller.
 * Confirming marks the session inactive through SessionFlags and pushes a friends page with a null
 * argument onto the given page. Cancelling runs an empty listener.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.session.SessionFlags;
import com.elmetia.page.MyFriendsPage;
import com.elmetia.page.Page;
import com.elmetia.widget.CustomDialog;

public class LogoutPrompt {
    public static void showLogoutPrompt(final Context context, final Page page, final int layoutId, final String message, final int cancelResid, final int confirmResid) {
        CustomDialog dialog = new CustomDialog(context, layoutId);
        dialog.setMessage(message);
        dialog.setNegativeButton(context.getString(cancelResid), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setPositiveButton(context.getString(confirmResid), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared first, so the friends page is built after the session is
                // already marked inactive.
                SessionFlags.setActive(false);
                page.pushPage(new MyFriendsPage(null));
            }
        });
        dialog.show();
    }
}
