/*
 * Base class for one screen, whose subclass builds its view in createView. On push,
 * NavigationController calls attach, onAttach and initContent; when the controller is taken off,
 * it calls destroy. The view is built once and then kept, even after destroy.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * One screen on a {@link NavigationController}. Pushing it attaches it (onAttach), then builds its
 * view (createView, then onViewCreated), so it is on the stack while its view is built.
 */
public abstract class ViewController {
    /**
     * The fallback used to build the view when onAttach has not supplied a host context.
     */
    private final Context context;
    private Context hostContext;
    private NavigationController navigationController;
    private View contentView;
    private boolean destroyed;

    public ViewController(Context context) {
        this.context = context;
    }

    /** Called when the controller is put on a navigation stack, before its view is built. */
    protected void onAttach(Context context) {
        // A subclass that overrides this without calling super leaves hostContext null, and the
        // view is then built with the constructor's context.
        hostContext = context;
    }

    /** Builds the controller's view. */
    protected abstract View createView(Context context);

    /** Called once createView has built the view. */
    protected void onViewCreated(Context context, View contentView) {
    }

    /**
     * The Back key while this controller is on top; the default does nothing, a controller that
     * can be left goes back here.
     */
    public void enter(Context context) {
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    /** The controller's view, or null before it is built. */
    public View getContentView() {
        return contentView;
    }

    /** The controller's view, built first if it is not yet. */
    public View initContent() {
        if (contentView == null) {
            // Repeated calls return the same view without calling createView again.
            Context host = hostContext != null ? hostContext : context;
            contentView = createView(host);
            onViewCreated(host, contentView);
        }
        return contentView;
    }

    /** True once the controller was taken off its navigation stack. */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Package-private, so only classes in this package set or clear the owner.
     */
    void attach(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    void destroy() {
        destroyed = true;
        // contentView is kept, so getContentView still returns the view after destroy.
        navigationController = null;
    }
}
