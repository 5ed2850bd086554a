/*
 * The base for adapter rows. Subclasses supply getView, may return a model from getItem for id
 * lookups, and may override prepareView. GalleryAdapter sets the owning adapter through attachTo
 * when a row is added.
 */
package com.elmetia.core;

import android.view.View;

/**
 * One row of a GalleryAdapter: it builds its own view and names the model it shows.
 */
public abstract class ListItem {
    private GalleryAdapter adapter;

    /**
     * scrolling is true while the list moves, so slow work such as image loads may wait until
     * GalleryAdapter.onScrollIdle redraws the rows.
     */
    public abstract View getView(View convertView, boolean scrolling);

    /** The model this row shows, or null. */
    public Identifiable getItem() {
        // A row that keeps this default can't be found or removed by GalleryAdapter's id lookups.
        return null;
    }

    public void attachTo(GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    public GalleryAdapter getAdapter() {
        return adapter;
    }

    /** Called by a row before it binds its view; nothing to reset by default. */
    protected void prepareView() {
    }
}
