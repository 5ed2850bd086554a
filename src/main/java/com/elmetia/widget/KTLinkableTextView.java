/*
 * Turns plain text into text with clickable spans: addLink collects link strings, and setLinkText
 * marks every occurrence of each of them in the given text. It also installs the movement method
 * that routes taps to those spans. Links must be added before setLinkText, because text already
 * set is not marked again. The click listener is read when a span is clicked, so it may be set
 * before or after the text.
 */
package com.elmetia.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView whose text holds clickable links: each text given to addLink is made a link wherever
 * it occurs in the text given to setLinkText, and a click on it reports that link text.
 */
public class KTLinkableTextView extends TextView {
    public interface OnLinkClickListener {
        void onLinkClick(View widget, String url);
    }

    private final ArrayList<String> links = new ArrayList<String>();
    private OnLinkClickListener listener;

    public KTLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLink(String link) {
        links.add(link);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    public void setLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (final String link : links) {
            if (link == null || link.length() == 0) {
                continue;
            }
            // Each search starts after the end of the previous match, so matches of one link never
            // overlap: "aaa" with link "aa" gets a span at 0 only. An empty link is skipped above
            // because indexOf would find it at every index and this loop would never advance.
            for (int at = text.indexOf(link); at >= 0; at = text.indexOf(link, at + link.length())) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onLinkClick(widget, link);
                        }
                    }
                }, at, at + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
        // Without LinkMovementMethod the text view does not pass taps on to the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
