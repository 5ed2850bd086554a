/*
 * Keeps an ImageView from showing pressed when its pressable parent passes its pressed state down
 * to it.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * An image inside a pressable row that does not take on the row's pressed state; it shows
 * pressed only when it is pressed itself.
 */
public class NoClickStateImageView extends ImageView {
    public NoClickStateImageView(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A press passed down while the parent is pressed is dropped, while a release always goes
        // through, so a pressed look never sticks.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
