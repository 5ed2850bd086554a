/*
 * Shows a page inside a Dialog built on ActivityHolder's activity with the pageDialog style;
 * showInDialog always makes it non-cancelable.
 */
package com.elmetia.page;

import android.app.Dialog;

import com.elmetia.core.ActivityHolder;
import com.elmetia.res.R;

public class PageDialogs {
    private static void showPageDialog(Dialog dialog, Page page, boolean cancelable) {
        dialog.setCancelable(cancelable);
        page.showInDialog(dialog, cancelable);
    }

    public static void showInDialog(Page page) {
        showPageDialog(new Dialog(ActivityHolder.getActivity(), R.ResStyle.pageDialog), page, false);
    }
}
