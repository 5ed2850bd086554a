/*
 * Maps each menu view role to an id from the app's generated R class. The fields are plain static
 * ints, not constants, so they can be reassigned at run time.
 */
package com.kryptanium.widget.menu.res;

/**
 * The default view ids of a menu layout and its rows, used when a MenuModel names none.
 */
public class MenuIds {
    public static int menuTitle = com.ellevex.gplan.R.id.menu_title;
    public static int menuCancel = com.ellevex.gplan.R.id.menu_cancel;
    public static int menuList = com.ellevex.gplan.R.id.menu_list;
    public static int itemContainer = com.ellevex.gplan.R.id.menu_item_container;
    public static int itemTitle = com.ellevex.gplan.R.id.menu_item_title;
    public static int itemIcon = com.ellevex.gplan.R.id.menu_item_icon;
}
