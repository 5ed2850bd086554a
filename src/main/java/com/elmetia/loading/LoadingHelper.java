/*
 * Shows and hides one spinner overlay per helper. show builds the overlay only once, then adds it
 * full-size to the container only while it has no parent. dismiss removes it from whichever parent
 * holds it, so the same overlay is reused across show and dismiss calls.
 */
package com.elmetia.loading;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A page's loading overlay: a spinner over the whole container that takes the touches meant for
 * the page beneath it.
 */
public class LoadingHelper {
    private FrameLayout overlay;

    public void show(ViewGroup container) {
        if (overlay == null) {
            overlay = new FrameLayout(container.getContext());
            // Being clickable, the overlay consumes the touches that would otherwise reach the
            // views beneath it.
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(container.getContext()),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (overlay.getParent() == null) {
            container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
