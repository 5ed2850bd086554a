/*
 * Draws one ImageView per page in a horizontal row. setCount and setSpacing rebuild the dots from
 * scratch. setCurrentPage and the drawable setters only reassign images, so they can be called in
 * any order, before or after the count.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page, the current page's dot drawn with the selected drawable and the
 * others with the normal one.
 */
public class PageIndicator extends LinearLayout {
    private int count;
    private int current;
    private int spacing;
    private int normalDrawable;
    private int selectedDrawable;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCount(int count) {
        this.count = count;
        rebuild();
    }

    /** The gap between dots, in pixels. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        rebuild();
    }

    public void setCurrentPage(int page) {
        current = page;
        showCurrent();
    }

    public void setNormalDrawable(int resId) {
        normalDrawable = resId;
        showCurrent();
    }

    public void setSelectedDrawable(int resId) {
        selectedDrawable = resId;
        showCurrent();
    }

    private void rebuild() {
        removeAllViews();
        // With count 3 and spacing 8 the left margins are 0, 8 and 8, so spacing goes only into
        // the gaps between dots.
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = spacing;
            }
            addView(new ImageView(getContext()), params);
        }
        showCurrent();
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            // A page outside 0..count-1 leaves every dot drawn as normal.
            int drawable = i == current ? selectedDrawable : normalDrawable;
            // A drawable id of 0 means not yet set, and the dot then keeps whatever image it had.
            if (drawable != 0) {
                ((ImageView) getChildAt(i)).setImageResource(drawable);
            }
        }
    }
}
