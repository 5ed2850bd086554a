/*
 * Holds at most one Dialog. It is created lazily on the main thread and dropped on dismiss, so a
 * show after a dismiss builds a new one. Both calls post to the same main-thread Handler, which
 * keeps their order, so a show quickly followed by a dismiss ends hidden.
 */
package com.elmetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.elmetia.core.AppContext;

/**
 * A spinner over the screen that can't be cancelled by the user, shown while a request runs.
 * show and dismiss may be called from any thread; they act on the main thread, in call order.
 */
public class LoadingDialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the posted runnables, so only on the main thread.
     */
    private Dialog dialog;

    public void show() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new Dialog(AppContext.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(new ProgressBar(dialog.getContext()));
                    // A transparent window background means only the spinner is visible, not a
                    // dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Calling show while the dialog is already up reuses the same dialog.
                dialog.show();
            }
        });
    }

    public void dismiss() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    // Cleared so the next show builds a new dialog. A dismiss with nothing shown
                    // does nothing.
                    dialog = null;
                }
            }
        });
    }
}
