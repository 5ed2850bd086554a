/*
 * Dims a view while it is touched and restores its alpha on release or cancel. It returns false so
 * the view's normal touch handling goes on.
 */
package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed feedback for a clickable view: it dims while a finger is down on it. It never consumes
 * the touch, so the view's click still happens. One instance serves one view.
 */
public class TouchFeedbackListener implements View.OnTouchListener {
    private static final float PRESSED = 0.6f;
    private float restore = 1f;
    /**
     * Guards restore: a second DOWN before UP would otherwise save the dimmed alpha, e.g. 0.6
     * instead of 1, and the view would stay dim.
     */
    private boolean pressed;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pressed) {
                    pressed = true;
                    restore = v.getAlpha();
                    // For example, an alpha of 0.5 becomes 0.3 while pressed.
                    v.setAlpha(restore * PRESSED);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    v.setAlpha(restore);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
