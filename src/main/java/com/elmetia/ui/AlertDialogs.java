/*
 * Two helpers that show a CustomDialog built from the shared alert layout. Both set the message
 * only when it is non-null and non-empty, and attach the caller's listener to the positive button.
 * When showCancel is true, they add a negative button whose listener runs no code of its own.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.res.R;
import com.elmetia.widget.CustomDialog;

public class AlertDialogs {
    /**
     * Button labels come from resource ids, and cancelResid is read only when showCancel is true.
     */
    public static void showAlert(Context context, String msg, int confirmResid, int cancelResid, DialogInterface.OnClickListener listener, boolean showCancel) {
        CustomDialog dialog = new CustomDialog(context, R.ResLayout.alertDialog);
        if (msg != null && msg.length() > 0) {
            dialog.setMessage(msg);
        }
        dialog.setPositiveButton(context.getString(confirmResid), listener);
        if (showCancel) {
            dialog.setNegativeButton(context.getString(cancelResid), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        dialog.show();
    }

    /**
     * Works like showAlert, but uses the fixed confirm and cancel labels from resources.
     */
    public static void showConfirm(Context context, String confirmText, DialogInterface.OnClickListener listener, boolean showCancel) {
        CustomDialog dialog = new CustomDialog(context, R.ResLayout.alertDialog);
        if (confirmText != null && confirmText.length() > 0) {
            dialog.setMessage(confirmText);
        }
        dialog.setPositiveButton(context.getString(R.ResString.confirmButton), listener);
        if (showCancel) {
            dialog.setNegativeButton(context.getString(R.ResString.cancelButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        dialog.show();
    }
}
