/*
 * An AdapterView that lays out its own children. It keeps a scroll offset, scrollX, and each
 * layout clamps it and works out which positions fall inside the view from one fixed itemWidth,
 * measured from position 0. Views that leave the window go to a spare pool, and views that enter
 * are bound from it. A mostly horizontal drag takes the gesture from the parent and moves scrollX.
 * A fling drives a Scroller, and computeScroll turns it into new offsets frame by frame. A
 * confirmed tap is matched to a shown child by x. Adapter changes recycle every view so the next
 * layout binds them anew.
 */
package com.elmetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). All items take
 * the width of the first one. A tap on an item reports an item click, unless something inside the
 * item turned touch off with {@link #setTouchEnabled(boolean)} while handling the same tap.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /** Off makes the current tap reach no item click; the next touch turns it on again. */
    private static boolean touchEnabled = true;

    private ListAdapter adapter;
    /**
     * Maps an adapter position to its attached child. After a layout it holds only the positions
     * from first to last.
     */
    private final SparseArray<View> shown = new SparseArray<View>();
    /**
     * Detached views, reused as convertView. Any position may get any of them, so the adapter must
     * fully rebind a reused view.
     */
    private final ArrayList<View> spare = new ArrayList<View>();
    private final Scroller scroller;
    private final GestureDetector gestures;
    /**
     * Pixel offset of the visible window from the first item's left edge. Children are placed by
     * this value rather than by View.scrollTo.
     */
    private int scrollX;
    /**
     * 0 means not measured yet. The next layout sets it from position 0.
     */
    private int itemWidth;
    /**
     * True once the current gesture has turned into a horizontal drag. It is reset on every
     * ACTION_DOWN.
     */
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged keeps the scroll offset, and the next layout clamps it to the new count.
            recycleAll();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            scrollX = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling. Returning true lets the detector report the later
                // scroll, fling or tap of this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Example: distanceX 12 and distanceY 5 start a drag. Once dragging, moves that
                // are mostly vertical still scroll. Disallowing intercept keeps a parent such as a
                // vertical list from taking over the gesture.
                if (!dragging && Math.abs(distanceX) > Math.abs(distanceY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // distanceX is the old x minus the new x. A finger moving left therefore
                    // raises scrollX and brings later items into view. The cast drops fractions of
                    // a pixel.
                    scrollX += (int) distanceX;
                    requestLayout();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling (negative velocity) must raise
                // scrollX. The fling is bounded to 0..maxScroll.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                // Requests a frame, and computeScroll then keeps the fling moving.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A child that called setTouchEnabled(false) during this tap suppresses the item
                // click.
                if (!touchEnabled) {
                    return false;
                }
                for (int i = 0; i < shown.size(); i++) {
                    View child = shown.valueAt(i);
                    // Only x is tested because every item spans the full height. Left is inclusive
                    // and right is exclusive, so two touching items never both match.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = shown.keyAt(i);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The flag is static, so it is shared by every HorizontalListView.
     */
    public static void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        recycleAll();
        spare.clear();
        scrollX = 0;
        itemWidth = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at the position is the first one shown. */
    @Override
    public void setSelection(int position) {
        scroller.forceFinished(true);
        // Example: itemWidth 200 and position 3 give scrollX 600, which the next layout clamps to
        // maxScroll. Before the first layout itemWidth is 0, so any position gives 0.
        scrollX = position * itemWidth;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At the start of each gesture, touch is enabled again and no drag has begun.
            touchEnabled = true;
            dragging = false;
        }
        // The detector sees every event before the children, so a drag is noticed even over a
        // child that handles touches.
        gestures.onTouchEvent(ev);
        // Children still receive the event. Returning true keeps the rest of the gesture coming to
        // this view either way.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, intercepting takes the gesture away from the touched child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void computeScroll() {
        // Returns true while the fling is still running. Each frame copies the position, lays out
        // again and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            requestLayout();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a height that is not exact, the height comes from item 0 measured without limit,
        // capped under AT_MOST. Example: AT_MOST 300 with an item of 180 gives 180, and an item of
        // 400 gives 300. The width always takes the size given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // This attaches position 0 as a child during measure. The following layout either
            // keeps it or recycles it.
            View first = obtain(0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = first.getMeasuredHeight();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null || adapter.getCount() == 0) {
            recycleAll();
            return;
        }
        // Every child is given exactly the list's height.
        int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
        if (itemWidth <= 0) {
            // At least 1, so the divisions below never divide by zero.
            itemWidth = Math.max(1, obtain(0, heightSpec).getMeasuredWidth());
        }
        scrollX = Math.max(0, Math.min(scrollX, maxScroll()));
        // Example: itemWidth 200, width 500 and scrollX 350 give first 1 and last (350 + 499) /
        // 200 = 4, capped at count - 1. The children then start at x = -150, 50, 250 and 450.
        int first = scrollX / itemWidth;
        int last = Math.min(adapter.getCount() - 1, (scrollX + getWidth() - 1) / itemWidth);
        // The loop runs backwards so removeAt does not shift the indexes still to visit.
        for (int i = shown.size() - 1; i >= 0; i--) {
            int position = shown.keyAt(i);
            if (position < first || position > last) {
                View child = shown.valueAt(i);
                removeViewInLayout(child);
                spare.add(child);
                shown.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            View child = obtain(position, heightSpec);
            // The left edge comes from the fixed itemWidth, while the right edge uses the child's
            // own measured width.
            int x = position * itemWidth - scrollX;
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        invalidate();
    }

    private int maxScroll() {
        // Example: 10 items of 200 px in a 500 px view give 1500. Content narrower than the view
        // gives 0.
        return adapter == null ? 0 : Math.max(0, adapter.getCount() * itemWidth - getWidth());
    }

    /** The shown view of the position, or a new one from the adapter, added and measured. */
    private View obtain(int position, int heightSpec) {
        View child = shown.get(position);
        if (child == null) {
            // Takes the most recently recycled view, or null so the adapter inflates a new one.
            View convert = spare.isEmpty() ? null : spare.remove(spare.size() - 1);
            child = adapter.getView(position, convert, this);
            ViewGroup.LayoutParams own = child.getLayoutParams();
            // Items without params get wrap_content width and match_parent height. addViewInLayout
            // attaches the child without asking for another layout.
            addViewInLayout(child, -1, own != null ? own : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            shown.put(position, child);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A positive width or height in the params is forced exactly. A wrap_content or
        // match_parent width is measured without limit, and the height falls back to the given
        // spec.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightSpec);
        return child;
    }

    /** Takes every shown view off, keeping them for reuse, so the next layout binds them anew. */
    private void recycleAll() {
        // Every shown view goes to the spare pool. removeAllViewsInLayout then detaches them
        // without asking for another layout.
        for (int i = 0; i < shown.size(); i++) {
            spare.add(shown.valueAt(i));
        }
        shown.clear();
        removeAllViewsInLayout();
    }
}
