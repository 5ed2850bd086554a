/*
 * Shared setup for the friends and message tests: each test starts the StandInServer, starts the
 * SDK with a key and logs in a freshly registered user. Helpers register further users, make pairs
 * of friends in the shared SocialStore and open CommunityActivity with a chosen page. Since
 * requests answer on worker threads, settle() moves both the main looper and real time until a
 * condition holds. Rows are read through the list's GalleryAdapter, and views are read from
 * whichever page is on top of PageStack. Teardown settles pending requests, then destroys the
 * activity and clears the saved user.
 */
package com.elmetia.page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.PendingRequests;
import com.elmetia.network.SocialApi;
import com.elmetia.open.ElmeTia;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** A logged-in user, the stand-in server and pages opened over the game, for the friends and message tests. */
abstract class FriendsBase {
    /**
     * One store shared by every test in the run, so the users and requests left by one test are
     * still there in the next.
     */
    final SocialStore store = SocialStore.INSTANCE;
    /**
     * A number below one million taken from the clock and added to every name, so users registered
     * in different tests get different names in the shared store.
     */
    final String tag = Long.toString(System.nanoTime() % 1000000);
    Application app;
    ActivityController<CommunityActivity> controller;
    UserInfo me;

    @Before
    public void logIn() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        ElmeTia.startWithAppKey(app, "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        me = account("Me" + tag);
        UserManager.getInstance().saveUser(me);
        // Clears what UnityPlayer recorded in earlier tests, so each test starts with an empty
        // list.
        UnityPlayer.messages.clear();
    }

    @After
    public void close() throws Exception {
        // Pending requests are settled first, while the activity and the saved user still exist;
        // the activity is destroyed only if no test has already done so.
        PendingRequests.settle();
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
        UserManager.getInstance().clearUser();
    }

    /** Registers a user through the SDK, as the register page does; the answer holds its token. */
    static UserInfo account(String name) throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        SocialApi.getInstance().registerUser("" + AppConfig.gameId, name, "pw", answer::set);
        // Waits for the callback to fill the reference, then parses the answer as the new user,
        // token included.
        settle(() -> answer.get() != null);
        return (UserInfo) answer.get().parse();
    }

    static void settle(BooleanSupplier done) throws Exception {
        // Time passes on the main looper as it does in the worker threads.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The looper is drained once more even when the condition held at the start, so settle(()
        // -> true) just runs all pending main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rows(View list) {
        GalleryAdapter adapter = GalleryAdapter.from(list);
        // Gives -1 when the view has no adapter yet, so conditions such as rows(...) == 2 stay
        // false until the list is filled.
        return adapter == null ? -1 : adapter.getCount();
    }

    static View row(View list, int i) {
        // Builds row i fresh from the adapter, with no view to recycle, so clicks on it run the
        // adapter's own handlers.
        return GalleryAdapter.from(list).getView(i, null, (ViewGroup) list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    View view(int id) {
        // Always searches the page on top of PageStack, so the result follows whichever page is
        // shown now.
        return PageStack.peek().getContainer().findViewById(id);
    }

    /** Opens the page over the game as the SDK does (null: the one the SDK was asked to open). */
    void open(java.util.function.Supplier<? extends Page> page) {
        if (page != null) {
            CommunityActivity.open(app, page);
        }
        // Builds the activity from the next intent queued on the application; with null, that
        // intent comes from an earlier SDK call such as ElmeTia.show().
        controller = Robolectric.buildActivity(CommunityActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    void friends(UserInfo a, UserInfo b) {
        // Each user asks the other, and the tests treat the pair as friends from then on.
        store.askFriend(a.userId, b.userId);
        store.askFriend(b.userId, a.userId);
    }
}
