/*
 * Shows an email binding form on the account screens and submits it. onInflated titles the header,
 * onViewCreated reveals the tip, and onClick checks the typed address before sending it, with the
 * app id, to SocialApi.bindEmail. The answer is handed to the activity's UI thread. There the
 * loading dialog closes, and the screen either goes back or shows the server's error as a toast.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ErrorMessages;
import com.elmetia.login.LoginConfig;
import com.elmetia.model.AppConfig;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.LoadingDialog;

/**
 * Binds an email to the account, through which a forgotten password can be reset: the account
 * screens' form of the email binding page.
 */
public class LoginEntryController extends RegisterBaseController {

    public LoginEntryController(Context context, LoginConfig loginConfig, boolean hasHeader) {
        super(context, hasHeader);
    }

    @Override
    protected void onInflated(Activity activity, View contentView) {
        HeaderConfig config = getHeaderConfig();
        // Without a header config there is nothing to title, so the title step is skipped.
        if (config != null) {
            config.title = activity.getString(R.ResString.email_bind_title);
            setHeader(config);
        }
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        TextView tip = (TextView) contentView.findViewById(R.ResId.email_bind_tip);
        tip.setVisibility(View.VISIBLE);
        tip.setText(R.ResString.email_bind_tip);
    }

    @Override
    protected int[] getClickableIds() {
        return new int[] { R.ResId.email_bind_submit };
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.email_bind;
    }

    @Override
    public void onClick(View view) {
        final Activity activity = (Activity) getHostContext();
        String email = ((EditText) getContentView().findViewById(R.ResId.email_bind_input)).getText().toString();
        // The empty case is caught first, so the user sees the empty-field message rather than the
        // invalid-format one.
        if (email.length() < 1) {
            ToastUtil.show(R.ResString.email_empty);
            return;
        }
        if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            ToastUtil.show(R.ResString.email_invalid);
            return;
        }
        final LoadingDialog loading = new LoadingDialog();
        loading.show();
        SocialApi.getInstance().bindEmail("" + AppConfig.appId, email, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                // The dialog and toast work is posted to the activity's UI thread; runOnUiThread
                // runs it at once if the caller is already on that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        if (response.isSuccess()) {
                            ToastUtil.show(R.ResString.email_bind_success);
                            // On success the screen leaves through goBack. On failure it stays
                            // open so the address can be corrected and sent again.
                            goBack(activity);
                        } else {
                            ToastUtil.show(ErrorMessages.getMessage(response));
                        }
                    }
                });
            }
        });
    }
}
