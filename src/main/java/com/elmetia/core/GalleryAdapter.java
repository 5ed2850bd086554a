/*
 * Backs the SDK's lists with a shared ArrayList of rows that build their own views. Every added
 * row is attached back to this adapter. Rows can be found by their model's id to remove or redraw
 * them. The scrolling flag reaches each getView so rows can put off slow work until onScrollIdle
 * redraws them. Changes show only after refresh.
 */
package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of the SDK's lists and galleries: each row is a ListItem that makes its own view.
 * The list passed in is kept by reference, so a page may add to or remove from its own list and
 * then call refresh.
 */
public class GalleryAdapter extends BaseAdapter {
    private final ArrayList<ListItem> items;
    private boolean scrolling;

    public GalleryAdapter(Context context, View host, ArrayList<ListItem> items) {
        // A null list is replaced by a private empty one. Rows already in the list are attached,
        // so getAdapter works for them too.
        this.items = items != null ? items : new ArrayList<ListItem>();
        for (ListItem item : this.items) {
            item.attachTo(this);
        }
    }

    /** The GalleryAdapter the view shows, looking through a header/footer wrapper; null if none. */
    public static GalleryAdapter from(View view) {
        // A list with header or footer views wraps its adapter in a WrapperListAdapter, so the
        // adapter is unwrapped once before the type check.
        Object adapter = view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter() : null;
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof GalleryAdapter ? (GalleryAdapter) adapter : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are added or removed above; BaseAdapter's
        // hasStableIds stays false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(convertView, scrolling);
    }

    public void add(ListItem item) {
        item.attachTo(this);
        items.add(item);
    }

    public void addItems(List<ListItem> more) {
        if (more != null) {
            for (ListItem item : more) {
                add(item);
            }
        }
    }

    public void clearItems() {
        items.clear();
    }

    public void removeItem(ListItem item) {
        // Like add, addItems and clearItems, this does not notify the list; call refresh
        // afterwards.
        items.remove(item);
    }

    /** Removes the first row whose model has this id. */
    public void removeItem(String id) {
        int index = indexOf(id);
        if (index >= 0) {
            items.remove(index);
        }
    }

    /** Redraws the rows when one shows the model with this id. */
    public void updateItem(String id) {
        if (indexOf(id) >= 0) {
            notifyDataSetChanged();
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            Identifiable model = items.get(i).getItem();
            // A null id or a row with no model never matches; with no match the method returns -1,
            // for example after the row was already removed.
            if (model != null && id != null && id.equals(model.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /** The list stopped: rows are drawn again, now loading what they put off while it moved. */
    public void onScrollIdle() {
        notifyDataSetChanged();
    }
}
