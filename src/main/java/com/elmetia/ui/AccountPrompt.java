/*
 * Shows a two-button account dialog on the given page. The negative button signs the user out
 * locally: it resets the avatar tab icon, clears the stored user, goes back from the page, turns
 * auto login off and clears the saved login data. The positive button pushes a profile editing
 * page instead.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.core.ChannelConfig;
import com.elmetia.core.SessionManager;
import com.elmetia.manager.UserManager;
import com.elmetia.page.EditUserProfilePage;
import com.elmetia.page.Page;
import com.elmetia.tabs.AvatarTab;
import com.elmetia.tabs.TabManager;
import com.elmetia.widget.CustomDialog;

public class AccountPrompt {
    public static void showAccountPrompt(Context context, final Page page, final int layoutId, final int promptId, final int noResId, final int yesResId) {
        CustomDialog dialog = new CustomDialog(context, layoutId);
        dialog.setMessage(context.getString(promptId));
        dialog.setNegativeButton(context.getString(noResId), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((AvatarTab) TabManager.getInstance().findTab(AvatarTab.class)).showDefaultIcon();

                UserManager.getInstance().clearUser();
                page.goBack();

                SessionManager.getInstance().setAutoLogin(false);
                ChannelConfig.getInstance().clearLoginData();
            }
        });
        dialog.setPositiveButton(context.getString(yesResId), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                page.pushPage(new EditUserProfilePage(2));
            }
        });
        dialog.show();
    }
}
