/*
 * Builds a PopupWindow whose only content is a share label. create makes the label and the popup
 * around it. It also sets a click listener that closes the popup and opens the system chooser for
 * an ACTION_SEND of the topic's text.
 */
package com.elmetia.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.model.Topic;
import com.elmetia.res.R;

/**
 * The topic page's action menu: one action, sharing the topic's text through the apps that can
 * send text. A tap outside closes it.
 */
public class TopicActionPopup extends PopupWindow {
    private TopicActionPopup(View content, int width, int height) {
        // The true makes the popup focusable, so it takes key events such as Back while it is
        // shown.
        super(content, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        setOutsideTouchable(true);
    }

    /**
     * @param page the page that opens the menu
     */
    public static TopicActionPopup create(final Activity activity, int width, int height, Object page, final Topic topic) {
        final String label = activity.getString(R.string.topic_action_share);
        TextView share = new TextView(activity);
        share.setText(label);
        share.setTextColor(Color.WHITE);
        share.setGravity(Gravity.CENTER);
        // popup is final so that the click listener below can dismiss it.
        final TopicActionPopup popup = new TopicActionPopup(share, width, height);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The topic's content is read at click time, and the same label string also titles
                // the chooser.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, topic.getContent());
                activity.startActivity(Intent.createChooser(send, label));
            }
        });
        // This listener returns false, so dimming on press does not stop the click.
        share.setOnTouchListener(new TouchFeedbackListener());
        return popup;
    }
}
