/*
 * Lets a downward pull on its content start a refresh. Touch events go through track both while
 * they are being intercepted from the children and when they are handled here. Once track decides
 * a drag has begun, interception takes the rest of the gesture from the children. The pull
 * distance moves every child except the spinner down and shows the spinner. While refreshing, the
 * content is held at the threshold until stopRefreshing.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps a page's content (e.g. its list). Pulling the content down while it is scrolled to its
 * top shows a spinner above it; letting go after pulling past the threshold starts refreshing.
 * Refreshing lasts until stopRefreshing.
 */
public class PullRefreshView extends FrameLayout {
    /** How far, in dp, the content must be pulled (after the drag's halving) to refresh. */
    private static final int THRESHOLD_DP = 64;

    public interface Listener {
        /** The user let go after pulling past the threshold. */
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    /**
     * In pixels: at density 2 it is 128, which the finger reaches after 256 pixels because the
     * pull is half the drag.
     */
    private final int threshold;
    private Listener listener;
    /**
     * While true, a new pull cannot start.
     */
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * The current downward offset of the content, in pixels; 0 hides the spinner.
     */
    private float pull;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the spinner. */
    public void startRefreshing() {
        refreshing = true;
        // A pull already past the threshold stays where it is, so the content does not jump back
        // when the user lets go of a long pull.
        setPull(Math.max(pull, threshold));
    }

    /** Ends refreshing: the spinner goes and the content moves back to its place. */
    public void stopRefreshing() {
        refreshing = false;
        setPull(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        // Returning true takes the gesture from the child, so its following events reach
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Returns true so the view keeps getting the later events of the gesture.
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - downY;
                // A drag starts only on a downward move larger than the touch slop, while not
                // refreshing and while no child can scroll further up; otherwise the child keeps
                // scrolling.
                if (!dragging && !refreshing && distance > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger back above its down point clamps the pull at 0 rather than
                    // moving the content up.
                    setPull(Math.max(0, distance / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled gesture never refreshes, even past the threshold; it springs
                    // back like a short pull.
                    if (pull >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setPull(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // canScrollVertically(-1) tests whether the child can still scroll toward its top.
            if (child != spinner && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void setPull(float distance) {
        pull = distance;
        spinner.setVisibility(distance > 0 ? VISIBLE : GONE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                child.setTranslationY(distance);
            }
        }
    }
}
