/*
 * Page with a page bar that shows one string, given at construction, in the content TextView of
 * its layout.
 */
package com.elmetia.page;

import android.view.View;
import android.widget.TextView;

import com.elmetia.res.R;

public class TextPage extends Page {

    /**
     * Set by the constructor and dropped in releaseResources.
     */
    private String text;

    public TextPage(String text) {
        super(true);

        this.text = text;
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.text_page;
    }

    @Override
    protected void onViewReady(View container) {
        TextView textView = (TextView) container.findViewById(R.ResId.text_page_content);
        textView.setText(text);
    }

    @Override
    public int[] getClickableIds() {
        // No view ids are registered for click handling.
        return null;
    }

    @Override
    protected void onFirstDisplay() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();

        text = null;
    }

}
