/*
 * Drives the friends tab, the add-friend page and the friend request pages against the
 * StandInServer, as the user logged in by FriendsBase. Each test first seeds users and requests in
 * the SocialStore, then opens a page and clicks through its rows, dialogs and title bar. Because
 * replies arrive on worker threads, the test waits with settle() until a list has the expected
 * number of rows or a page has closed. The result is then checked both on screen, in toasts and
 * rows, and in the store, through its friend and request records.
 */
package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.cache.ApiResponse;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KryptaniumAdapter;
import com.elmetia.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The friends tab, adding a friend, and answering friend requests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends FriendsBase {
    @Test
    public void theFriendsTabListsFriendsAndRequestsAndSearchesByNickname() throws Exception {
        UserInfo ann = account("Ann" + tag);
        // Two friends and two incoming requests set the numbers asserted below: a list of three
        // rows, a count of "2" and a list of two rows.
        friends(me, ann);
        friends(me, account("Zed" + tag));
        store.askFriend(account("Bob" + tag).userId, me.userId);
        store.askFriend(account("Cy" + tag).userId, me.userId);
        ElmeTia.show();
        open(null);
        ((ViewGroup) controller.get().findViewById(R.ResId.tab_bar)).getChildAt(2).performClick();
        // Waits until that page is on top and its request list has rows, since the rows arrive
        // from the server.
        settle(() -> PageStack.peek() instanceof MyFriendsPage && rows(view(R.ResId.at)) > 0);
        assertEquals(3, rows(view(R.ResId.au)));
        assertEquals("2", ((TextView) view(R.ResId.fu)).getText().toString());
        assertEquals(2, rows(view(R.ResId.at)));

        ((EditText) view(R.ResId.aC)).setText("Ann");
        view(R.ResId.az).performClick();
        // Searching "Ann" leaves two rows, and Ann's row is at position 1.
        assertEquals(2, rows(view(R.ResId.au)));
        assertEquals("Ann" + tag, text(row(view(R.ResId.au), 1), R.ResId.user_item_name));
        ((EditText) view(R.ResId.aC)).setText("Nobody");
        view(R.ResId.az).performClick();
        // The condition holds at once, so this only drains the main looper to let the toast
        // appear.
        settle(() -> true);
        assertEquals("No friend has that name.", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.ResId.aC)).setText(new String(new char[101]).replace('\0', 'a'));
        view(R.ResId.az).performClick();
        settle(() -> true);
        assertEquals("A name must be 1 to 100 characters long.", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.ResId.aC)).setText("");
        assertEquals(3, rows(view(R.ResId.au)));
    }

    @Test
    public void aRequestSentFromTheAddFriendPageReachesTheOtherUser() throws Exception {
        UserInfo dee = account("Dee" + tag);
        open(() -> new AddFriendPage());
        ((EditText) view(R.ResId.add_friend_keyword)).setText("dee" + tag);
        view(R.ResId.add_friend_search).performClick();
        settle(() -> rows(view(R.ResId.add_friend_list)) == 1);
        // Pressing add on the only row sends the request; the toast shows it was accepted.
        row(view(R.ResId.add_friend_list), 0).findViewById(R.ResId.user_item_add).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Friend request sent.", ShadowToast.getTextOfLatestToast());

        // Saves Dee as the user, then reads Dee's own request list with Dee's token, to see the
        // request from the other side.
        UserManager.getInstance().saveUser(dee);
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        SocialApi.getInstance().getFriendRequests("" + AppConfig.appId, dee.token, "0", "20", "0", answer::set);
        settle(() -> answer.get() != null);
        // The first request Dee holds comes from the logged-in "Me" user.
        assertEquals("Me" + tag, ((com.elmetia.response.parse.FriendRequestPagination) answer.get().parse())
                .getRequests().get(0).getUser().getNickname());
    }

    @Test
    public void acceptingAndIgnoringRequestsEmptiesThePageWhichThenCloses() throws Exception {
        UserInfo bob = account("Bob" + tag), cy = account("Cy" + tag);
        store.askFriend(bob.userId, me.userId);
        store.askFriend(cy.userId, me.userId);
        open(() -> new FriendRequestListPage());
        settle(() -> rows(view(R.ResId.friendRequestsList)) == 2);
        View first = row(view(R.ResId.friendRequestsList), 0);
        first.performLongClick();
        first.findViewById(R.ResId.friend_request_accept).performClick();
        // Accepting removes the row, two rows become one, and the store now counts the pair as
        // friends.
        settle(() -> rows(view(R.ResId.friendRequestsList)) == 1);
        assertTrue(store.areFriends(me.userId, bob.userId));
        assertEquals("You are friends now.", ShadowToast.getTextOfLatestToast());
        // The page is kept before the last reject, since it closes and is no longer on top
        // afterwards.
        Page page = PageStack.peek();
        row(view(R.ResId.friendRequestsList), 0).findViewById(R.ResId.friend_request_reject).performClick();
        // Ignoring the last request empties the list, and the page then closes itself.
        settle(page::isClosed);
        assertTrue(page.isClosed());
        // Ignoring leaves no relation between Cy and the user, which the store reports as 0.
        assertEquals(0, store.relation(cy.userId, me.userId));
    }

    @Test
    public void denyAllAsksFirstThenIgnoresEveryRequest() throws Exception {
        store.askFriend(account("Eve" + tag).userId, me.userId);
        store.askFriend(account("Fay" + tag).userId, me.userId);
        open(() -> new FriendRequestListPage());
        settle(() -> rows(view(R.ResId.friendRequestsList)) == 2);
        Page page = PageStack.peek();
        // The right title icon asks for confirmation before anything is removed.
        page.getContainer().findViewById(R.ResId.title_bar_right_icon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Ignore all friend requests?", text(confirm.getWindow().getDecorView(), R.ResId.dialog_message));
        confirm.findViewById(R.ResId.dialog_positive).performClick();
        settle(page::isClosed);
        // After the positive button, the page closes and no askers are left in the store.
        assertTrue(store.askersOf(me.userId).isEmpty());
    }

    @Test
    public void recentRequestsAreAcceptedTogetherAndNoneTickedPrompts() throws Exception {
        UserInfo gus = account("Gus" + tag), hal = account("Hal" + tag);
        store.askFriend(gus.userId, me.userId);
        store.askFriend(hal.userId, me.userId);
        open(() -> new RecentFriendRequestPage());
        settle(() -> rows(view(R.ResId.recentRequestsList)) == 2);
        Page page = PageStack.peek();
        View accept = page.getContainer().findViewById(R.ResId.title_bar_right_icon);
        // With no row ticked, accept only opens the prompt dialog and sends nothing.
        accept.performClick();
        assertEquals("Nobody is selected. Go to your friends?",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.ResId.dialog_message));
        // The prompt is dismissed so the next dialog check starts clean; ticking both rows then
        // makes accept befriend both users and move to MyFriendsPage.
        ShadowDialog.getLatestDialog().dismiss();
        ((CheckBox) row(view(R.ResId.recentRequestsList), 0).findViewById(R.ResId.user_list_item_check)).setChecked(true);
        ((CheckBox) row(view(R.ResId.recentRequestsList), 1).findViewById(R.ResId.user_list_item_check)).setChecked(true);
        accept.performClick();
        settle(() -> PageStack.peek() instanceof MyFriendsPage);
        assertTrue(store.areFriends(me.userId, gus.userId) && store.areFriends(me.userId, hal.userId));
    }

    @Test
    public void theGameOpensTheFriendRequestsOverItself() throws Exception {
        store.askFriend(account("Ike" + tag).userId, me.userId);
        // The game's own call queues the activity with the request list as its page, which
        // open(null) then builds.
        KryptaniumAdapter.showFriendRequestsView();
        open(null);
        settle(() -> rows(view(R.ResId.friendRequestsList)) == 1);
        assertTrue(PageStack.peek() instanceof FriendRequestListPage);
        // Opened this way, the page is shown without the tab bar.
        assertFalse(controller.get().findViewById(R.ResId.tab_bar).isShown());
    }
}
