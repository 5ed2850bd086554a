/*
 * Activity that hosts the community's pages over the game. A caller passes a page factory through
 * the static nextPage, which onCreate takes and clears. With a factory, only that page is shown
 * and the activity finishes once its frame empties. Without one, TabManager builds four tabs whose
 * pages come from a factory chosen by index. The static open counter makes ElmeTia's appear
 * listener fire for the first host and its disappear listener after the last; hosts register with
 * ActivityHolder on create and unregister on destroy.
 */
package com.elmetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AppContext;
import com.elmetia.manager.UserManager;
import com.elmetia.model.PageParams;
import com.elmetia.open.ElmeTia;
import com.elmetia.page.FriendRoutePage;
import com.elmetia.page.HotPage;
import com.elmetia.page.Page;
import com.elmetia.page.PageStack;
import com.elmetia.page.TopicListPage;
import com.elmetia.page.UserProfilePage;
import com.elmetia.res.R;
import com.elmetia.tabs.AvatarTab;
import com.elmetia.tabs.BaseTab;
import com.elmetia.tabs.FeedBadgeTab;
import com.elmetia.tabs.NotificationBadgeTab;
import com.elmetia.tabs.TabManager;

import java.util.function.Supplier;

/**
 * The SDK's own activity, opened over the game: the community's pages stacked in a frame above
 * the tab bar (home, topics, friends, profile), or one page alone without the tab bar.
 */
public class CommunityActivity extends Activity {
    /**
     * Carries the factory from open to the next onCreate, which always clears it; a second open
     * before that onCreate replaces the first factory.
     */
    private static Supplier<? extends Page> nextPage;
    /** Hosts created and not yet destroyed. */
    private static int open;
    private ViewGroup content;
    /**
     * True only in tab mode; it decides whether Back, resume and destroy involve TabManager.
     */
    private boolean withTabs;

    /**
     * Opens the community over the game: with page null the tab bar on the home tab, otherwise
     * only the page made (it is made once this activity is held, as every Page must be).
     */
    public static void open(Context context, Supplier<? extends Page> page) {
        // Set before startActivity because onCreate reads it.
        nextPage = page;
        Intent intent = new Intent(context, CommunityActivity.class);
        // A context that isn't an activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True from the first host's creation until the last one is destroyed. */
    public static boolean isShowing() {
        return open > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages build their views on the held activity, so it is held before any Page is made.
        ActivityHolder.setActivity(this);
        AppContext.setTopActivity(this);
        setContentView(R.ResLayout.community_host);
        content = (ViewGroup) findViewById(R.ResId.yp_page_frame);
        ViewGroup tabBar = (ViewGroup) findViewById(R.ResId.tab_bar);
        Supplier<? extends Page> page = nextPage;
        // Cleared at once, so a later open without a page, or a recreated host, doesn't reuse the
        // factory.
        nextPage = null;
        if (page != null) {
            tabBar.setVisibility(View.GONE);
            // Shown alone, the page takes the activity with it when it closes.
            content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    // An empty frame means the lone page has removed its view and nothing is left
                    // to show.
                    if (content.getChildCount() == 0) {
                        finish();
                    }
                }
            });
            page.get().attachTo(content);
        } else {
            withTabs = true;
            TabManager tabs = TabManager.getInstance();
            tabs.init(this, tabBar, content);
            tabs.setTabFactory(new TabManager.TabFactory() {
                @Override
                public Page createPage(int tabIndex) {
                    // Index 0 is home, 1 topics, 2 friends, and any other index the current user's
                    // profile; the order matches the addTab calls below.
                    switch (tabIndex) {
                        case 0:
                            return new HotPage();
                        case 1:
                            return new TopicListPage(new PageParams());
                        case 2:
                            return new FriendRoutePage(false);
                        default:
                            return new UserProfilePage(true, UserManager.getInstance().getCurrentUser(), true);
                    }
                }
            });
            tabs.addTab(new NotificationBadgeTab(this, tabView(tabBar, R.ResDrawable.tab_home_icon, R.ResString.tab_home)));
            tabs.addTab(new BaseTab(this, tabView(tabBar, R.ResDrawable.tab_topic_icon, R.ResString.tab_topics)));
            tabs.addTab(new FeedBadgeTab(this, tabView(tabBar, R.ResDrawable.tab_friend_icon, R.ResString.tab_friends)));
            tabs.addTab(new AvatarTab(this, tabView(tabBar, R.ResDrawable.tab_profile_icon, R.ResString.tab_profile), null));
            // Selecting index 0 after all four tabs are added shows home first.
            tabs.selectTabAt(0);
        }
        // Post-increment, so the listener fires only when the count goes from 0 to 1; a second
        // host opened over the first doesn't fire it again.
        if (open++ == 0 && ElmeTia.appearListener != null) {
            ElmeTia.appearListener.onAppear();
        }
    }

    private ViewGroup tabView(ViewGroup tabBar, int icon, int label) {
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.ResLayout.tab_button, tabBar, false);
        ((ImageView) view.findViewById(R.ResId.tab_icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.ResId.tab_label)).setText(label);
        return view;
    }

    /**
     * The top page handles Back: a page with a title bar closes, a root page closes the activity,
     * as does a tab's root page with a title bar (the profile's).
     */
    @Override
    public void onBackPressed() {
        Page top = PageStack.peek();
        // In tab mode the current tab's root page is excluded, so Back there finishes the
        // activity. Any other top page handles Back itself, and an empty stack also finishes.
        if (top != null && !(withTabs && top == TabManager.getInstance().getCurrentTab().getPage())) {
            top.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the top page is paused; pages beneath it are not told.
        Page top = PageStack.peek();
        if (top != null) {
            top.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Single-page mode has no tabs to resume.
        if (withTabs) {
            TabManager.getInstance().onResume();
        }
    }

    /** Closes this host's pages (the newest on PageStack) and its tabs, then lets go of it. */
    @Override
    protected void onDestroy() {
        Page top = PageStack.peek();
        // Closes pages from the top while they belong to this host. It stops at a page that is
        // already closed or sits in another host's container, so an older host's pages stay.
        while (top != null && !top.isClosed() && top.getContainer().getContext() == this) {
            top.close(true);
            top = PageStack.peek();
        }
        if (withTabs) {
            TabManager.getInstance().destroy();
        }
        // Pre-decrement, so the listener fires only when the last host is destroyed.
        if (--open == 0 && ElmeTia.disappearListener != null) {
            ElmeTia.disappearListener.onDisappear();
        }
        ActivityHolder.removeActivity(this);
        // The top activity falls back to the newest remaining host, or null when none is left.
        AppContext.setTopActivity(ActivityHolder.getActivity());
        super.onDestroy();
    }
}
