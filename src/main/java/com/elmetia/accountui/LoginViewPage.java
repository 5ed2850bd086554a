/*
 * Hosts the account screens for a game-started login inside a NavigationController, which stands
 * in for an inflated layout. onViewReady pushes a LoginController whose config sends a successful
 * login to goBack and whose Skip button calls cancel. Back pops inner screens first and cancels at
 * the root only when closeable. cancel closes the page before telling the listener the CLOSED
 * error.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmetia.login.LoginConfig;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.Page;
import com.elmetia.res.R;
import com.elmetia.widget.NavigationController;

/**
 * The login view the game opens (KTAccountManager.showLoginView): the account screens on a
 * NavigationController, starting with LoginController. A login closes it and the listener hears
 * the user; when closeable, Skip or Back on the first screen closes it and the listener hears an
 * error.
 */
public class LoginViewPage extends Page {
    /** The error the listener hears when the player closes the view without logging in. */
    public static final int CLOSED = -2;
    /**
     * Copied into LoginConfig.allowSkip and checked again when Back is pressed on the root screen.
     */
    private final boolean closeable;
    private final KTAccountManager.KTLoginListener listener;
    private NavigationController navigation;

    public LoginViewPage(boolean closeable, KTAccountManager.KTLoginListener listener) {
        super(false);
        this.closeable = closeable;
        this.listener = listener;
    }

    /** The view is the navigation controller itself, so there is no layout to inflate. */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View inflateLayout(int layoutId, ViewGroup parent) {
        // navigation is set only here; onViewReady and onBackPressed both dereference it.
        navigation = new NavigationController(parent.getContext());
        parent.addView(navigation, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return navigation;
    }

    @Override
    protected void onViewReady(View view) {
        Activity activity = getCurrentActivity();
        LoginConfig config = new LoginConfig();
        config.allowSkip = closeable;
        config.loginListener = listener;
        // The game's listener gets the user through config.loginListener, so this handler only
        // closes the page.
        config.successHandler = new LoginConfig.SuccessHandler() {
            @Override
            public void handle(Context context) {
                goBack();
            }
        };
        LoginController login = new LoginController(activity, config);
        navigation.push(activity, login, null, null);
        // The Skip button in the pushed LoginController's view gets cancel as its click handler,
        // so skipping both closes the page and reports CLOSED.
        login.getContentView().findViewById(R.ResId.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With more than one screen pushed, Back returns to the previous one. At the root it
        // cancels only when closeable, and otherwise does nothing.
        if (navigation.getControllerCount() > 1) {
            navigation.onBackPressed();
        } else if (closeable) {
            cancel();
        }
    }

    /**
     * The listener then receives false, a null user and a KTError with code -2.
     */
    private void cancel() {
        goBack();
        listener.onLoginResult(false, null, new KTError(CLOSED, "The login view was closed."));
    }

    @Override
    protected void onFirstDisplay() {
    }

    @Override
    public int[] getClickableIds() {
        return null;
    }
}
