/*
 * Drives the message box page that opens over the game, using the helpers inherited from
 * FriendsBase. Each test posts messages to its own user with FriendEndpoints and opens
 * MsgBoxListPage. It waits until the list shows a given number of rows, then acts on those rows
 * and checks the views, toasts, started intents or the store. list() always reads the page on top
 * of PageStack, so it only works after openBox has pushed the page. unread() asks the store rather
 * than the screen, so it sees the read marks the page sent.
 */
package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ellevex.gplan.UnityPlayerNativeActivity;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.open.KryptaniumAdapter;
import com.elmetia.res.R;
import com.elmetia.stub.FriendEndpoints;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message box over the game: paging, reading, deleting, links and rewards. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends FriendsBase {
    /**
     * Looked up afresh on every call from whichever page is on top, so rows read after a delete or
     * a load-more come from the current list.
     */
    private View list() {
        return PageStack.peek().getContainer().findViewById(R.ResId.messageList);
    }

    /**
     * Waits for exactly expected rows, so callers pass what the first page shows, not the total:
     * 17 messages open as 15.
     */
    private void openBox(int expected) throws Exception {
        open(() -> new MsgBoxListPage());
        settle(() -> rows(list()) == expected);
    }

    /**
     * Counts stored messages whose status is the string "0". The checked exception from inbox is
     * rethrown unchecked so the method can sit inside a settle lambda.
     */
    private long unread() {
        try {
            return store.inbox(me.userId).stream().filter(m -> "0".equals(m.optString("status"))).count();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Addresses the message to this test's own user, "Me" plus tag, with fixed body text and an
     * empty image argument.
     */
    private String post(String type, String title, String link, String rewards) throws Exception {
        return FriendEndpoints.postMessage("Me" + tag, type, title, "text", link, "", rewards);
    }

    @Test
    public void messagesComeNewestFirstAPageAtATimeAndAreMarkedRead() throws Exception {
        // Seventeen messages make a first page of 15 and a second of 2, with the newest, "News
        // 17", at the top.
        for (int i = 1; i <= 17; i++) {
            post("notification", "News " + i, "", "");
        }
        openBox(15);
        assertEquals("News 17", text(row(list(), 0), R.ResId.message_title));
        ((MsgBoxListPage) PageStack.peek()).onLoadMore();
        settle(() -> rows(list()) == 17);
        assertEquals("News 1", text(row(list(), 16), R.ResId.message_title));
        // Read marks reach the store asynchronously, so the count is awaited before it is
        // asserted.
        settle(() -> unread() == 0);
        assertEquals(0L, unread());
    }

    @Test
    public void aLongPressDeletesOneAndClearAllEmptiesTheBoxAfterAConfirm() throws Exception {
        post("notification", "Old", "", "");
        post("notification", "New", "", "");
        openBox(2);
        // The long press shows this row's delete control, which is then clicked on the same row
        // view.
        View newest = row(list(), 0);
        newest.performLongClick();
        newest.findViewById(R.ResId.message_delete).performClick();
        settle(() -> rows(list()) == 1);
        assertEquals("Message deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("Old", text(row(list(), 0), R.ResId.message_title));
        // Clear all removes nothing until the dialog's positive button is pressed; afterwards both
        // the list and the stored inbox must be empty.
        PageStack.peek().getContainer().findViewById(R.ResId.clearButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.ResId.dialog_positive).performClick();
        settle(() -> rows(list()) == 0);
        assertTrue(store.inbox(me.userId).isEmpty());
    }

    @Test
    public void aMessagesLinkOpensAndItsImageShowsInADialog() throws Exception {
        // The fifth argument is the link the action button opens and the sixth the image the icon
        // shows.
        FriendEndpoints.postMessage("Me" + tag, "notification", "Sale", "text", "https://example.com/sale",
                "http://127.0.0.1:1/none.png", "");
        openBox(1);
        View message = row(list(), 0);
        message.findViewById(R.ResId.message_action).performClick();
        // The link leaves as an ACTION_VIEW intent, read back from Robolectric's record of
        // activities started on the application.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/sale", view.getDataString());
        message.findViewById(R.ResId.message_icon).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aClaimedRewardReachesTheGameAndShowsClaimed() throws Exception {
        // Rewards reach the game only through an owner activity and a registered game object and
        // method, so both are set before claiming. The old UnityPlayer messages are cleared so
        // that index 0 belongs to this claim.
        KryptaniumAdapter.setOwnerActivity(Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get());
        KryptaniumAdapter.setOnDispatchRewardsListener("Game", "OnRewards");
        UnityPlayer.messages.clear();
        post("reward", "Gift", "", "gold=100,gems=5");
        openBox(1);
        row(list(), 0).findViewById(R.ResId.message_claim).performClick();
        settle(() -> !UnityPlayer.messages.isEmpty());
        // The third entry of each recorded UnityPlayer message is the JSON payload; for
        // "gold=100,gems=5", what is 2 and the first param's value is "100".
        JSONObject sent = new JSONObject(UnityPlayer.messages.get(0)[2]);
        assertEquals(2, sent.getInt("what"));
        assertEquals("100", sent.getJSONArray("params").getJSONObject(0).getString("value"));
        // The same row's claim button must now read Claimed and be disabled.
        View claimed = row(list(), 0).findViewById(R.ResId.message_claim);
        assertEquals("Claimed", ((android.widget.TextView) claimed).getText().toString());
        assertFalse(claimed.isEnabled());
    }

    @Test
    public void aRewardsRowReusedForAnInviteWithoutALinkShowsNoClaimAndOpensNothing() throws Exception {
        post("reward", "Gift", "", "gold=1");
        post("invite", "Join", "", "");
        openBox(2);
        // Rows come newest first, so row 0 is the invite and row 1 the reward. Row 0 is bound into
        // the reward row's recycled view, which must hide the claim button and open nothing on
        // action, because the invite has no link.
        View row = GalleryAdapter.from(list()).getView(0, row(list(), 1), (ViewGroup) list());
        assertEquals(View.GONE, row.findViewById(R.ResId.message_claim).getVisibility());
        row.findViewById(R.ResId.message_action).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
