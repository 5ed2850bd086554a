/*
 * Exercises KryptaniumAdapter as the Unity game calls it: each test hosts the game activity as the
 * adapter's owner, logs out and empties UnityPlayer.messages. It then calls adapter methods that
 * name a game object and a method to answer. Answers come back as entries of UnityPlayer.messages
 * whose second element is the method and whose third is JSON text with what, params and
 * requestInfo; await polls for them while turning the main looper. After each test
 * PendingRequests.settle lets requests still running finish.
 */
package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.core.ChannelConfig;
import com.elmetia.network.PendingRequests;
import com.elmetia.stub.FriendEndpoints;
import com.elmetia.stub.GameEndpoints;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.ellevex.gplan.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The Unity game's calls of KryptaniumAdapter, with the game hosted and the SDK started. */
@RunWith(RobolectricTestRunner.class)
public class KryptaniumAdapterTest {
    /**
     * Unique per test instance; used as the game user id, which also becomes the new user's
     * nickname.
     */
    private final String tag = "t" + System.nanoTime();
    private Activity activity;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        // setup runs the activity through create, start and resume, so it can serve as the owner.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        KryptaniumAdapter.setOwnerActivity(activity);
        KryptaniumAdapter.logout();
        // Cleared after logout, so await sees only messages this test causes.
        UnityPlayer.messages.clear();
    }

    @After
    public void settle() throws Exception {
        PendingRequests.settle();
    }

    /** Lets answers arrive until the game's method gets a message, and returns it. */
    private static JSONObject await(String method) throws Exception {
        // Up to 500 rounds, each turning the main looper and then sleeping ten milliseconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    // Removed so a later await for the same method waits for a new message; the
                    // return right after means the loop never goes on over the changed list.
                    UnityPlayer.messages.remove(message);
                    return new JSONObject(message[2]);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message for " + method);
    }

    private String login(String gameUser) throws Exception {
        KryptaniumAdapter.loginWithGameUser(gameUser, "Obj", "onLogin");
        return await("onLogin").getJSONObject("params").getString("userId");
    }

    @Test
    public void aGameUserLogsInAndOutAndTheStatusListenerHearsBoth() throws Exception {
        // Set before logging in, so both status changes reach onStatus.
        KryptaniumAdapter.setLoginStatusChangedListener("Obj", "onStatus");
        KryptaniumAdapter.loginWithGameUser(tag, "Obj", "onLogin");
        JSONObject login = await("onLogin");
        // what tells the answers apart: 103 for this login, 100 for a status change, and 1000 for
        // a failure in the tests below.
        assertEquals(103, login.getInt("what"));
        assertEquals(tag, login.getJSONObject("params").getString("gameUserId"));
        // requestInfo echoes the arguments of the call being answered.
        assertEquals(tag, login.getJSONObject("requestInfo").getString("gameUserId"));
        String userId = login.getJSONObject("params").getString("userId");
        JSONObject in = await("onStatus");
        assertEquals(100, in.getInt("what"));
        assertTrue(in.getJSONObject("params").getBoolean("isLogin"));
        assertEquals(userId, in.getJSONObject("params").getString("userId"));
        assertTrue(KryptaniumAdapter.isLoggedIn());
        assertEquals(userId, KryptaniumAdapter.currentAccount().getUserId());

        KryptaniumAdapter.logout();
        assertFalse(await("onStatus").getJSONObject("params").getBoolean("isLogin"));
        assertFalse(KryptaniumAdapter.isLoggedIn());
    }

    @Test
    public void aProfileComesByIdAndAnUnknownIdFails() throws Exception {
        String userId = login(tag);
        KryptaniumAdapter.userProfile(userId, "Obj", "onProfile");
        JSONObject profile = await("onProfile");
        assertEquals(101, profile.getInt("what"));
        assertEquals(tag, profile.getJSONObject("params").getString("nickname"));

        // An id no user has: the failure carries the store's NO_SUCH_USER code and the id asked
        // for.
        KryptaniumAdapter.userProfile("404", "Obj", "onProfile");
        JSONObject error = await("onProfile");
        assertEquals(1000, error.getInt("what"));
        assertEquals(SocialStore.NO_SUCH_USER, error.getJSONObject("params").getInt("code"));
        assertEquals("404", error.getJSONObject("requestInfo").getString("userId"));
    }

    @Test
    public void aNicknameRenamesTheUserAndAnEmptyOneIsRefused() throws Exception {
        login(tag);
        KryptaniumAdapter.setNickName("Star", "Obj", "onNick");
        JSONObject renamed = await("onNick");
        assertEquals(104, renamed.getInt("what"));
        assertEquals("Star", renamed.getJSONObject("params").getString("nickname"));
        assertEquals("Star", KryptaniumAdapter.currentAccount().getNickname());

        // An empty nickname gets a failure answer rather than a rename.
        KryptaniumAdapter.setNickName("", "Obj", "onNick");
        assertEquals(1000, await("onNick").getInt("what"));
    }

    @Test
    public void reportedScoresRankTheLeaderboardsPagedByCursorAndLimit() throws Exception {
        // Two users: the first reports 50 stars, and the second, still logged in afterwards,
        // reports 70.
        String low = login(tag + "a");
        KryptaniumAdapter.reportScore(50, "stars", "Obj", "onScore");
        JSONObject reported = await("onScore");
        assertEquals(302, reported.getInt("what"));
        assertEquals(50, reported.getJSONObject("requestInfo").getLong("score"));
        String high = login(tag + "b");
        KryptaniumAdapter.reportScore(70, "stars", "Obj", "onScore");
        await("onScore");

        // Cursor 0 and limit 1 give one item of 2; the next cursor is "1", and the logged-in
        // second user is rank 1.
        KryptaniumAdapter.gameLeaderboard("stars", 0, 1, "Obj", "onBoard");
        JSONObject first = await("onBoard").getJSONObject("params");
        assertEquals(2, first.getInt("total"));
        assertEquals("1", first.getString("nextCursor"));
        assertEquals(1, first.getInt("myRank"));
        JSONObject top = first.getJSONArray("items").getJSONObject(0);
        assertEquals(high, top.getString("userId"));
        assertEquals(70, top.getLong("score"));

        // Cursor 1 and limit 1 give the first user at rank 2, answered with what 301.
        KryptaniumAdapter.globalLeaderboard("stars", 1, 1, "Obj", "onBoard");
        JSONObject second = await("onBoard");
        assertEquals(301, second.getInt("what"));
        JSONObject next = second.getJSONObject("params").getJSONArray("items").getJSONObject(0);
        assertEquals(low, next.getString("userId"));
        assertEquals(2, next.getInt("rank"));

        // No friends were made in this test, so the friends board totals 1.
        KryptaniumAdapter.friendsLeaderboard("stars", 0, 10, "Obj", "onBoard");
        JSONObject friends = await("onBoard");
        assertEquals(300, friends.getInt("what"));
        assertEquals(1, friends.getJSONObject("params").getInt("total"));

        KryptaniumAdapter.gameLeaderboard("unknown", 0, 10, "Obj", "onBoard");
        assertEquals(1000, await("onBoard").getInt("what"));
    }

    @Test
    public void friendRequestsBothWaysMakeFriends() throws Exception {
        String first = login(tag + "a");
        login(tag + "b");
        // The second user asks the first; a request one way only leaves the friend list empty.
        KryptaniumAdapter.sendFriendRequests(new ArrayList<String>(Arrays.asList(first)), 0, "Obj", "onAdd");
        JSONObject sent = await("onAdd");
        assertEquals(201, sent.getInt("what"));
        assertEquals(1, sent.getJSONObject("params").getInt("count"));
        KryptaniumAdapter.friendList("Obj", "onFriends");
        assertEquals(0, await("onFriends").getJSONArray("params").length());

        // Read while the second user is logged in.
        String second = KryptaniumAdapter.currentAccount().getUserId();
        // Logging the first game user in again gives back its account, which now asks the second;
        // with requests both ways the two are friends.
        login(tag + "a");
        KryptaniumAdapter.sendFriendRequests(new ArrayList<String>(Arrays.asList(second)), 0, "Obj", "onAdd");
        await("onAdd");
        KryptaniumAdapter.friendList("Obj", "onFriends");
        JSONObject friends = await("onFriends");
        assertEquals(200, friends.getInt("what"));
        assertEquals(second, friends.getJSONArray("params").getJSONObject(0).getString("userId"));
    }

    @Test
    public void rewardsActivityAndAvailabilityReachTheirListeners() throws Exception {
        KryptaniumAdapter.setOnDispatchRewardsListener("Obj", "onRewards");
        KryptaniumAdapter.setOnActivityStatusChangedListener("Obj", "onActivity");
        KryptaniumAdapter.setOnAvailabilityChangedListener("Obj", "onAvailability");

        // The reward's JSON keys are snake case; the message sent to the game names the type
        // typeId.
        ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();
        rewards.add(KTRewardItem.createFromJSON(new JSONObject().put("type_id", "gem").put("name", "Gems").put("value", "5")));
        // Rewards given straight to ChannelConfig reach onRewards with what 2.
        ChannelConfig.getInstance().deliverRewards(rewards);
        JSONObject dispatched = await("onRewards");
        assertEquals(2, dispatched.getInt("what"));
        assertEquals("gem", dispatched.getJSONArray("params").getJSONObject(0).getString("typeId"));

        FriendEndpoints.postMessage("", "notification", "Welcome", "Hello", "", "", "");
        KryptaniumAdapter.update();
        JSONObject activity = await("onActivity");
        assertEquals(3, activity.getInt("what"));
        assertTrue(activity.getJSONObject("params").getBoolean("hasNewActivity"));

        // With the game disabled on the server, update reports availability off with what 4, and
        // isEnabled turns false.
        GameEndpoints.setGameEnabled(false);
        try {
            KryptaniumAdapter.update();
            JSONObject off = await("onAvailability");
            assertEquals(4, off.getInt("what"));
            assertFalse(off.getJSONObject("params").getBoolean("isEnabled"));
            assertFalse(KryptaniumAdapter.isEnabled());
        } finally {
            // Re-enabled and awaited in finally, so later tests find the game enabled even when an
            // assertion above fails.
            GameEndpoints.setGameEnabled(true);
            KryptaniumAdapter.update();
            await("onAvailability");
        }
    }

    @Test
    public void laterRequestsCarryTheChannelSet() throws Exception {
        // The channel set before login is stored in the new user's profile as channel_id; it is
        // reset in finally for later tests.
        KryptaniumAdapter.setChannelId("c42");
        try {
            String userId = login(tag);
            assertEquals("c42", SocialStore.INSTANCE.users.get(userId).profile.getString("channel_id"));
        } finally {
            KryptaniumAdapter.setChannelId("");
        }
    }

    @Test
    public void withoutUnityTheResultGoesToTheNativeSide() throws Exception {
        // With no owner activity the result goes to the native side instead of
        // UnityPlayer.messages, so the test polls isLoggedIn for up to 100 rounds.
        KryptaniumAdapter.setOwnerActivity(null);
        KryptaniumAdapter.loginWithGameUser(tag, "Obj", "onLogin");
        for (int i = 0; i < 100 && !KryptaniumAdapter.isLoggedIn(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more turn, so anything posted after the login is handled before checking that no
        // message came.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(KryptaniumAdapter.currentAccount());
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
