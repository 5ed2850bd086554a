/*
 * Phone-and-password login screen on the account screens. onClick validates the two fields, shows
 * a loading dialog and hands both to LoginFlow.loginWithEmailAndCheck. Its RegisterInfo answer
 * either shows the error as a toast or, on success, saves the login platform. On success it then
 * runs the LoginConfig's successHandler before its loginListener. getStep reports the config's
 * step to the base controller.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elmetia.account.RegisterInfo;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.login.LoginConfig;
import com.elmetia.manager.UserManager;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginFlow;

/**
 * Logs in with a phone number as the account name and its password.
 */
public class PhoneLoginController extends RegisterBaseController {
    /**
     * Shared config that supplies the step, the success handler and the game's login listener;
     * either of the last two may be null and is then skipped.
     */
    private final LoginConfig loginConfig;

    public PhoneLoginController(Context context, LoginConfig loginConfig, boolean hasHeader) {
        super(context, hasHeader);
        this.loginConfig = loginConfig;
    }

    @Override
    protected void onInflated(Activity activity, View contentView) {
        HeaderConfig config = getHeaderConfig();
        if (config != null) {
            config.title = activity.getString(R.ResString.phone_login_title);
            setHeader(config);
        }
    }

    @Override
    protected int[] getClickableIds() {
        return new int[] { R.ResId.login_submit };
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.phone_login;
    }

    @Override
    protected int getStep() {
        return loginConfig.step;
    }

    @Override
    public void onClick(View view) {
        final Activity activity = (Activity) getHostContext();
        String phone = ((EditText) getContentView().findViewById(R.ResId.login_account)).getText().toString();
        String password = ((EditText) getContentView().findViewById(R.ResId.login_password)).getText().toString();
        // Both fields must be non-empty before any format check runs.
        if (phone.length() < 1 || password.length() < 1) {
            ToastUtil.show(R.ResString.account_or_password_empty);
            return;
        }
        // An optional leading + followed by 5 to 20 digits. For example, +123456 passes, while
        // 1234 (only four digits) and 123-456 (has a hyphen) fail.
        if (!phone.matches("^\\+?[0-9]{5,20}$")) {
            ToastUtil.show(R.ResString.phone_invalid);
            return;
        }
        // The length that Tools.textLength reports must lie in 6..18 inclusive, so 5 is rejected
        // and 6 and 18 pass. The same two bounds fill the message's placeholders.
        if (Tools.textLength(password) > 18 || Tools.textLength(password) < 6) {
            ToastUtil.show(String.format(activity.getString(R.ResString.password_length_range), 6, 18));
            return;
        }
        final LoadingDialog loading = new LoadingDialog();
        loading.show();
        LoginFlow.loginWithEmailAndCheck(this, activity, phone, password, new RegisterInfo() {
            @Override
            public void onResult(boolean success, int code, String message) {
                // The dialog closes before either branch, so it never stays up after the answer.
                loading.dismiss();
                if (!success) {
                    ToastUtil.show(ErrorMessages.getMessage(code, message));
                    return;
                }
                ToastUtil.show(R.ResString.login_success);
                ChannelConfig.getInstance().saveLoginPlatform(UserManager.getInstance().getCurrentUser(), "email");
                // successHandler runs before loginListener, so in LoginViewPage the page closes
                // before the game hears about the user.
                if (loginConfig.successHandler != null) {
                    loginConfig.successHandler.handle(activity);
                }
                if (loginConfig.loginListener != null) {
                    loginConfig.loginListener.onLoginResult(true, UserManager.getInstance().getCurrentUser().getInfo(), null);
                }
            }
        });
    }
}
