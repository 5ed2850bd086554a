/*
 * Chains two TopicTagPickerDialog steps: it loads the category ids and names, then shows the names
 * as rows. The picked row's index is mapped back to both lists.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Asks which of the game's topic categories a new topic goes to: a list under the anchor; the
 * picked one goes to the listener.
 */
public class ChannelPickerDialog {
    public interface ChannelPickerListener {
        void onChannelPicked(int channelId, String channelTitle);
    }

    public static void show(final Activity activity, final View anchor, Object page, final boolean focusable,
            final boolean outsideTouchable, final ChannelPickerListener listener) {
        TopicTagPickerDialog.loadCategories(activity, new TopicTagPickerDialog.CategoriesListener() {
            @Override
            public void onCategories(final List<Integer> ids, final List<String> names) {
                TopicTagPickerDialog.showRows(activity, anchor, focusable, outsideTouchable, names, -1,
                        new TopicTagPickerDialog.RowListener() {
                            @Override
                            public void onRow(int index) {
                                // ids and names are read at the same index, so they must match in
                                // length and order. For example, row 1 of ids [3, 7] and names
                                // ["A", "B"] gives 7 and "B".
                                listener.onChannelPicked(ids.get(index), names.get(index));
                            }
                        });
            }
        });
    }
}
