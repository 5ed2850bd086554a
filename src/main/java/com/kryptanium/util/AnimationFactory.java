/*
 * Makes a fresh TranslateAnimation for each listed transition code, measured against the view's
 * own size.
 */
package com.kryptanium.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The screen transitions of the account screens, by code:
 * 8 in from the left, 9 out to the left, 10 in from the right, 11 out to the right,
 * 14 in from the bottom, 15 out to the bottom, 16 stay in place for the same time.
 */
public class AnimationFactory {
    /**
     * The length of every transition, in milliseconds.
     */
    private static final long DURATION = 300;

    /** A new animation for the code, or null for a code not listed above. */
    public static Animation create(int code) {
        switch (code) {
            case 8:
                // -1 is one full width to the left of the view's place, so the view slides in from
                // past the left edge.
                return slide(-1f, 0f, 0f, 0f);
            case 9:
                return slide(0f, -1f, 0f, 0f);
            case 10:
                return slide(1f, 0f, 0f, 0f);
            case 11:
                return slide(0f, 1f, 0f, 0f);
            case 14:
                return slide(0f, 0f, 1f, 0f);
            case 15:
                return slide(0f, 0f, 0f, 1f);
            case 16:
                return slide(0f, 0f, 0f, 0f);
            default:
                // NavigationController's push and pop take a null animation to mean no animation.
                return null;
        }
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        // RELATIVE_TO_SELF makes 1 mean the animated view's own width or height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
