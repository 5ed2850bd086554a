/*
 * Shows a form that binds an email address to the account for the configured app. onAttached sets
 * the bar title and onViewReady wires the submit button. A click hides the keyboard, checks the
 * text with validateEmail, shows the loading state and sends the address through
 * SocialApi.bindEmail. The reply is dropped if the page has closed. Otherwise it is handled on the
 * UI thread, where loading is hidden and the page either toasts success and goes back, or toasts
 * the error message for the response.
 */
package com.elmetia.page;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kryptanium.util.KeyboardUtil;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ErrorMessages;
import com.elmetia.model.AppConfig;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.widget.TouchFeedbackListener;

public class EmailBindPage extends Page {

    public EmailBindPage(boolean nestedPage) {
        super(nestedPage);
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.email_bind;
    }

    @Override
    protected void onAttached(Activity activity, View container) {
        // The title changes through a read, modify and write-back of the bar config.
        PageBarConfig config = getBarConfig();
        config.title = activity.getString(R.ResString.email_bind_title);
        setBarConfig(config);
    }

    @Override
    protected void onViewReady(final View rootView) {
        TextView titleTextView = (TextView) rootView.findViewById(R.ResId.email_bind_tip);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.ResString.email_bind_tip);
        final TextView view = (TextView) rootView.findViewById(R.ResId.email_bind_submit);
        view.setOnTouchListener(new TouchFeedbackListener());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(v);
                final View emailView = rootView.findViewById(R.ResId.email_bind_input);
                String email = ((EditText)emailView).getEditableText().toString();
                // An empty or malformed address has already been reported by a toast inside
                // validateEmail, so the click stops here and sends no request.
                if (!EmailBindPage.this.validateEmail(email)) {
                    return;
                }
                EmailBindPage.this.showLoading();
                SocialApi.getInstance().bindEmail("" + AppConfig.appId, email, new ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        // This check runs before posting to the UI thread, so a reply that arrives
                        // after the page closes never hides loading, toasts or calls goBack.
                        if (EmailBindPage.this.isClosed()) {
                            return;
                        }
                        Page.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EmailBindPage.this.hideLoading();
                                if (response.isSuccess()) {
                                    ToastUtil.show(Page.getCurrentActivity().getString(R.ResString.email_bind_success));
                                    goBack();
                                } else {
                                    ToastUtil.show(ErrorMessages.getMessage(response));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    private boolean validateEmail(String email) {
        boolean result = false;
        if (email == null || email.length() < 1) {
            ToastUtil.show(R.ResString.email_empty);
        } else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            ToastUtil.show(R.ResString.email_invalid);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onFirstDisplay() {

    }

    @Override
    public int[] getClickableIds() {
        // No ids are listed because the submit button gets its own touch and click listeners in
        // onViewReady.
        return null;
    }
    @Override
    protected void onClosing() {
        super.onClosing();
    }
}
