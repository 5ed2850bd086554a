/*
 * Shows a dialog asking the user to log in. Only the confirm button acts, and it routes by the
 * target's type. A target that is neither a Page nor a RegisterBaseController gets no action on
 * confirm.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.accountui.LoginEntryController;
import com.elmetia.accountui.RegisterBaseController;
import com.elmetia.login.LoginConfig;
import com.elmetia.page.EmailBindPage;
import com.elmetia.page.Page;
import com.elmetia.res.R;
import com.elmetia.widget.CustomDialog;

public class LoginPrompt {
	/**
	 * context builds both the dialog and the LoginEntryController, so it must stay usable until
	 * the confirm button is tapped. loginConfig is only read on the controller path.
	 */
	public static void showLoginPrompt(final Context context, final Object target, final LoginConfig loginConfig) {
        CustomDialog dialog = new CustomDialog(context, R.ResLayout.alertDialog);
        dialog.setMessage(context.getString(R.ResString.loginPromptMessage));
        dialog.setNegativeButton(context.getString(R.ResString.loginPromptCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setPositiveButton(context.getString(R.ResString.loginPromptConfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A Page opens email binding, while a register controller opens the login entry
                // flow with the given login config.
                if (target instanceof Page) {
                    Page targetPage = (Page)target;
                    targetPage.pushPage(new EmailBindPage(true));
                } else if (target instanceof RegisterBaseController) {
                    RegisterBaseController targetController = (RegisterBaseController)target;
                    targetController.pushTo(context, new LoginEntryController(context, loginConfig, false));
                }
            }
        });
        dialog.show();
    }
}
