/*
 * Builds a white vertical panel inside a focusable, full-width PopupWindow, with one row for each
 * gender code and a Cancel row at the end, and shows it at the bottom of the anchor's window. Each
 * choice row closes the popup first and then passes its code and its displayed label to the
 * listener. The Cancel row only closes the popup. The cancelOutside flag decides whether a touch
 * outside the panel closes it in the same way.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.page.Page;
import com.elmetia.res.R;

/**
 * A panel at the bottom of the anchor's window that offers the genders (1 male, 2 female, and
 * with withUnset 0 "not set") and Cancel; the choice reaches the listener, Cancel only closes it.
 */
public class ChooserDialog {

    public interface ChooserListener {
        void onChosen(int which, String value);
    }

    /** The page asks; with cancelOutside a touch outside the panel closes it as Cancel does. */
    public static void show(Activity activity, View anchor, Page page, boolean cancelOutside, boolean withUnset,
            final ChooserListener listener) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        final PopupWindow popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The array order is the row order: male, female, then "not set" just above Cancel.
        int[] choices = withUnset ? new int[] {1, 2, 0} : new int[] {1, 2};
        for (final int which : choices) {
            // Any code other than 1 or 2 gets the not-set label, and here only 0 reaches that
            // branch.
            final String value = activity.getString(which == 1 ? R.ResString.gender_male
                    : which == 2 ? R.ResString.gender_female : R.ResString.not_set);
            addRow(activity, panel, value, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so the listener can open
                    // another popup without this one still on screen.
                    popup.dismiss();
                    listener.onChosen(which, value);
                }
            });
        }
        addRow(activity, panel, activity.getString(R.ResString.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // A background drawable is set so the popup can react to outside touches. Colour 0 is
        // fully transparent, so only the white panel is visible.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(cancelOutside);
        // BOTTOM gravity with zero offsets puts the panel at the bottom edge of the window that
        // holds the anchor. The anchor is only used to find that window.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private static void addRow(Activity activity, LinearLayout panel, String text, View.OnClickListener click) {
        TextView row = new TextView(activity);
        // This is 14 dp in pixels. At density 2.0 the padding is 28 px, and at 1.5 it is 21 px.
        // The cast drops any fraction.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(activity.getResources().getColor(R.ResColor.text_primary));
        row.setText(text);
        row.setOnClickListener(click);
        panel.addView(row);
    }
}
