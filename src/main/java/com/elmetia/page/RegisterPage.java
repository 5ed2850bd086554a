/*
 * Screen for registering an account with a username and password, with a terms link that loads and
 * shows the terms text. onViewReady sets the field hints and the link. A tap on submit reads both
 * fields with readInputs, checks them with isInputValid and passes them to
 * LoginFlow.registerWithEmail. The result then either shows a success toast, tells resultListener
 * and goes back, or shows an error toast. showTerms fetches the terms through SocialApi and pushes
 * a TextPage with their text.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.kryptanium.util.KTLog;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ErrorMessages;
import com.elmetia.account.RegisterInfo;
import com.elmetia.account.ResultCallback;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PrivacyPolicyInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginFlow;
import com.elmetia.widget.KTLinkableTextView;

public class RegisterPage extends Page {
    /**
     * Raw field text, read again by readInputs on every submit.
     */
    private String username;
    private String password;
    /**
     * Told of a successful registration; set to null on release.
     */
    private ResultCallback resultListener;

    public RegisterPage(boolean withTitleBar, ResultCallback resultListener) {
        super(withTitleBar);
        this.resultListener = resultListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yp_register;
    }

    @Override
    protected void onAttached(Activity activity, View view) {
        PageBarConfig config = getBarConfig();
        config.title = activity.getString(R.string.yp_register_title);
        setBarConfig(config);
    }

    @Override
    protected void onViewReady(View view) {
        final Activity context = getCurrentActivity();
        KTLinkableTextView linkable = (KTLinkableTextView) view.findViewById(R.id.yp_text_terms);
        String content = context.getString(R.string.yp_register_terms);
        final String clickPart = context.getString(R.string.yp_register_terms_link);
        linkable.addLink(clickPart);
        linkable.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(View widget, String url) {
                // Only a link whose text equals the yp_register_terms_link string opens the terms.
                if (clickPart.equals(url)) {
                    showTerms(context);
                }
            }
        });

        linkable.setLinkText(content);
        String usernameHint = context.getString(R.string.yp_username_hint);
        String passwordHint = context.getString(R.string.yp_password_hint);

        EditText editUsername = (EditText) view.findViewById(R.id.yp_edit_username);
        EditText editPassword = (EditText) view.findViewById(R.id.yp_edit_password);
        editUsername.setHint(usernameHint);
        editPassword.setHint(passwordHint);
    }

    @Override
    protected void onFirstDisplay() {
    }

    @Override
    public int[] getClickableIds() {
        return new int[] {
                R.id.yp_btn_register_avatar, R.id.yp_btn_register_submit
        };
    }

    @Override
    protected void onClosing() {
        super.onClosing();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        resultListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        final Activity activity = getCurrentActivity();

        if (id == R.id.yp_btn_register_submit) {
            // readInputs has to run first, because isInputValid works on the stored fields, not on
            // the views.
            readInputs();
            if (isInputValid(username, password)) {
                showLoading();
                LoginFlow.registerWithEmail(activity, username, password, new RegisterInfo() {

                    @Override
                    public void onResult(final boolean success, final int errorCode, String errorMessage) {
                        hideLoading();
                        if (success) {
                            ToastUtil.show(R.string.yp_register_success);
                            // Told before goBack, which releases it.
                            if (resultListener != null) {
                                resultListener.onResult(true, 0, null);
                            }
                            goBack();
                        } else {
                            // Error code 150204 has its own password-characters message; any other
                            // code is turned into text by ErrorMessages.fromError, using the
                            // server's message.
                            String message = errorCode == 150204 ? activity
                                    .getString(R.string.yp_password_chars_invalid)
                                    : ErrorMessages.fromError(errorCode, errorMessage);
                            ToastUtil.show(message);
                        }
                    }
                });
            }
        } else if (id == R.id.yp_btn_register_avatar) {
        }
    }

    private void showTerms(final Context context) {
        showLoading();
        // The app id becomes a string by concatenation. A closed page ignores the answer. On
        // success, the text of the parsed PrivacyPolicyInfo opens in a pushed TextPage; on
        // failure, the sub-code is only logged.
        SocialApi.getInstance().getTerms(AppConfig.appId + "", new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (!isClosed()) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        if (response.isSuccess()) {
                            PrivacyPolicyInfo info = (PrivacyPolicyInfo) response.parse();
                            TextPage textpage = new TextPage(info.getText());
                            pushPage(textpage);
                        } else {
                            int errorCode = response.getSubCode();
                            KTLog.d("YpRegisterPage", "setEvent.netUserAccountTerms failed, errorCode = "
                                    + errorCode);
                        }
                    }
                });
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with its toast: empty username, empty
     * password, username length 2 to 30, password length 6 to 18 as measured by Tools.textLength,
     * then password characters limited to letters, digits and underscore. For example, "ab#" fails
     * on length before the character check, and "abc#12" fails only on the character check.
     */
    private boolean isInputValid(String username, String pwd) {
        if (null == username || username.length() < 1) {
            ToastUtil.show(R.string.yp_username_empty);
            return false;
        }
        if (null == pwd || pwd.length() < 1) {
            ToastUtil.show(R.string.yp_password_empty);
            return false;
        }

        Activity activity = getCurrentActivity();
        if (Tools.textLength(username) > 30 || Tools.textLength(username) < 2) {
            ToastUtil.show(R.string.yp_username_length_invalid);
            return false;
        }
        if (Tools.textLength(pwd) > 18 || Tools.textLength(pwd) < 6) {
            // The bounds 6 and 18 fill in the format string, matching the range tested above.
            String msg = String.format(activity.getString(R.string.yp_password_length_invalid), 6,
                    18);
            ToastUtil.show(msg);
            return false;
        }

        if (!pwd.matches("^[a-zA-Z0-9_]+$")) {
            ToastUtil.show(R.string.yp_password_chars_invalid);
            return false;
        }

        return true;
    }

    private void readInputs() {
        View view = getContainer();
        EditText editUsername = (EditText) view.findViewById(R.id.yp_edit_username);
        EditText editPassword = (EditText) view.findViewById(R.id.yp_edit_password);

        username = editUsername.getEditableText().toString();
        password = editPassword.getEditableText().toString();
    }
}
