/*
 * List row that shows a fixed title string, reusing a given row only when it holds the header's
 * title view.
 */
package com.elmetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.res.R;

/**
 * A title row above a section of a list.
 */
public class SectionHeader extends ListItem {
    private final String title;

    public SectionHeader(String title) {
        this.title = title;
    }

    @Override
    public View getView(View convertView, boolean scrolling) {
        // The list may hand over a row of another kind.
        if (convertView == null || convertView.findViewById(R.ResId.section_header_title) == null) {
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.section_header, null);
        }
        ((TextView) convertView.findViewById(R.ResId.section_header_title)).setText(title);
        // The title is set on every call, since a reused row may still show another section's
        // title.
        return convertView;
    }
}
