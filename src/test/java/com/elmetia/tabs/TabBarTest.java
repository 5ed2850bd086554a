package com.elmetia.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.manager.FriendManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.UserInfo;
import com.elmetia.network.PendingRequests;
import com.elmetia.open.ElmeTia;
import com.elmetia.page.HotPage;
import com.elmetia.page.LoginPage;
import com.elmetia.page.Page;
import com.elmetia.page.PageStack;
import com.elmetia.page.TextPage;
import com.elmetia.page.TopicListPage;
import com.elmetia.page.UserProfilePage;
import com.elmetia.res.R;
import com.elmetia.stub.StandInServer;
import com.elmetia.ui.AccountPrompt;
import com.elmetia.ui.LogoutPrompt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    /**
     * Appear and disappear callbacks append here in order, so a test can check both which fired
     * and in what order.
     */
    private final List<String> events = new ArrayList<String>();
    private ActivityController<CommunityActivity> controller;
    private ViewGroup bar;

    @Before
    public void show() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ElmeTia.startWithAppKey(app, "key", "secret");
        ElmeTia.setOnAppearListener(() -> events.add("appear"));
        ElmeTia.setOnDisappearListener(() -> events.add("disappear"));
        ElmeTia.show();
        // ElmeTia.show starts the activity through the application, and getNextStartedActivity
        // takes that intent so Robolectric can build the activity and run it through setup
        // (create, start and resume).
        controller = Robolectric.buildActivity(CommunityActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        bar = (ViewGroup) controller.get().findViewById(R.ResId.tab_bar);
    }

    @After
    public void close() throws Exception {
        PendingRequests.settle();
        // The first test destroys the activity itself, so teardown destroys only one that is still
        // alive.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        UserManager.getInstance().clearUser();
    }

    @Test
    public void showOpensTheHomeTabAndBackOnItClosesTheCommunity() {
        assertTrue(ElmeTia.isShowing());
        assertEquals(Arrays.asList("appear"), events);
        assertEquals(4, bar.getChildCount());
        assertTrue(bar.getChildAt(0).isSelected());
        assertTrue(PageStack.peek() instanceof HotPage);
        // Back on the home tab's root page finishes the activity instead of popping a page. The
        // disappear event is checked only after the controller runs pause, stop and destroy, the
        // steps a real finish would go through.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("appear", "disappear"), events);
        assertFalse(ElmeTia.isShowing());
    }

    @Test
    public void tappingATabShowsItsRootPageAndDismissCloses() {
        ViewGroup frame = (ViewGroup) controller.get().findViewById(R.ResId.yp_page_frame);
        bar.getChildAt(1).performClick();
        assertTrue(PageStack.peek() instanceof TopicListPage);
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
        // The frame holds only the current tab's root container, so after switching from home to
        // topics it still has one child rather than one for each tab visited.
        assertEquals(1, frame.getChildCount());
        assertSame(PageStack.peek().getContainer(), frame.getChildAt(0));
        bar.getChildAt(3).performClick();
        assertTrue(TabManager.getInstance().getCurrentTab().getPage() instanceof UserProfilePage);
        assertTrue(bar.getChildAt(3).isSelected());
        // Dismissing from outside the activity finishes it, just as Back on the home tab does in
        // the first test.
        ElmeTia.dismiss();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void badgesFollowLoginAndFriendRequests() {
        // Tab 3 carries the avatar badge and tab 2 the friends badge. With no user saved, the
        // avatar badge starts hidden.
        View avatarBadge = bar.getChildAt(3).findViewById(R.ResId.tab_badge);
        View friendsBadge = bar.getChildAt(2).findViewById(R.ResId.tab_badge);
        assertEquals(View.GONE, avatarBadge.getVisibility());
        UserInfo user = new UserInfo();
        user.userId = "1";
        user.token = "t";
        UserManager.getInstance().saveUser(user);
        // The main looper is idled so that any work saveUser queued on the main thread runs before
        // the avatar badge is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, avatarBadge.getVisibility());
        // The friends badge is checked only after the activity has paused and resumed with a user
        // saved, not straight after the login.
        controller.pause().resume();
        assertEquals(View.VISIBLE, friendsBadge.getVisibility());
        // Turning friends off hides the badge at once, with no looper idle or resume needed first.
        FriendManager.getInstance().setEnabled(false);
        assertEquals(View.GONE, friendsBadge.getVisibility());
    }

    @Test
    public void accountAndLogoutPromptsLogOut() {
        UserInfo user = new UserInfo();
        user.userId = "1";
        UserManager.getInstance().saveUser(user);
        // Home is kept so the test can check that it is back on top once the settings page closes.
        Page home = PageStack.peek();
        TextPage settings = new TextPage("settings");
        home.pushPage(settings);
        AccountPrompt.showAccountPrompt(controller.get(), settings, R.ResLayout.account_prompt,
                R.ResString.account_prompt_title, R.ResString.account_prompt_positive, R.ResString.account_prompt_negative);
        // In the account prompt, the negative button is the one that logs out. It clears the user
        // and closes the settings page the prompt was shown for, which leaves home on top.
        ShadowDialog.getLatestDialog().findViewById(R.ResId.dialog_negative).performClick();
        assertNull(UserManager.getInstance().getCurrentUser());
        assertTrue(settings.isClosed());
        assertSame(home, PageStack.peek());
        // The user is saved again so the logout prompt has someone to log out.
        UserManager.getInstance().saveUser(user);
        LogoutPrompt.showLogoutPrompt(controller.get(), home, R.ResLayout.promptDialog, "Log out?",
                R.ResString.cancelButton, R.ResString.confirmButton);
        // In the logout prompt it is the positive button that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.ResId.dialog_positive).performClick();
        // Logged out, the friends page opens the login page over itself.
        assertNull(UserManager.getInstance().getCurrentUser());
        assertTrue(PageStack.peek() instanceof LoginPage);
    }
}
