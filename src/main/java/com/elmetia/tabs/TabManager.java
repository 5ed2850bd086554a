/*
 * A lazily created singleton that owns the tab bar and the page area beside it. Tabs are added in
 * order and take their list position as their index. Selecting a tab creates its page through
 * TabFactory when the page is missing or closed. It then makes that page the PageStack root, calls
 * onShow on every tab, and attaches the page to the cleared content container. init must run
 * before addTab. destroy unbinds all tabs and drops the singleton, so the next getInstance starts
 * empty.
 */
package com.elmetia.tabs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.manager.SelfTabCenter;
import com.elmetia.manager.UserManager;
import com.elmetia.page.Page;
import com.elmetia.page.PageStack;
import com.elmetia.page.UserProfilePage;
import com.elmetia.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

public class TabManager implements SelfTabCenter.SelfTabListener {

    /**
     * Asked for a page with the tab's index whenever the selected tab has no page or its page is
     * closed.
     */
    public interface TabFactory {
        Page createPage(int tabIndex);
    }

    private ViewGroup contentContainer;

    private ArrayList<TabEntry> tabs;

    /**
     * -1 means no tab is selected; resetTabs and destroy return it to -1.
     */
    private int currentIndex = -1;

    private TabFactory factory;

    private ViewGroup tabBarContainer;

    private static TabManager instance;

    private TabManager() {
    }

    /**
     * destroy sets instance to null, so a call after destroy builds a new manager with no tabs and
     * no containers.
     */
    public static TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }
        return instance;
    }

    private ArrayList<TabEntry> getTabs() {
        if (tabs == null) {
            tabs = new ArrayList<TabEntry>();
        }

        return tabs;
    }

    public void selectTabAt(int index) {
        // An index past the end is ignored.
        if (index < getTabs().size()) {
            switchTo(getTabs().get(index).tab);
        }
    }

    /**
     * Returns the first tab whose class is tabClass or a subclass of it, or null when none matches
     * or no tab was ever added.
     */
    public BaseTab findTab(Class tabClass) {
        if (tabs != null) {
            for (TabEntry entry : tabs) {
                if (tabClass.isAssignableFrom(entry.tab.getClass())) {
                    return entry.tab;
                }
            }
        }
        return null;
    }

    /**
     * Needs a current tab (currentIndex >= 0) that has a page. The given page is pushed only after
     * the tab's page is attached.
     */
    public void restoreTab(Activity activity, Page page) {
        // Repeats the display half of doSelect without changing currentIndex, the PageStack root
        // or any container's selected state.
        showAllTabs();
        clearContainer();
        getTabs().get(currentIndex).selected = true;
        getTabs().get(currentIndex).tab.getPage().attachTo(contentContainer);
        onIndexChanged(currentIndex);
        getTabs().get(currentIndex).tab.getPage().pushPage(page);
    }

    public BaseTab getCurrentTab() {
        return getTab(currentIndex);
    }

    public void init(Context context, ViewGroup tabBarContainer,
            ViewGroup contentContainer) {
        this.tabBarContainer = tabBarContainer;
        this.contentContainer = contentContainer;
        SelfTabCenter.getInstance().register(this);
    }

    public void addTab(BaseTab tab) {
        // The index is the list size before the add, so indices run 0, 1, 2 and so on, matching
        // list positions used by getTab and tabNameFor.
        tab.setIndex(getTabs().size());
        TabEntry entry = new TabEntry();
        entry.selected = false;
        entry.tab = tab;
        getTabs().add(entry);
        // init must run first, because tabBarContainer is null before init and after destroy.
        tabBarContainer.addView(tab.getContainer());
    }

    public void setTabFactory(TabFactory factory) {
        this.factory = factory;
    }

    public BaseTab getTab(int index) {
        int len = getTabs().size();
        // An out-of-range index, such as -1 before any selection, gives null instead of throwing.
        return (index < 0 || len <= index) ? null : getTabs().get(index).tab;
    }

    public void switchTo(BaseTab tab) {
        select(tab);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void onIndexChanged(int tabIndex) {
    }

    public void select(final BaseTab tab) {
        doSelect(tab);
    }

    private void doSelect(final BaseTab tab) {
        final int index = tab.getIndex();
        // Re-selecting the current tab skips all of this and only logs.
        if (index != this.currentIndex) {
            for (final TabEntry entry : getTabs()) {
                if (entry.tab != tab) {
                    entry.tab.setSelected(false);
                }
            }

            // If the factory is null and the tab has no page, the setRoot and attachTo steps below
            // receive a null page, so a factory or an existing page is required.
            if (tab.getPage() == null || tab.getPage().isClosed()) {
                if (factory != null) {
                    tab.setPage(factory.createPage(index));
                }
            }

            if (this.currentIndex >= 0) {
            	getCurrentTab();
            }

            PageStack.setRoot(tab.getPage());

            // Set before showAllTabs so that each tab's onShow sees the new index.
            this.currentIndex = tab.getIndex();
            tab.setSelected(true);
            // Calls onShow on every tab, not just the selected one.
            showAllTabs();
            clearContainer();
            getTabs().get(this.currentIndex).selected = true;
            tab.getPage().attachTo(contentContainer);
            onIndexChanged(this.currentIndex);
            String name = tab.getTabName();
            // The event is sent only for a non-empty name with ChannelConfig.enabled; tabs past
            // index 3 have a null name.
            if (name != null && name.length() > 0 && ChannelConfig.enabled) {
                Analytics.trackEvent(AppContext.getInstance(), tab.getTabName(),
                        null);
            }

            if (this.currentIndex == 3 && UserProfilePage.hasLoggedInProfile) {
            	if(ChannelConfig.enabled) {
                   if (UserManager.getInstance().getUserInfo() != null) {
                   }
               }
            }
        }

        // Runs on every call, including a re-select of the current tab.
        logTabs();
    }

    private void clearContainer() {
        contentContainer.removeAllViews();
    }

    private void showAllTabs() {
        int count = getTabs().size();
        for (int i = 0; i < count; i++) {
            getTabs().get(i).tab.onShow();
        }
    }

    /**
     * With three tabs and the second one selected, this logs "2 1 2 ".
     */
    public void logTabs() {
        if (tabs != null) {
            StringBuffer sb = new StringBuffer();
            for (TabEntry tabEntry : tabs) {
                sb.append(tabEntry.tab.getSelectState());
                sb.append(' ');
            }
            Log.e("TabPage", sb.toString(), null);
        }

    }

    /**
     * First replays the self-tab callback if a registration is recorded, then lets each tab
     * re-sync itself through refresh.
     */
    public void onResume() {
        if (SelfTabCenter.getInstance().getRegistration(this) != null) {
            onSelfTabShown();
        }

        if (tabs != null) {
            for (TabEntry te : tabs) {
                if (te.tab != null) {
                    te.tab.refresh();
                }
            }
        }
    }

    /**
     * With the pages released and the index at -1, the next select of any tab, even the previous
     * one, runs the full doSelect and has the factory create a fresh page.
     */
    public void resetTabs() {
        for (TabEntry tabItem: getTabs()) {
            tabItem.tab.releasePage();
        }
        this.currentIndex = -1;
    }

    /**
     * After this, addTab on this old instance would fail because tabBarContainer is null; callers
     * must use getInstance and init again.
     */
    public void destroy() {
        currentIndex = -1;
        contentContainer = null;
        factory = null;
        tabBarContainer = null;
        SelfTabCenter.getInstance().unregister(this);
        if (tabs != null) {
            for (TabEntry te : tabs) {
                if (te.tab != null) {
                    // Each tab drops its own listeners and its click listener before the list is
                    // cleared.
                    te.tab.unbind();
                }
            }
            tabs.clear();
            tabs = null;
        }
        instance = null;
    }

    @Override
    public boolean onSelfTabShown() {
        if (getCurrentTab() != null) {
            if (this.currentIndex == 3 && UserProfilePage.hasLoggedInProfile) {
            	if(ChannelConfig.enabled) {
                    if (UserManager.getInstance().getUserInfo() != null) {
                        new HashMap<String, String>().put("from", "self");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pairs a tab with a selected flag; a tab's index equals its position in the list.
     */
    class TabEntry {
        BaseTab tab;
        boolean selected;
    }

}
