/*
 * Drives PullRefreshView with synthetic touch events. It checks that the refresh listener fires
 * only for pulls past a threshold, and that stopRefreshing returns the content to zero offset.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshViewTest {
    /**
     * Both pulls in a test write to this one buffer, so a second refresh would show up as a second
     * entry.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * Builds a new view with one content child, then sends a down, four moves each a quarter of
     * the distance further down, and an up at the full distance. For 300 the moves reach y 85,
     * 160, 235 and 310.
     */
    private PullRefreshView pull(float distance) {
        PullRefreshView view = new PullRefreshView(RuntimeEnvironment.getApplication());
        view.addView(new View(view.getContext()));
        view.setListener(new PullRefreshView.Listener() {
            public void onRefresh() {
                calls.append("refresh ");
            }
        });
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + distance * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
        return view;
    }

    @Test
    public void refreshesOnlyWhenPulledPastTheThreshold() {
        // A 100-pixel pull stays under the threshold and a 300-pixel pull passes it, so the
        // threshold lies between the two.
        pull(100);
        assertEquals("", calls.toString());
        PullRefreshView view = pull(300);
        assertEquals("refresh ", calls.toString());
        view.stopRefreshing();
        assertEquals(0f, view.getChildAt(1).getTranslationY(), 0f);
    }
}
