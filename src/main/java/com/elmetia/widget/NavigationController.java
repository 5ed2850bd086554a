/*
 * Keeps a stack of ViewControllers in a FrameLayout, and the last entry is the one shown. push
 * attaches a controller, builds its view and adds it as a full-size child. pop and remove take a
 * controller off through take, which removes its view and marks it destroyed. Animations are
 * optional, and a null enter or exit just skips that animation. The stack list and the child views
 * must stay in step; only push and take change them.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A stack of {@link ViewController}s shown one at a time: the top controller's view fills this
 * layout, the ones below are hidden. Each change may animate the view coming in (enter) and the
 * one going (exit); a view going keeps drawing its animation after it is hidden or removed.
 */
public class NavigationController extends FrameLayout {
    /**
     * Index 0 is the bottom of the stack and the last element is the top.
     */
    private final ArrayList<ViewController> stack = new ArrayList<ViewController>();

    public NavigationController(Context context) {
        super(context);
    }

    public ViewController getTopController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public int getControllerCount() {
        return stack.size();
    }

    /** Puts the controller on top; the one below is hidden. */
    public void push(Context context, ViewController controller, Animation enter, Animation exit) {
        ViewController below = getTopController();
        // The controller is attached and on the stack before onAttach and initContent run, so
        // during createView both getNavigationController and getTopController already refer to it.
        controller.attach(this);
        stack.add(controller);
        controller.onAttach(context);
        View view = controller.initContent();
        // A view that already has a parent is not added again, since addView throws for such a
        // child.
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        view.setVisibility(VISIBLE);
        animate(view, enter);
        if (below != null) {
            animate(below.getContentView(), exit);
            below.getContentView().setVisibility(GONE);
        }
    }

    /** Takes the top controller off; the one below shows again. */
    public void pop(Context context, Animation enter, Animation exit) {
        ViewController top = getTopController();
        if (top == null) {
            return;
        }
        // After take, the controller is destroyed and its navigation controller is null, but its
        // view is still reachable through getContentView.
        animate(top.getContentView(), exit);
        take(top);
        ViewController below = getTopController();
        if (below != null) {
            below.getContentView().setVisibility(VISIBLE);
            animate(below.getContentView(), enter);
        }
    }

    /** Takes the controller off wherever it is in the stack, without animation. */
    public void remove(Context context, ViewController controller) {
        if (controller == getTopController()) {
            // Removing the top goes through pop with no animations, so the controller below is
            // made visible again.
            pop(context, null, null);
        } else if (stack.contains(controller)) {
            // A controller below the top is dropped without changing what is shown, and one not on
            // the stack is ignored.
            take(controller);
        }
    }

    /** Passes the Back key to the top controller; false when the stack is empty. */
    public boolean onBackPressed() {
        ViewController top = getTopController();
        if (top == null) {
            return false;
        }
        // The Back key is reported as handled whenever any controller is on the stack, whatever
        // enter does.
        top.enter(getContext());
        return true;
    }

    private void take(ViewController controller) {
        stack.remove(controller);
        removeView(controller.getContentView());
        controller.destroy();
    }

    private static void animate(View view, Animation animation) {
        if (animation != null) {
            view.startAnimation(animation);
        }
    }
}
