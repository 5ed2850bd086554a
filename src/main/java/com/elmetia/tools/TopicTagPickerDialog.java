/*
 * Fetches topic categories from SocialApi for AppConfig.gameId and turns them into parallel id and
 * name lists. It puts the "all categories" entry (id 0) first and shows the names as a popup list
 * under the anchor, with the current category in bold. showRows is the shared popup builder that
 * ImagePicker also uses. It reports only the tapped index, and show maps that index back to an id
 * and a name through the same two lists. When the request fails, a toast appears and no popup
 * opens.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.model.AppConfig;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic list's category filter: a list of the game's topic categories from the server, with
 * "all categories" (0) first, under the anchor. The picked one goes to the listener.
 */
public class TopicTagPickerDialog {
    public interface TopicTagPickerListener {
        void onTagPicked(int categoryId, String categoryName);
    }

    /** Gets the chosen row's index. */
    interface RowListener {
        void onRow(int index);
    }

    public static void show(final Activity activity, final View anchor, Object page, final boolean focusable,
            final boolean outsideTouchable, final int categoryId, final TopicTagPickerListener listener) {
        loadCategories(activity, new CategoriesListener() {
            @Override
            public void onCategories(final List<Integer> ids, final List<String> names) {
                // Both lists get the same insert at index 0, so every server category moves down
                // by one and ids stay aligned with names.
                ids.add(0, 0);
                names.add(0, activity.getString(R.string.yp_topiclist_all_categories));
                // Example: categoryId 7 with server ids [3, 7] gives ids [0, 3, 7], so row 2 is
                // bold. An id that is not in the list gives -1, so no row is bold.
                showRows(activity, anchor, focusable, outsideTouchable, names, ids.indexOf(categoryId),
                        new RowListener() {
                            @Override
                            public void onRow(int index) {
                                // The row index is the position in names, which is the same
                                // position in ids.
                                listener.onTagPicked(ids.get(index), names.get(index));
                            }
                        });
            }
        });
    }

    interface CategoriesListener {
        void onCategories(List<Integer> ids, List<String> names);
    }

    /** Asks the server for the game's categories; a failure shows its message and nothing more. */
    static void loadCategories(final Activity activity, final CategoriesListener listener) {
        SocialApi.getInstance().getTopicCategories(AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A missing JSON body counts as a failure. The listener is never called, so no
                // popup appears.
                if (!response.isSuccess() || response.getJson() == null) {
                    ToastUtil.show(R.string.yp_request_failed);
                    return;
                }
                JSONArray categories = response.getJson().optJSONArray("categories");
                List<Integer> ids = new ArrayList<Integer>();
                List<String> names = new ArrayList<String>();
                // A missing "categories" array gives empty lists, so the popup shows only "all
                // categories". An entry without "id" gets 0 and one without "name" gets "", which
                // are the opt defaults.
                for (int i = 0; categories != null && i < categories.length(); i++) {
                    ids.add(categories.optJSONObject(i).optInt("id"));
                    names.add(categories.optJSONObject(i).optString("name"));
                }
                listener.onCategories(ids, names);
            }
        });
    }

    /** A popup of text rows under the anchor; the row at selected (if any) is in bold. */
    static void showRows(Activity activity, View anchor, boolean focusable, boolean outsideTouchable,
            List<String> rows, int selected, final RowListener listener) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The popup is half the anchor's current width. Example: a 720 px anchor gives a 360 px
        // popup.
        final PopupWindow popup = new PopupWindow(list, anchor.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popup.setOutsideTouchable(outsideTouchable);
        // A background is set so outside touches can dismiss the popup when outsideTouchable is
        // on. White also paints the list area.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        for (int i = 0; i < rows.size(); i++) {
            // The loop index is copied into a final local so each click listener keeps its own row
            // index.
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(rows.get(i));
            // The padding is in raw pixels, not dp, so rows look smaller on dense screens.
            row.setPadding(24, 20, 24, 20);
            row.setTextColor(Color.BLACK);
            row.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, so the listener can open another
                    // popup.
                    popup.dismiss();
                    listener.onRow(index);
                }
            });
            list.addView(row);
        }
        // Places the popup just below the anchor, aligned with its left edge.
        popup.showAsDropDown(anchor);
    }
}
