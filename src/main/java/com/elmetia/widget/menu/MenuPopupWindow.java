package com.elmetia.widget.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.widget.TouchFeedbackListener;
import com.kryptanium.widget.menu.res.MenuDimens;
import com.kryptanium.widget.menu.res.MenuIds;

/**
 * The pop-up window for the {@link MenuItem}.
 */
public class MenuPopupWindow extends PopupWindow {

    private Callback callback;

    /**
     * The callback interface for the menu related actions.
     */
    public interface Callback {

        /**
         * Fired when any item is selected in the menu.
         *
         * @param item the selected {@link MenuItem}
         */
        void onItemSelected(MenuItem item);

        /**
         * Fired when the 'Cancel' view or a last item with its own layout is clicked.
         * <br/>
         * <b>Note:</b> Not all the menu layout have the 'Cancel' item.<br/> So it is possible that this callback can not be called.
         *
         * @param popup the dismissed menu window
         */
        void onMenuDismissed(MenuPopupWindow popup);
    }

    /**
     * Reached only through create, which rejects a null model; width and height are passed
     * through as the window's width and height.
     */
    private MenuPopupWindow(Context context, View view, MenuModel model, int width, int height, Callback callback) {
        // The final true makes the window focusable, which the key listener below needs to receive
        // Back, Menu and Search.
        super(view, width, height, true);
        this.callback = callback;

        // A non-null background lets the popup close on outside touches and on Back.
        setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

        int titleId = model.titleViewId;
        if (titleId == 0) {
            // A zero id falls back to the default; the title is set only when the model has one.
            titleId = MenuIds.menuTitle;
        }
        if (model.title != null && titleId != 0) {
            ((TextView) view.findViewById(titleId)).setText(model.title);
        }

        int cancelId = model.cancelViewId;
        if (cancelId == 0) {
            cancelId = MenuIds.menuCancel;
        }
        if (model.cancelText != null && cancelId != 0) {
            TextView cancel = (TextView) view.findViewById(cancelId);
            cancel.setText(model.cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A null item with cancel set means the callback gets onMenuDismissed, never
                    // onItemSelected(null).
                    selectItem(null, true);
                }
            });
            cancel.setOnTouchListener(new TouchFeedbackListener());
        }

        MenuAdapter adapter = new MenuAdapter(context, model, this);
        int listId = model.listViewId;
        if (listId == 0) {
            listId = MenuIds.menuList;
        }
        AbsListView list = (AbsListView) view.findViewById(listId);
        // The list wraps its content until the items would reach the maximum height, then is
        // capped and scrolls. With 48px rows and a 300px cap, 5 items (240px) wrap and 7 items
        // (336px) are held at 300px. An empty menu keeps the layout's own height.
        if (model.menu.size() != 0) {
            ViewGroup.LayoutParams param = list.getLayoutParams();
            int itemHeight = context.getResources().getDimensionPixelSize(MenuDimens.itemHeight);
            int itemCount = model.menu.size();
            int maxHeight = context.getResources().getDimensionPixelSize(MenuDimens.maxListHeight);
            if (itemCount * itemHeight < maxHeight) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                list.setLayoutParams(param);
            } else {
                param.height = maxHeight;
                list.setLayoutParams(param);
            }
        }

        // Only ListView and GridView get the adapter; another AbsListView type would show no
        // items.
        if (list instanceof ListView) {
            ((ListView) list).setAdapter(adapter);
        } else if (list instanceof GridView) {
            ((GridView) list).setAdapter(adapter);
        }
        list.setFocusable(true);
        if (list instanceof GridView) {
            ((GridView) list).setNumColumns(model.numColumns);
        }
        list.setSelection(model.selectedPosition);
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key down only, so one press dismisses once. Dismissing by key does not
                // notify the callback, and returning false leaves the event to other handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_MENU:
                        case KeyEvent.KEYCODE_SEARCH:
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Create and return the instance.
     *
     * @param context  the Activity or Fragment Context
     * @param model    the related {@link MenuModel}
     * @param width the width of the menu window, like MATCH_PARENT
     * @param height the height of the menu window, like WRAP_CONTENT
     * @param callback the action callback for the menu
     * @return the instance of {@link MenuPopupWindow}, or null if the model is null
     */
    public static final MenuPopupWindow create(Context context, MenuModel model, int width, int height, Callback callback) {
        // Returns null for a null model; callers must check before showing.
        MenuPopupWindow popup = null;
        if (model != null) {
            View menuView = LayoutInflater.from(context).inflate(model.layout, null);
            popup = new MenuPopupWindow(context, menuView, model, width, height, callback);
        }

        return popup;
    }

    void selectItem(MenuItem item, boolean cancel) {
        // The window is closed before the callback runs; with no callback it is only closed.
        dismiss();
        if (callback != null) {
            if (cancel) {
                callback.onMenuDismissed(this);
            } else {
                callback.onItemSelected(item);
            }
        }
    }
}
