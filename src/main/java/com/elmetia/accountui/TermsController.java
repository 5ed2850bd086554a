/*
 * Read-only page that shows a given terms text under a titled header. It has no clickable views,
 * so onClick does nothing, and its step comes from the shared LoginConfig.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.login.LoginConfig;
import com.elmetia.res.R;

/**
 * Shows the terms of service on the account screens.
 */
public class TermsController extends RegisterBaseController {
    private final String text;
    private final LoginConfig loginConfig;

    public TermsController(Context context, String text, LoginConfig loginConfig) {
        // Always built with a header, so the title set in onInflated appears whenever a header
        // config exists.
        super(context, true);
        this.text = text;
        this.loginConfig = loginConfig;
    }

    @Override
    protected void onInflated(Activity activity, View contentView) {
        HeaderConfig config = getHeaderConfig();
        if (config != null) {
            config.title = activity.getString(R.ResString.terms_link);
            setHeader(config);
        }
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        // The base setup runs first; then the text page's content view receives the text passed to
        // the constructor.
        super.onViewCreated(context, contentView);
        ((TextView) contentView.findViewById(R.ResId.text_page_content)).setText(text);
    }

    @Override
    protected int[] getClickableIds() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.text_page;
    }

    @Override
    protected int getStep() {
        return loginConfig.step;
    }

    @Override
    public void onClick(View view) {
    }
}
