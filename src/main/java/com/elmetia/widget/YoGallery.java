/*
 * Scales each horizontal fling before Gallery handles it. With a negative factor it instead turns
 * the fling into one D-pad key press.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery whose fling speed is scaled by a factor. A negative factor makes it page: each fling
 * moves exactly one item, the way the fling went.
 */
@SuppressWarnings("deprecation")
public class YoGallery extends Gallery {
    private float scrollFactor = 1f;

    public YoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollFactor(float factor) {
        scrollFactor = factor;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (scrollFactor < 0) {
            // velocityX above 0 means the finger moved right, which goes to the previous item.
            int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
            onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            return true;
        }
        // A factor of 0.5 turns a fling of 2000 pixels a second into 1000; the vertical speed is
        // passed on unchanged.
        return super.onFling(e1, e2, velocityX * scrollFactor, velocityY);
    }
}
