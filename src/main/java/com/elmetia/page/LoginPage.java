/*
 * Chooses one of three login layouts and routes taps on the page's views to social, email,
 * registration, password-recovery or saved-state logins. The choice depends on whether a session
 * exists and whether a last-used social login is remembered. getLayoutId and onViewReady repeat
 * the same tests in the same order, so the views that onViewReady looks up belong to the layout
 * that was inflated. Asynchronous login callbacks post message 1 to the page handler for the
 * shared success work, and the login-status notification posts message 2 to close the page.
 * Repeated email failures with code 150202 are counted to decide when a login prompt replaces the
 * toast.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.elmetia.manager.EventCenter;
import com.elmetia.account.ResultCallback;
import com.elmetia.account.RegisterInfo;
import com.elmetia.manager.UserManager;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.SdkVersion;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginOptions;
import com.elmetia.login.LoginState;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginFlow;
import com.elmetia.ui.LoginPrompt;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 登录界面。
 */
public class LoginPage extends Page implements Observer {
    /**
     * Never null once the constructor has run. loginType 1 forces the login form even with an
     * active session, and noBack hides the back button and makes a back press do nothing.
     */
    private LoginOptions loginOptions;
    /**
     * When true, the back button is hidden, the email login area is shown in the default layout,
     * and a back press finishes every activity held by ActivityHolder.
     */
    private boolean standalone;

    /**
     * A null options argument is replaced with a default LoginOptions, so later reads of loginType
     * and noBack need no null checks.
     */
    public LoginPage(boolean standalone, LoginOptions loginOptions) {
        super(false);
        this.loginOptions = loginOptions;
        if (this.loginOptions == null) {
            this.loginOptions = new LoginOptions();
        }
        this.standalone = standalone;
        // Subscribes this page to the login-status notification, which update() handles by closing
        // the page once login is ready.
        NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");
    }

    @Override
    protected int getLayoutId() {
        // The logged-in layout wins unless loginType is 1. Otherwise a non-empty last social login
        // name selects the one-button layout, and anything else falls back to the full default
        // layout.
        if (LoginManager.isLoggedIn() && loginOptions.loginType != 1) {
            return R.layout.login_logged_in;
        } else if (!TextUtils.isEmpty(Tools.getLastSns()))
            return R.layout.login_last_sns;
        else
            return R.layout.login_default;
    }

    @Override
    protected void onViewReady(View container) {
        Activity activity = getCurrentActivity();
        if (LoginManager.isLoggedIn() && loginOptions.loginType != 1) {
            View loginGameUserView = container.findViewById(R.id.login_game_user);
            TextView stateText = (TextView) container.findViewById(R.id.login_state_text);
            // Type 1 shows the default status and hides the game-user button, and type 2 shows the
            // email status and reveals it. Other types keep the layout's own visibility and text,
            // although onClick also handles types 3 and 4 for that button.
            LoginState state = LoginState.getState(activity);
            switch (state.type) {
            case 1:
                stateText.setText(R.string.login_status_default);
                loginGameUserView.setVisibility(View.GONE);
                break;
            case 2:
                loginGameUserView.setVisibility(View.VISIBLE);
                stateText.setText(R.string.login_status_email);

                break;
            default:
                break;
            }

        } else if (!TextUtils.isEmpty(Tools.getLastSns())) {
            ImageView snsImageView = (ImageView) container.findViewById(R.id.last_sns_icon);
            TextView snsTextView = (TextView) container.findViewById(R.id.last_sns_login);
            snsTextView.setOnTouchListener(new TouchFeedbackListener());

            // The remembered social login name is used to fetch both the login-sized icon and the
            // localized display name for the single button.
            Drawable icon = KTSNS.localizedIcon(activity, Tools.getLastSns(), "size_login", null);
            String name = KTSNS.localizedName(activity, Tools.getLastSns(), null);

            snsImageView.setImageDrawable(icon);
            snsTextView.setText(String.format(Page.getCurrentActivity().getString(R.string.login_with_sns_format), name));
        } else {
            // Rotation 90 or 270 counts as landscape, which allows four grid columns instead of
            // three.
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            boolean horizontal = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            // 横向
            int columnNumber = horizontal ? 4 : 3;
            // Region 0 selects the "China" plugin set and any other value selects "International".
            // It is used to filter the plugins that support the "authorize" action.
            String region = SdkVersion.getRegion() == 0 ? "China" : "International";

            ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(activity, "authorize", region, true);
            // With no usable plugin, the whole social area is hidden and no grid adapter is set.
            if (plugins == null || plugins.isEmpty()) {
                container.findViewById(R.id.sns_area).setVisibility(View.GONE);
            } else {

                GridView gv = (GridView) container.findViewById(R.id.sns_grid);
                // A fully transparent selector stops the grid from drawing a highlight behind a
                // pressed icon.
                gv.setSelector(new ColorDrawable(0));
                // The columns are capped at the plugin count. For example, two plugins in portrait
                // give two columns rather than three, so the grid is not left with an empty
                // column.
                columnNumber = Math.min(plugins.size(), columnNumber);
                gv.setNumColumns(columnNumber);
                Resources res = activity.getResources();
                int itemWidth = res.getDimensionPixelSize(R.dimen.sns_item_size);
                // The horizontal gap between items is half the item width in landscape and two
                // thirds of it in portrait, using integer division.
                int margin = (horizontal ? itemWidth / 2 : itemWidth * 2 / 3);

                // The same spacing is used between rows and as top and bottom padding on the
                // grid's parent, so the space above and below matches the space between rows.
                int spaceY = horizontal ? itemWidth / 6 : itemWidth / 4;
                gv.setVerticalSpacing(spaceY);
                ((ViewGroup) gv.getParent()).setPadding(0, spaceY, 0, spaceY);

                int totalWidth = 0;
                if (columnNumber > 1) {
                    // With n columns the width is n items plus n-1 gaps. For example, an item
                    // width of 60 in portrait gives a gap of 40, and three columns give
                    // (60+40)*3-40 = 260, while a single column gets 60+40 = 100.
                    totalWidth = (itemWidth + margin) * columnNumber - margin;
                } else {
                    totalWidth = itemWidth + margin;
                }
                // A fixed, centered width keeps the icons grouped in the middle instead of
                // spreading across the full row.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(totalWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;
                gv.setLayoutParams(param);

                gv.setAdapter(new PluginAdapter(activity, plugins));
            }
            // email-login
            container.findViewById(R.id.email_login_area).setVisibility(standalone ? View.VISIBLE : View.GONE);
        }

        // Not every layout contains a back button, hence the null check.
        View backButton = container.findViewById(R.id.login_back_button);
        if (backButton != null) {
            backButton.setVisibility((standalone || loginOptions.noBack) ? View.GONE : View.VISIBLE);
        }

        // Only layouts with an email field get the last used account prefilled, and an empty
        // stored account leaves the field untouched.
        EditText userNameEditText = (EditText) container.findViewById(R.id.email_input);
        if (userNameEditText != null) {
            String accountId = ChannelConfig.getInstance().getLastAccount();
            if (!TextUtils.isEmpty(accountId)) {
                userNameEditText.setText(accountId);
            }
        }
    }

    @Override
    public int[] getClickableIds() {

        // Each id here has a matching branch in onClick.
        return new int[] { R.id.last_sns_login, // sns-login-button
                R.id.login_back_button, // back-button
                R.id.register_button, // register
                R.id.login_button, // login-button
                R.id.forget_password, // forget-password-text
                R.id.login_game_user // login_game_user
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 comes from the email and game-user success callbacks, and its obj is the login
        // method label passed on to onLoginSuccess. Message 1 is consumed here, while message 2,
        // posted by update(), closes the page and still reaches the base handler.
        switch (msg.what) {
        case 1:
            ToastUtil.show(R.string.login_success);
            ChannelConfig.getInstance().onLoginSuccess(LoginManager.getCurrentAccount(), (String) msg.obj);
            return true;
        case 2:
            goBack();
            break;
        default:
            break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.last_sns_login) {
            // Sns login
            loginWithSns(Tools.getLastSns());
        } else if (id == R.id.login_back_button) {
            // Back
            goBack();
        } else if (id == R.id.register_button) {
            // Register
            pushPage(new RegisterPage(true, new ResultCallback() {

                // The login page closes only when registration succeeds, and a failed registration
                // leaves the user on the registration page.
                @Override
                public void onResult(boolean result, int errCode, Object extra) {
                    if (result) {
                        goBack();
                    }
                }
            }));
        } else if (id == R.id.login_button) {
            // Email login
            Activity activity = getCurrentActivity();
            View container = getContainer();
            final String userName = ((EditText) container.findViewById(R.id.email_input)).getEditableText().toString();
            final String password = ((EditText) container.findViewById(R.id.password_input)).getEditableText().toString();

            // The check shows its own toast for the first rule that fails, so nothing more is
            // needed here on failure.
            if (checkEmailInput(userName, password)) {
                showLoading();
                // The loading indicator shown just above is hidden at the start of the callback,
                // whatever the result.
                LoginFlow.loginWithEmailAndCheck(this, activity, userName, password, new RegisterInfo() {

                    @Override
                    public void onResult(boolean result, int errCode, String errInfo) {
                        hideLoading();
                        if (result) {
                            Handler handler = getHandler();
                            // Success is routed through the handler so the toast and the channel
                            // notification run in handleMessage, the same path the game-user login
                            // uses.
                            handler.sendMessage(handler.obtainMessage(1, "email"));
                        } else {
                            String msg = null;
                            // Code 10101 has its own string, and every other code is turned into
                            // text by ErrorMessages from the code and the server's info.
                            if (errCode == 10101) {
                                msg = activity.getString(R.string.error_code_10101);
                            } else {
                                msg = ErrorMessages.getMessage(errCode, errInfo);
                            }

                            // failCount grows on every 150202 failure, whatever the account, but
                            // the prompt appears only when the same account failed last. For
                            // example, two failures for "a" give 1 (remember "a", toast) and then
                            // 2 (prompt, reset to 0). A failure for "b" followed by two for "a"
                            // shows the prompt on the third failure.
                            if (errCode == 150202) {
                                failCount++;
                                if (userName.equals(lastFailedAccount)) {
                                    if (failCount >= 2) {
                                        LoginPrompt.showLoginPrompt(activity, LoginPage.this, null);
                                        failCount = 0;
                                    } else {
                                        ToastUtil.show(msg);
                                    }
                                } else {
                                    lastFailedAccount = userName;
                                    ToastUtil.show(msg);
                                }
                            } else {
                                ToastUtil.show(msg);
                            }
                        }
                    }
                });
            }
        } else if (id == R.id.forget_password) {
            // forget-password-text
            pushPage(new EmailBindPage(true));
        } else if (id == R.id.login_game_user) {
            // login_game_user button
            Activity activity = getCurrentActivity();
            // A missing saved state shows a login failure, and an unknown state type does nothing.
            LoginState loginState = LoginState.getState(activity);
            if (loginState != null) {
                switch (loginState.type) {
                case 4:
                    // Only the game-user branch reports its outcome here: success posts message 1
                    // with the label "gameUser", and failure shows a generic toast.
                    LoginManager.loginWithGameUser(loginState.gameUser, new KTAccountManager.KTGameUserLoginListener() {

                        @Override
                        public void onLoginResult(boolean result, String token, KTUser user, KTError error) {
                            if (result) {
                                Handler handler = getHandler();
                                handler.sendMessage(handler.obtainMessage(1, "gameUser"));
                            } else {
                                ToastUtil.show(R.string.login_failed);
                            }
                        }
                    });
                    break;
                case 3:
                    // The account login is started with a null listener, so this page does not
                    // handle its result.
                    LoginManager.loginWithAccount(loginState.account, (KTAccountManager.KTLoginListener) null);
                    break;
                case 2:
                    // The stored email and password are reused with an empty callback, so this
                    // page ignores the result.
                    LoginFlow.loginWithEmail(activity, loginState.email, loginState.password, new RegisterInfo() {

                        @Override
                        public void onResult(boolean result, int code, String errInfo) {
                        }
                    });
                    break;
                default:
                    break;
                }
            } else {
                ToastUtil.show(R.string.login_failed);
            }
        }
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
    }

    /**
     * The first display needs no extra work, since onViewReady already fills the page.
     */
    @Override
    protected void onFirstDisplay() {
        // do nothing
    }

    @Override
    protected void onClosing() {
        super.onClosing();
    }

    /**
     * SNS登录
     */
    private void loginWithSns(final String name) {
        Activity activity = Page.getCurrentActivity();
        LoginFlow.loginWithSns(this, activity, name, new RegisterInfo() {

            @Override
            public void onResult(boolean result, int code, String errInfo) {
                if (result) {
                    ToastUtil.show(R.string.login_success);
                    EventCenter.getInstance().clear();
                    ChannelConfig.getInstance().onLoginSuccess(UserManager.getInstance().getUserId(), name);
                } else {
                    String msg = null;
                    if (code == 150204) {
                        msg = activity.getString(R.string.error_code_150204);
                    } else if (code == 10101) {
                        msg = activity.getString(R.string.error_code_10101);
                    } else {
                        msg = ErrorMessages.getMessage(code, errInfo);
                    }
                    ToastUtil.show(msg);
                }
            }

        }, null);

    }

    /**
     * The rules are checked in order, and only the first failing one is reported: empty email,
     * empty password, then a password length outside 6 to 18 as measured by Tools.getLength. For
     * example, 5 is rejected and 18 is accepted. The email format is not checked.
     */
    private boolean checkEmailInput(String email, String password) {
        boolean result = true;
        Activity activity = getCurrentActivity();
        if (email == null || email.length() < 1) {
            ToastUtil.show(R.string.input_empty);
            result = false;
        } else if (password == null || password.length() < 1) {
            ToastUtil.show(R.string.input_empty);
            result = false;
        } else if (Tools.getLength(password) > 18 || Tools.getLength(password) < 6) {
            ToastUtil.show(String.format(activity.getString(R.string.password_length_format), 6, 18));
            result = false;
        }
        return result;
    }

    /**
     * A non-static inner adapter, so its icon clicks can call the page's loginWithSns directly.
     */
    class PluginAdapter extends BaseAdapter {
        Context context;
        ArrayList<KTPlugin> plugins;

        public PluginAdapter(Context context, ArrayList<KTPlugin> plugins) {
            this.context = context;
            this.plugins = plugins;
        }

        @Override
        public int getCount() {
            return plugins == null ? 0 : plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins == null ? null : plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The plugin's name serves both to fetch its medium icon and as the identifier passed
            // to loginWithSns.
            final String name = plugins.get(position).getName(context);
            View view = convertView;
            if (view == null) {
                // The context is cast to Activity, which holds because onViewReady constructs the
                // adapter with the current activity.
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.sns_item, null);
            }
            ImageView iconImageView = (ImageView) view.findViewById(R.id.sns_item_icon);
            iconImageView.setImageDrawable(KTSNS.localizedIcon(context, name, "medium", null));
            // The listener is replaced on every bind, so a recycled view always logs in with the
            // plugin now at this position.
            iconImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginWithSns(name);
                }
            });
            return view;
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only the login-status notification is acted on, and only once LoginManager reports login
        // ready. Message 2 makes the page close through handleMessage.
        if (arg != null && arg instanceof Notification) {
            Notification notification = (Notification) arg;
            if ("elmetia.notification.account.loginstatuschanged".equals(notification.name)) {
                if (LoginManager.isLoginReady()) {
                    // finish this page
                    getHandler().sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * These live for the life of the page, so failures are counted across attempts until the
     * prompt resets the count.
     */
    private int failCount = 0;
    private String lastFailedAccount = null;

    /**
     * A standalone page has nowhere to go back to, so it closes every held activity, while an
     * embedded page goes back unless noBack is set.
     */
    @Override
    public void onBackPressed() {
        if (standalone) {
            ActivityHolder.finishAll();
        } else {
            if (!loginOptions.noBack) {
                goBack();
            }
        }
    }
}
