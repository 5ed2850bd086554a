/*
 * Base for tab-bar entries. It holds the activity, the tab's container view, its position in the
 * bar and the page shown when the tab is selected. The constructor makes a click on the container
 * ask TabManager to select this tab, and unbind removes that listener. refresh and onShow are
 * empty hooks that subclasses override.
 */
package com.elmetia.tabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.page.Page;

public class BaseTab {
    protected Activity activity;
    private Page page;
    protected ViewGroup container;
    protected int index;

    public BaseTab(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        // Runs during construction, before any subclass constructor body, so subclass fields are
        // not yet set when it executes.
        init();
    }

    protected void refresh() {
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void unbind() {
        if (container != null) {
            container.setOnClickListener(null);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        if (container != null) {
            container.setSelected(selected);
        }

    }

    public void onShow() {
    }

    public Page getPage() {
        return page;
    }

    /**
     * Closes the page and drops it, so the next selection makes TabManager create a fresh one
     * through its factory.
     */
    public void releasePage() {
        if (page != null) {
            page.goBack();
            page = null;
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getIndex() {
        return index;
    }

    public String getTabName() {
        return tabNameFor(index);
    }

    /**
     * Indices outside 0 to 3 return null, and TabManager then skips the analytics event.
     */
    public static String tabNameFor(int tabIndex) {
        String tabName = null;
        switch (tabIndex) {
            case 0:
                tabName = "elmetia_community_switchingtab_home";
                break;
            case 1:
                tabName = "elmetia_community_switchingtab_topic";
                break;
            case 2:
                tabName = "elmetia_community_switchingtab_friend";
                break;
            case 3:
                tabName = "elmetia_community_switchingtab_profile";
                break;
        }

        return tabName;
    }

    /**
     * Returns 1 if selected, 2 if not selected, and 0 with no container; TabManager.logTabs prints
     * these values.
     */
    public int getSelectState() {
        return container != null ? (container.isSelected() ? 1 : 2) : 0;
    }

    private void init() {
        initViews();
        bindClick();
    }

    private void initViews() {
    }

    private void bindClick() {
        // container must be non-null, because this call is not guarded.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabManager.getInstance().select(BaseTab.this);
            }
        });
    }

}
