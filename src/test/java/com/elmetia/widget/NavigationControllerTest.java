/*
 * Checks NavigationController's stack. Pushing builds each controller's view, and the count at
 * build time already includes the new controller; the controller below is hidden. Back then
 * destroys the top controller and shows the one beneath it again. Screen is a minimal
 * ViewController used to record that count.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest {
    /** Records the stack size its view was built with; Back goes back, as the account screens do. */
    static class Screen extends ViewController {
        int builtAt;

        Screen(Context context) {
            super(context);
        }

        protected View createView(Context context) {
            // The controller being pushed is already counted when its view is built, so the second
            // push records 2, not 1.
            builtAt = getNavigationController().getControllerCount();
            return new View(context);
        }

        public void enter(Context context) {
            getNavigationController().pop(context, null, null);
        }
    }

    @Test
    public void pushBuildsOnTheStackAndBackRevealsTheOneBelow() {
        Context context = RuntimeEnvironment.getApplication();
        NavigationController nav = new NavigationController(context);
        Screen first = new Screen(context), second = new Screen(context);
        nav.push(context, first, null, null);
        nav.push(context, second, null, null);
        assertEquals(2, second.builtAt);
        assertSame(second, nav.getTopController());
        assertEquals(View.GONE, first.getContentView().getVisibility());
        // Back takes the stack path: the top screen is destroyed, the one below becomes visible
        // again, and only one child view is left in the controller.
        nav.onBackPressed();
        assertTrue(second.isDestroyed());
        assertSame(first, nav.getTopController());
        assertEquals(View.VISIBLE, first.getContentView().getVisibility());
        assertEquals(1, nav.getChildCount());
    }
}
