/*
 * A plain holder of the settings a menu popup reads: the Menu whose items it lists, layout
 * resources and view ids, and how each item row looks.
 */
package com.elmetia.widget.menu;

import android.graphics.drawable.Drawable;
import android.view.Menu;

/**
 * What a {@link MenuPopupWindow} shows: the menu's items and the layouts and view ids to show
 * them in. A view id of 0 means the default id from MenuIds.
 */
public class MenuModel {
    /**
     * The items to show.
     */
    public Menu menu;
    /** The popup's layout. */
    public int layout;
    public CharSequence title;
    /**
     * The view that shows title.
     */
    public int titleViewId;
    /** The label of the cancel view; null leaves it as the layout has it. */
    public CharSequence cancelText;
    /**
     * The view that shows the cancel label.
     */
    public int cancelViewId;
    /** The ListView or GridView that holds the items. */
    public int listViewId;
    /** The columns of a GridView list. */
    public int numColumns = 1;
    /** The row clicked last; the popup scrolls to it and highlights it. */
    public int selectedPosition;
    /**
     * Created here, so it is never null unless it is replaced with null.
     */
    public ItemStyle itemStyle = new ItemStyle();

    /** How each item row looks. */
    public static class ItemStyle {
        /**
         * The layout for each item row.
         */
        public int itemLayout;
        /** The last row's own layout, or 0 for the same as the others. */
        public int lastItemLayout;
        /** The selected row's background, or null for no highlight. */
        public Drawable selectedBackground;
        /**
         * The view in a row that shows the item's title.
         */
        public int titleViewId;
        /**
         * The view in a row that shows the item's icon.
         */
        public int iconViewId;
    }
}
