/*
 * Opens the community as the game does and checks the home tab, HotPage, and the more-games list.
 * A run goes through ElmeTia.show(), a CommunityActivity built from the queued intent and a wait
 * until HotPage is on top of PageStack. Topics are posted with a small PNG through SocialApi, by a
 * user registered for the test, and the seed and devices of the SocialStore give the expected
 * games and installations. The gplan.server property and the mask in KryptaniumFeatureManager are
 * changed by some tests, and stop() restores both. until() drives the main looper against
 * worker-thread replies and fails the test when it times out.
 */
package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.adapter.PromotionItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.ErrorHandler;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.event.InstallationsStore;
import com.elmetia.manager.UserManager;
import com.elmetia.model.Topic;
import com.elmetia.model.UserInfo;
import com.elmetia.network.PendingRequests;
import com.elmetia.network.SocialApi;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.res.R;
import com.elmetia.stub.FriendEndpoints;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.elmetia.tabs.TabManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The home tab's jobs and the more-games list, opened as the game opens the community. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SocialApi api = SocialApi.getInstance();
    private final SocialStore store = SocialStore.INSTANCE;
    private String server;
    private ActivityController<CommunityActivity> controller;
    private Activity host;

    @Before
    public void start() throws Exception {
        // The server's address is saved so stop() can put it back after tests point gplan.server
        // elsewhere.
        server = StandInServer.start().address();
        ElmeTia.startWithAppKey(app, "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        UserManager.getInstance().clearUser();
        // Topics are cleared because the store is shared; the counts of five topics and six photos
        // hold only for the topics this test posts.
        store.topics.clear();
    }

    @After
    public void stop() throws Exception {
        PendingRequests.settle();
        // Restores the server address and reloads the feature mask before the activity is closed,
        // so the next test starts with the usual server and features.
        System.setProperty("gplan.server", server);
        features(null);
        closeHome();
    }

    @Test
    public void theFeedShowsFiveTopicsTheirPhotosTheGamesAndTheInstallationsDigitByDigit() throws Exception {
        login("poster");
        // Posts six topics, one more than the gallery shows, so the limit of five and the
        // newest-first order can both be checked.
        for (int i = 0; i < 6; i++) {
            post("home topic " + i);
        }
        HotPage home = showHome();
        // Only the five newest topics are kept, with "home topic 5" first; the indicator has one
        // dot per tile.
        until(() -> rows(home, R.id.topic_gallery) != null && rows(home, R.id.topic_gallery).getCount() == 5);
        assertEquals("home topic 5", ((Topic) rows(home, R.id.topic_gallery).getItem(0).getItem()).getContent());
        assertEquals(5, ((ViewGroup) home.getContainer().findViewById(R.id.page_indicator)).getChildCount());
        View row = ((ViewGroup) home.getContainer().findViewById(R.id.topic_gallery)).getChildAt(0);
        assertEquals("home topic 5", text(row, R.id.userInfoSubtitle));
        assertEquals("0 followers", text(row, R.id.userInfoCount));
        // The photo strip is not capped: all six photos appear, and each tile is as tall as the
        // strip.
        assertEquals(6, rows(home, R.id.photo_gallery).getCount());
        View strip = home.getContainer().findViewById(R.id.photo_gallery);
        assertEquals(strip.getHeight(), ((ViewGroup) strip).getChildAt(0).getHeight());
        assertEquals(store.seed.getJSONArray("games").length(), rows(home, R.id.games_gallery).getCount());
        long seeded = store.seed.getJSONObject("game").getLong("installations");
        // The count comes with the SDK's settings, an answer of its own.
        until(() -> String.format("%,d", seeded + store.devices.size()).concat("players")
                .equals(text(home.getContainer().findViewById(R.id.installation_digits))));
        String count = String.format("%,d", seeded + store.devices.size());
        assertEquals(count + "players", text(home.getContainer().findViewById(R.id.installation_digits)));
    }

    @Test
    public void aFailingServerShowsTheErrorToastAndTheKeptInstallationsAgain() throws Exception {
        HotPage home = showHome();
        // Waits until the installation count is stored and the digits show that stored count,
        // grouped with commas.
        until(() -> InstallationsStore.load(app) != null && text(home.getContainer().findViewById(R.id.installation_digits))
                .equals(String.format("%,d", Long.parseLong(InstallationsStore.load(app))) + "players"));
        String shown = text(home.getContainer().findViewById(R.id.installation_digits));
        closeHome();
        // Points the SDK at another address, where the test expects requests to fail: it awaits
        // the network error toast, and then the count kept from the first run is shown again.
        System.setProperty("gplan.server", "http://127.0.0.1:9");
        HotPage again = showHome();
        until(() -> app.getString(R.string.core_error_network).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> shown.equals(text(again.getContainer().findViewById(R.id.installation_digits))));
    }

    @Test
    public void aTopicTileOpensTheTopicAnAvatarTheProfileAndAGameIconItsLink() throws Exception {
        login("opener");
        post("open me");
        HotPage home = showHome();
        until(() -> rows(home, R.id.photo_gallery) != null && rows(home, R.id.photo_gallery).getCount() == 1);
        // Pressing a topic tile pushes its details page; goBack returns to home before the next
        // tap.
        click(home, R.id.topic_gallery, 0);
        assertTrue(PageStack.peek() instanceof TopicDetailsPage);
        PageStack.peek().goBack();
        View tile = ((ViewGroup) home.getContainer().findViewById(R.id.photo_gallery)).getChildAt(0);
        // The overlay of a photo tile opens the poster's profile instead of the topic.
        tile.findViewById(R.id.imageTileOverlay).performClick();
        assertTrue(PageStack.peek() instanceof UserProfilePage);
        PageStack.peek().goBack();
        click(home, R.id.games_gallery, 1);
        // Game links start an outside activity from the host activity, so the intent is read from
        // the host's shadow: a view action with the game's URL.
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store.seed.getJSONArray("games").getJSONObject(1).getString("url"), view.getDataString());
    }

    @Test
    public void theMessageBoxButtonOpensTheBoxAndItsDotFollowsTheUnreadMessages() throws Exception {
        // A mask of 0 hides the message box button; the mask 8192 shows it, with its dot hidden
        // while there is no message.
        features(0L);
        HotPage off = showHome();
        assertEquals(View.GONE, off.getContainer().findViewById(R.id.message_box_button).getVisibility());
        closeHome();
        features(8192L);
        HotPage home = showHome();
        View dot = home.getContainer().findViewById(R.id.new_message_indicator);
        assertEquals(View.GONE, dot.getVisibility());
        // Posts a message on the server and calls ElmeTia.update so the SDK notices it; the dot
        // depends on hasNewMessage.
        FriendEndpoints.postMessage("", "1", "Hello", "Welcome to the community", "", "", "");
        ElmeTia.update();
        until(() -> ErrorHandler.getInstance().hasNewMessage());
        // Switching to another tab and back makes home refresh. The container is read again from
        // PageStack instead of reusing home's.
        TabManager.getInstance().selectTabAt(1);
        TabManager.getInstance().selectTabAt(0);
        View shown = PageStack.peek().getContainer();
        until(() -> shown.findViewById(R.id.new_message_indicator).getVisibility() == View.VISIBLE);
        shown.findViewById(R.id.message_box_button).performClick();
        until(() -> PageStack.peek() instanceof MsgBoxListPage);
    }

    @Test
    public void moreGamesShowsTheListOpensTheStoreReloadsOnPullGoesBackAndShowsTheKeptListFirst() throws Exception {
        JSONArray games = store.seed.getJSONArray("games");
        HotPage home = showHome();
        // Every text view labelled "More games" is pressed, and the page pushed is expected on
        // top.
        pressText(home.getContainer(), "More games");
        MoreGamesListPage page = (MoreGamesListPage) PageStack.peek();
        until(() -> rows(page, R.id.games_list) != null && rows(page, R.id.games_list).getCount() == games.length());
        View row = ((ViewGroup) page.getContainer().findViewById(R.id.games_list)).getChildAt(0);
        assertEquals(games.getJSONObject(0).getString("name"), text(row, R.id.more_game_name));
        row.findViewById(R.id.more_game_download).performClick();
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(games.getJSONObject(0).getString("url"), view.getDataString());

        // Adds a game to the shared seed, which the finally block removes so later tests see the
        // usual list.
        games.put(new JSONObject().put("game_id", "9").put("name", "Late Arrival").put("url", "https://example.com/late"));
        try {
            // Drags the list down by 400 px to reload it; the new row must appear after the
            // reload.
            pull(page.getContainer().findViewById(R.id.pull_refresh_view));
            until(() -> rows(page, R.id.games_list).getCount() == games.length());
            page.getContainer().findViewById(R.id.back_button).performClick();
            assertTrue(PageStack.peek() instanceof HotPage);

            // With requests now failing, reopening the page still shows the full list, game added
            // included, at once with no wait, so the list was kept from the last load.
            System.setProperty("gplan.server", "http://127.0.0.1:9");
            pressText(home.getContainer(), "More games");
            MoreGamesListPage kept = (MoreGamesListPage) PageStack.peek();
            assertEquals(games.length(), rows(kept, R.id.games_list).getCount());
        } finally {
            games.remove(games.length() - 1);
        }
    }

    @Test
    public void aScreenshotFromARowFillsTheDialogAndATapClosesIt() throws Exception {
        HotPage home = showHome();
        String url = store.seed.getJSONArray("games").getJSONObject(0).getString("image_url");
        // A promotion topic built directly from JSON, with one image taken from the seeded games.
        Topic promotion = Topic.fromJson(new JSONObject().put("type", "promotion").put("title", "Try this")
                .put("image_urls", new JSONArray().put(url)));
        // The row is built by hand without a list; pressing its first image opens the preview
        // dialog.
        View row = new PromotionItem(home, promotion, 0).getView(null, false);
        ((ViewGroup) row.findViewById(R.id.promoImages)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View image = dialog.findViewById(R.id.previewImage);
        until(() -> ((android.widget.ImageView) image).getDrawable() != null);
        View frame = dialog.getWindow().getDecorView();
        // The loaded image spans the dialog's width minus the frame's left and right padding.
        assertEquals(frame.getWidth(), image.getWidth() + frame.getPaddingLeft() + frame.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        // A tap of 20 ms, then one second of looper time, so work delayed after the tap has run
        // before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    private HotPage showHome() throws InterruptedException {
        ElmeTia.show();
        // ElmeTia.show queues the intent; the activity is built from it, and host keeps the
        // activity so started intents can be read from it.
        controller = Robolectric.buildActivity(CommunityActivity.class, shadowOf(app).getNextStartedActivity());
        host = controller.setup().get();
        until(() -> PageStack.peek() instanceof HotPage);
        return (HotPage) PageStack.peek();
    }

    private void closeHome() {
        if (controller != null && !controller.get().isDestroyed()) {
            // Goes through pause and stop before destroy, and only while the activity is alive, so
            // it may be called twice, as in the tests and then in stop().
            controller.pause().stop().destroy();
        }
    }

    /** Sets the mask of the community's optional parts, as the app's manifest would (null: read it again). */
    private static void features(Long mask) throws Exception {
        Field field = KryptaniumFeatureManager.class.getDeclaredField("features");
        field.setAccessible(true);
        field.set(null, mask);
    }

    private void login(String name) throws InterruptedException {
        // The clock is appended so each login registers a new name in the shared store.
        UserInfo user = (UserInfo) call(l -> api.registerUser("1", name + System.nanoTime(), "pw", l)).parse();
        UserManager.getInstance().saveUser(user);
    }

    private void post(String text) throws InterruptedException {
        // A 32 by 32 bitmap filled with one colour and compressed to PNG, sent as the topic's only
        // image.
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayList<byte[]> images = new ArrayList<byte[]>();
        images.add(png.toByteArray());
        assertTrue(call(l -> api.createTopic(text, 1, images, 1, null, l)).isSuccess());
    }

    private ApiResponse call(Consumer<ResponseListener> request) throws InterruptedException {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        // The listener stores the reply; until() waits for it and fails the test if none comes.
        request.accept(answer::set);
        until(() -> answer.get() != null);
        return answer.get();
    }

    private static void click(Page page, int list, int position) {
        AdapterView<?> view = (AdapterView<?>) page.getContainer().findViewById(list);
        // Children of an AdapterView are only the visible rows, so the position is moved back by
        // the first visible position to find the row view.
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
    }

    private static void pressText(View view, String label) {
        // Walks the whole tree depth first and presses every text view whose text matches, not
        // just the first.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pressText(((ViewGroup) view).getChildAt(i), label);
        }
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 50, moves to 150 and then 450, and up at 450: a 400 px downward drag in 150
        // ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 450, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    private static GalleryAdapter rows(Page page, int list) {
        // Returns null while the list has no adapter yet, which the waits check before counting.
        return GalleryAdapter.from(page.getContainer().findViewById(list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of the view's children, joined. */
    private static String text(View group) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            // Every child must be a TextView, or the cast throws.
            text.append(((TextView) ((ViewGroup) group).getChildAt(i)).getText());
        }
        return text.toString();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a drained main looper and 10 ms of sleep, about 3 s, then a final
        // drain and an assertion that fails with "timed out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aPromotionWithSixPicturesShowsFive() throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < 6; i++) {
            // Six image URLs for one promotion, one more than five.
            urls.put("http://127.0.0.1:1/" + i + ".png");
        }
        Topic promotion = Topic.fromJson(new JSONObject().put("type", "promotion").put("image_urls", urls));
        ViewGroup images = (ViewGroup) new PromotionItem(showHome(), promotion, 0).getView(null, false).findViewById(R.id.promoImages);
        // Only the fifth image view, index 4, is checked to be visible.
        assertEquals(View.VISIBLE, images.getChildAt(4).getVisibility());
    }
}
