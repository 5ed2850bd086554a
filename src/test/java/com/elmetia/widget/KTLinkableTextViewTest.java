/*
 * Checks that KTLinkableTextView turns a registered phrase in its link text into exactly one
 * clickable span, and that clicking the span hands that phrase to the link listener.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KTLinkableTextViewTest {
    @Test
    public void aClickOnALinkReportsItsText() {
        final StringBuilder clicked = new StringBuilder();
        KTLinkableTextView view = new KTLinkableTextView(RuntimeEnvironment.getApplication(), null);
        view.addLink("Terms of Service");
        view.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {
            public void onLinkClick(View widget, String url) {
                clicked.append(url);
            }
        });
        view.setLinkText("I agree to the Terms of Service.");
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(15, text.getSpanStart(spans[0]));
        // The listener receives the phrase itself as its url argument.
        spans[0].onClick(view);
        assertEquals("Terms of Service", clicked.toString());
    }
}
