/*
 * A Dialog whose content is a layout the caller supplies. The constructor finds four views by
 * fixed ids and hides both buttons. Giving a button a label shows it and wires it up. A click
 * passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, then dismisses.
 * setTitle writes into the layout's title view, because the window title is turned off.
 */
package com.elmetia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elmetia.res.R;

/**
 * A dialog built from a layout that holds dialog_title and dialog_message (TextViews) and
 * dialog_positive and dialog_negative (Buttons). A button shows only once it is given a label; a
 * click calls its listener and closes the dialog.
 */
public class CustomDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomDialog(Context context, int layout) {
        super(context);
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
        // Both buttons stay hidden until a set...Button call gives them a label.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String label, DialogInterface.OnClickListener listener) {
        bind(positiveButton, label, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String label, DialogInterface.OnClickListener listener) {
        bind(negativeButton, label, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Calling again on the same button replaces its label and its listener.
     */
    private void bind(Button button, String label, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(label);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the click then only closes the dialog.
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                }
                // The listener runs before dismiss, so it sees the dialog still showing.
                dismiss();
            }
        });
    }
}
