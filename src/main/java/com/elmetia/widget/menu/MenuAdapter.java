/*
 * Supplies the item views of a MenuPopupWindow's list from the shared MenuModel. Item count,
 * titles, icons and enabled state come from model.menu, while layouts and view IDs come from
 * model.itemStyle. A click on an item writes its position to model.selectedPosition and calls the
 * popup's selectItem, which dismisses the window and fires the callback. When the last item has
 * its own layout, its click is flagged as a cancel, so the popup reports a dismissal instead of a
 * selection.
 */
package com.elmetia.widget.menu;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.widget.menu.res.MenuIds;

/**
 * The adapter for the {@link MenuItem}s.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    private MenuModel model;
    /**
     * Receives item clicks. The adapter itself never dismisses anything.
     */
    private MenuPopupWindow popup;

    /**
     * The Adapter for the MenuItem.
     *
     * @param model the related {@link MenuModel} instance
     */
    public MenuAdapter(Context context, MenuModel model, MenuPopupWindow popup) {
        this.context = context;
        this.model = model;
        this.popup = popup;
    }

    @Override
    public int getCount() {
        return model.menu.size();
    }

    @Override
    public Object getItem(int position) {
        return model.menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, since items are addressed only by index.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        int itemLayout = model.itemStyle.itemLayout;
        // True only for the final position, and only when a separate last-item layout is set. For
        // example, with 5 items position 4 qualifies.
        final boolean last = position == getCount() - 1 && model.itemStyle.lastItemLayout != 0;

        if (last) {
            itemLayout = model.itemStyle.lastItemLayout;
        }
        // With a selected background, views are always inflated fresh. That background is set but
        // never cleared, so a recycled view would carry it to another row.
        if (model.itemStyle.selectedBackground != null) {
            view = LayoutInflater.from(context).inflate(itemLayout, null);
        } else if (convertView == null) {
            view = LayoutInflater.from(context).inflate(itemLayout, null);
        } else {
            view = convertView;
        }
        if (model.itemStyle.selectedBackground != null && position == model.selectedPosition) {
            view.setBackgroundDrawable(model.itemStyle.selectedBackground);
        }

        final MenuItem item = model.menu.getItem(position);
        CharSequence title = item.getTitle();
        Drawable icon = item.getIcon();

        // Click handling and touch feedback attach to the itemContainer child when the layout has
        // one, and otherwise to the whole row.
        View internal = view.findViewById(MenuIds.itemContainer);
        if (internal == null) {
            internal = view;
        }
        AbsListView list = (AbsListView) parent;
        if (list != null) {
            // Clearing the list's item click listener leaves row clicks to the per-view listener
            // below, so only one handler reacts.
            list.setOnItemClickListener(null);
        }

        internal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                model.selectedPosition = position;
                popup.selectItem(item, last);
            }
        });
        internal.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Drawable bg = v.getBackground();
                if (bg != null) {
                    int action = event.getAction();
                    ColorMatrix matrix = new ColorMatrix();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            bg.setColorFilter(new ColorMatrixColorFilter(matrix));
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            bg.setColorFilter(null);
                            v.invalidate();
                            break;
                        default:
                            break;
                    }
                }
                // Returning false lets the click listener still receive the event. The filter set
                // on press is removed on release, cancel or an outside touch.
                return false;
            }
        });

        if (title != null) {
            int titleId = model.itemStyle.titleViewId;
            // A zero ID in the style falls back to the default title ID, and the row itself is
            // used only when both are zero.
            if (titleId == 0) {
                titleId = MenuIds.itemTitle;
            }

            if (titleId != 0) {
                ((TextView) view.findViewById(titleId)).setText(title);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(title);
            }
        }

        if (icon != null) {
            int iconId = model.itemStyle.iconViewId;
            if (iconId == 0) {
                iconId = MenuIds.itemIcon;
            }

            if (iconId != 0) {
                ImageView iconView = (ImageView) view.findViewById(iconId);
                // Disabled items show their icon at half opacity, 128 out of 255.
                int alpha = item.isEnabled() ? 255 : 128;
                iconView.setAlpha(alpha);
                iconView.setImageDrawable(icon);
            } else if (view instanceof ImageView) {
                ImageView iconView = (ImageView) view;
                int alpha = item.isEnabled() ? 255 : 128;
                iconView.setAlpha(alpha);
                iconView.setImageDrawable(icon);
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled items report false, so the list does not treat them as clickable.
        return model.menu.getItem(position).isEnabled();
    }

}
