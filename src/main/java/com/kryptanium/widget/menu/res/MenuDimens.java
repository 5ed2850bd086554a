/*
 * Resource ids from the app's R class, kept in mutable static fields that other code can reassign.
 */
package com.kryptanium.widget.menu.res;

/**
 * Dimension resources of the menu pop-up: a row's height and the list's greatest height.
 */
public class MenuDimens {
    public static int itemHeight = com.ellevex.gplan.R.dimen.menu_item_height;
    public static int maxListHeight = com.ellevex.gplan.R.dimen.menu_max_list_height;
}
