/*
 * Exercises the topic pages hosted in CommunityActivity against StandInServer. Tests create users,
 * topics and replies through SocialApi, push pages with open, then drive them with clicks, touch
 * events and popup presses while until() runs the main looper. Results are read from each page's
 * GalleryAdapter and from SocialStore, whose topic list also supplies expected counts through
 * topicsIn. Every asynchronous step, from API callbacks to picture decoding, is awaited with
 * until; call, press and waitForPreview are all built on it. TopicListPage.categoryId is static,
 * so it is reset before every test.
 */
package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevex.gplan.UnityPlayerNativeActivity;
import com.elmetia.activity.CommunityActivity;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.manager.UserManager;
import com.elmetia.model.PageParams;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicReplyModel;
import com.elmetia.model.UserInfo;
import com.elmetia.network.PendingRequests;
import com.elmetia.network.SocialApi;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.kryptanium.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The topics' jobs on the SDK's host activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicsTest {
    /**
     * This id is used both for the topic list and for the likers page's list.
     */
    private static final int LIST = R.id.yp_listview;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SocialApi api = SocialApi.getInstance();
    private final SocialStore store = SocialStore.INSTANCE;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        ElmeTia.startWithAppKey(app, "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        UserManager.getInstance().clearUser();
        // The chosen category lives in a static field, so it is reset to 0, which means all
        // categories.
        TopicListPage.categoryId = 0;
    }

    @After
    public void settle() throws Exception {
        PendingRequests.settle();
    }

    @Test
    public void topicListPagesByFifteenRefreshesAndFilters() throws Exception {
        login("lister");
        for (int i = 0; i < 17; i++) {
            // Categories alternate: even i goes to 1 and odd i to 2, so "list topic 15" is the
            // newest in category 2.
            post("list topic " + i, 1 + i % 2);
        }
        TopicListPage page = open(() -> new TopicListPage(new PageParams()));
        // The first page shows 15 of the 17, newest first, "list topic 16".
        until(() -> rows(page, LIST) != null && rows(page, LIST).getCount() == 15);
        assertEquals(topicsIn(0) + " topics", title(page));
        assertEquals("list topic 16", first(page));
        ListView list = (ListView) v(page, LIST);
        list.setSelection(list.getCount() - 1);
        // Selecting the last row loads the next page; the store is shared, so the total is two
        // pages of 30 or every stored topic if there are fewer.
        until(() -> rows(page, LIST).getCount() == Math.min(30, topicsIn(0)));

        post("a newer topic", 1);
        // Back at the top the list cannot scroll up, which the pull gesture needs before it
        // refreshes.
        list.setSelection(0);
        until(() -> !list.canScrollVertically(-1));
        View pull = v(page, R.id.pull_refresh_view);
        // Down at y 50, moves to 150 and 450, up at 450: a 400 px drag that fires a refresh
        // bringing in the newer topic.
        int[] ys = {50, 150, 450, 450};
        for (int i = 0; i < 4; i++) {
            // The first event is DOWN, the last is UP and the rest are MOVE, each 50 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 100, ys[i], 0));
        }
        until(() -> title(page).equals(topicsIn(0) + " topics"));
        assertEquals("a newer topic", first(page));

        // The filter popup's Tips row selects category 2; its newest is "list topic 15", since "a
        // newer topic" went to category 1.
        v(page, R.id.yp_topiclist_tag_filter_button).performClick();
        press("Tips");
        until(() -> title(page).equals(topicsIn(2) + " topics"));
        assertEquals("Tips", text(page, R.id.yp_topiclist_tag_filter_text));
        assertEquals("list topic 15", first(page));
    }

    @Test
    public void searchShowsTwentyAtMostAndChecksTheKeyword() throws Exception {
        login("seeker");
        for (int i = 0; i < 22; i++) {
            post("kiwi " + i, 1);
        }
        TopicListPage page = open(() -> new TopicListPage(new PageParams()));
        until(() -> title(page).equals(topicsIn(0) + " topics"));
        EditText keyword = (EditText) v(page, R.id.yp_fakeSearchBar_text);
        View search = v(page, R.id.yp_fakeSearchBar_hint);
        // An empty keyword only shows a toast; 101 characters exceed the limit of 100.
        search.performClick();
        toast("Enter a word to search for.");
        keyword.setText(new String(new char[101]).replace('\0', 'k'));
        search.performClick();
        toast("A search must be 1 to 100 characters long.");

        // Upper-case KIWI still finds the lower-case topics, and 22 matches are cut to 20.
        keyword.setText("KIWI");
        search.performClick();
        until(() -> title(page).equals("20 topics"));
        assertTrue(first(page).startsWith("kiwi"));
        // Clearing the search returns to the full list and its first page of 15.
        v(page, R.id.yp_fakeSearchBar_clear).performClick();
        until(() -> title(page).equals(topicsIn(0) + " topics"));
        assertEquals(15, rows(page, LIST).getCount());
    }

    @Test
    public void newTopicNeedsLoginThenPostsChannelTextAndPicture() throws Exception {
        TopicListPage list = open(() -> new TopicListPage(new PageParams()));
        View create = v(list, R.id.yp_topiclist_topic_create_btn);
        // Without a saved user, the create button pushes LoginPage; after going back and logging
        // in, the same button works.
        create.performClick();
        until(() -> PageStack.peek() instanceof LoginPage);
        PageStack.peek().goBack();
        login("poster");
        create.performClick();
        // Tips picked from the channel popup becomes the publish page's title and category 2 of
        // the posted topic.
        press("Tips");
        until(() -> PageStack.peek() instanceof PublishTopicPage);
        Page page = PageStack.peek();
        assertEquals("Tips", text(page, R.ResId.title_bar_title));
        assertEquals("1000 characters left", text(page, R.id.yp_edit_text_length));
        // Sending empty content is refused with a toast.
        v(page, R.ResId.title_bar_right_icon).performClick();
        toast("Write something first.");
        ((EditText) v(page, R.id.yp_edit_topic_content)).setText("My first topic");
        // The counter falls by the characters typed: "My first topic" has 14, leaving 986.
        assertEquals("986 characters left", text(page, R.id.yp_edit_text_length));
        pickPicture(page, R.id.yp_btn_topic_add_image, R.id.yp_topic_picture_preview);
        v(page, R.ResId.title_bar_right_icon).performClick();
        // The page closes once the topic is posted, and the list then shows it first.
        until(page::isClosed);
        JSONObject posted = store.topics.get(store.topics.size() - 1);
        assertEquals("My first topic", posted.getString("content"));
        assertEquals(2, posted.getInt("category"));
        assertEquals(1, posted.getJSONArray("image_urls").length());
        until(() -> "My first topic".equals(first(list)));
    }

    @Test
    public void topicDetailsPageRepliesLikesReportsAndDeletes() throws Exception {
        login("author");
        post("a topic to talk about", 1);
        // Right after posting, the store's size is taken as the new topic's id.
        long topicId = store.topics.size();
        for (int i = 0; i < 11; i++) {
            final int n = i;
            // Eleven replies: the details page loads 10 at first and the eleventh after scrolling
            // to the end.
            assertTrue(call(l -> api.postReply(1, "reply " + n, null, topicId, null, l)).isSuccess());
        }
        login("replier");
        TopicListPage list = open(() -> new TopicListPage(new PageParams()));
        until(() -> rows(list, LIST).getCount() > 0);
        // A view is built for the first row and clicked directly to open TopicDetailsPage.
        rows(list, LIST).getItem(0).getView(null, false).performClick();
        until(() -> PageStack.peek() instanceof TopicDetailsPage);
        Page details = PageStack.peek();
        int replies = R.id.topic_reply_list;
        until(() -> rows(details, replies).getCount() == 10);
        assertEquals("a topic to talk about", text(details, R.id.topicContent));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu ignores a second press within 0.5 s
        v(details, R.ResId.title_bar_right_icon).performClick();
        press(app.getString(R.string.topic_action_share));
        // Sharing starts a chooser whose EXTRA_INTENT carries the topic's content as its text.
        Intent offered = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a topic to talk about", offered.getStringExtra(Intent.EXTRA_TEXT));
        ListView view = (ListView) v(details, replies);
        view.setSelection(view.getCount() - 1);
        until(() -> rows(details, replies).getCount() == 11);

        v(details, R.id.post_reply_button).performClick();
        until(() -> PageStack.peek() instanceof PublishReplyPage);
        Page reply = PageStack.peek();
        ((EditText) v(reply, R.id.yp_edit_content)).setText("my reply");
        pickPicture(reply, R.id.yp_btn_add_image, R.id.yp_edit_picture_list);
        v(reply, R.ResId.title_bar_right_icon).performClick();
        // After sending, the reply page closes and the list reloads its first 10, with the new
        // reply on top.
        until(() -> reply.isClosed() && rows(details, replies).getCount() == 10);
        TopicReplyModel mine = (TopicReplyModel) rows(details, replies).getItem(0).getItem();
        assertEquals("my reply", mine.getContent());
        assertEquals(1, mine.getImages().size());

        // Row 1 is another user's reply. Liking it shows "1 likes" in its ID_REPLY_COUNT view, and
        // ID_SET_EVENT_BUTTON followed by a confirm stores a report carrying the reply's id.
        ListItem theirs = rows(details, replies).getItem(1);
        tap(theirs, R.ResId.ID_LIKE_BUTTON);
        until(() -> ((TopicReplyModel) theirs.getItem()).getLikeCount() == 1);
        assertEquals("1 likes", ((TextView) tap(theirs, R.ResId.ID_REPLY_COUNT)).getText().toString());
        tap(theirs, R.ResId.ID_SET_EVENT_BUTTON);
        ShadowDialog.getLatestDialog().findViewById(R.ResId.dialog_positive).performClick();
        String theirId = ((TopicReplyModel) theirs.getItem()).getReplyId();
        until(() -> store.reports.stream().anyMatch(r -> theirId.equals(r.optString("type_id"))));

        // Row 0 is the user's own reply. After the confirm, the list drops from 10 to 9 without
        // reloading, and the store is back to the 11 replies posted at the start.
        tap(rows(details, replies).getItem(0), R.ResId.ID_DELETE_BUTTON);
        ShadowDialog.getLatestDialog().findViewById(R.ResId.dialog_positive).performClick();
        until(() -> rows(details, replies).getCount() == 9);
        assertEquals(11, store.replies(String.valueOf(topicId)).size());
    }

    @Test
    public void usersTopicsAndLikersOrTheirEmptyTexts() throws Exception {
        UserInfo me = login("talker");
        post("one of mine", 1);
        long topicId = store.topics.size();
        call(l -> api.postReply(1, "and a reply", null, topicId, null, l));
        // replyIds holds the latest reply id issued, which is the reply just posted.
        int replyId = store.replyIds.get();
        UserInfo fan = login("fan");
        // The fan likes that reply, then the session is switched back to me without another login.
        call(l -> api.updateReplyAction(1, replyId, topicId, 1, null, l));
        UserManager.getInstance().saveUser(me);

        // Me has one topic, fan has none and sees the empty text, me's reply has fan as its one
        // liker, and fan's likers page stays empty.
        Page mine = open(() -> new UserTopicPage(me, true, null));
        until(() -> rows(mine, R.id.topic_list).getCount() == 1);
        Page theirs = open(() -> new UserTopicPage(fan, false, null));
        until(() -> text(theirs, R.id.empty_view).equals("No topics yet."));
        Page likers = open(() -> new UserLikedListPage(me, true));
        until(() -> rows(likers, LIST).getCount() == 1);
        assertEquals(fan.userId, ((UserInfo) rows(likers, LIST).getItem(0).getItem()).userId);
        Page none = open(() -> new UserLikedListPage(fan, false));
        until(() -> v(none, R.id.yp_userlisted_list_empty).isShown());
        assertEquals("No one has liked these replies yet.", text(none, R.id.yp_userlisted_list_empty));
    }

    @Test
    public void sharingAPictureOrTheScreenPostsIt() throws Exception {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        login("sharer");
        ElmeTia.shareImageToKT(picture().getPath(), "from the game");
        shareAndSend("from the game");
        ElmeTia.shareScreenshotToKT("my screen");
        shareAndSend("my screen");
    }

    /**
     * Each share opens CommunityActivity with the publish page already holding the text and one
     * picture; sending finishes that activity and stores a topic with one image.
     */
    private void shareAndSend(String text) throws Exception {
        Activity shown = started(CommunityActivity.class);
        Page page = PageStack.peek();
        assertEquals(text, text(page, R.id.yp_edit_topic_content));
        waitForPreview(page, R.id.yp_topic_picture_preview);
        v(page, R.ResId.title_bar_right_icon).performClick();
        until(shown::isFinishing);
        JSONObject posted = store.topics.get(store.topics.size() - 1);
        assertEquals(text, posted.getString("content"));
        assertEquals(1, posted.getJSONArray("image_urls").length());
    }

    @Test
    public void aDraftsPicturesShowOnceAndDeletingOneKeepsTheRest() throws Exception {
        login("drafter");
        // Two files with the same picture: the draft lists both, and the shared picture is also
        // the draft's first.
        String red = picture().getPath(), other = new File(app.getCacheDir(), "other.png").getPath();
        Files.copy(Paths.get(red), Paths.get(other));
        BitmapFactory.decodeFile(red); // Robolectric's first native decode must not be two threads' at once
        // The draft is saved in preferences before sharing so the publish page loads its two
        // images.
        PreferenceUtil.putString(app, "rms_community_draft_type", "rms_community_draft_topic",
                new JSONObject().put("images", new JSONArray().put(red).put(other)).toString());
        ElmeTia.shareImageToKT(red, "from a draft");
        Activity shown = started(CommunityActivity.class);
        Page page = PageStack.peek();
        ViewGroup preview = (ViewGroup) v(page, R.id.yp_topic_picture_preview);
        // Waits for at least two previews, sleeps through the duplicate decode, then requires
        // exactly two, so the shared picture is not added a second time.
        until(() -> preview.getChildCount() >= 2);
        Thread.sleep(300); // the shared picture's own decode, a duplicate of the draft's first
        until(() -> shownBitmap(preview, 0) && shownBitmap(preview, 1)); // their bytes are stored
        assertEquals(2, preview.getChildCount());
        // Deleting the second picture keeps the first, so the preview stays visible and the add
        // button stays hidden.
        preview.getChildAt(1).findViewById(R.id.yp_image_delete_icon).performClick();
        assertTrue(preview.isShown() && !v(page, R.id.yp_btn_topic_add_image).isShown());
        v(page, R.ResId.title_bar_right_icon).performClick();
        until(shown::isFinishing);
        assertEquals(1, store.topics.get(store.topics.size() - 1).getJSONArray("image_urls").length());
    }

    /**
     * True once the image view of the preview child at this index holds a drawable, that is, once
     * its decode has finished.
     */
    private static boolean shownBitmap(ViewGroup preview, int index) {
        return ((ImageView) preview.getChildAt(index).findViewById(R.id.yp_image_bitmap)).getDrawable() != null;
    }

    /**
     * Up to 300 rounds of idling and 10 ms sleeps, about 3 s; one more idle runs anything posted
     * during the last sleep before the check.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Turns a callback request into a blocking call: the listener stores the answer, and until
     * waits for it.
     */
    private ApiResponse call(Consumer<ResponseListener> request) throws InterruptedException {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        request.accept(answer::set);
        until(() -> answer.get() != null);
        return answer.get();
    }

    /** Registers a user and keeps it, as a login does. */
    private UserInfo login(String name) throws InterruptedException {
        // A nanoTime suffix makes every name new, so registering doubles as logging in; the saved
        // user is the one the pages read.
        UserInfo user = (UserInfo) call(l -> api.registerUser("1", name + System.nanoTime(), "pw", l)).parse();
        UserManager.getInstance().saveUser(user);
        return user;
    }

    private void post(String text, int category) throws InterruptedException {
        // Every topic is created with the same remaining arguments, and a failed answer fails the
        // test at once.
        assertTrue(call(l -> api.createTopic(text, category, null, 1, null, l)).isSuccess());
    }

    /** Opens the page alone over the game, as the SDK's calls do. */
    private <T extends Page> T open(Supplier<T> page) throws InterruptedException {
        // The page is built inside CommunityActivity, so the supplier records the instance it
        // makes; until(() -> true) idles the looper once before the page is returned.
        AtomicReference<T> made = new AtomicReference<T>();
        CommunityActivity.open(app, () -> {
            made.set(page.get());
            return made.get();
        });
        started(CommunityActivity.class);
        until(() -> true);
        return made.get();
    }

    private Activity started(Class<? extends Activity> type) {
        // Builds the activity from the latest started intent, which must be for this type.
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View tap(ListItem row, int id) {
        // Builds a fresh view for the row and clicks the child with this id; the view is returned
        // so its text can be read after the click.
        View view = row.getView(null, false).findViewById(id);
        view.performClick();
        return view;
    }

    private static View v(Page page, int id) {
        return page.getContainer().findViewById(id);
    }

    private static GalleryAdapter rows(Page page, int list) {
        // Rebuilt from the current view on every call, so counts follow the list as it reloads.
        return GalleryAdapter.from(v(page, list));
    }

    private static String first(Page page) {
        return ((Topic) rows(page, LIST).getItem(0).getItem()).getContent();
    }

    private static String title(Page page) {
        return text(page, R.id.yp_topiclist_title_topic_count);
    }

    private static String text(Page page, int id) {
        return ((TextView) v(page, id)).getText().toString();
    }

    private int topicsIn(int category) {
        int n = 0;
        for (JSONObject topic : store.topics) {
            // Category 0 counts every stored topic and any other only its own; with just the 17
            // list topics, 2 gives 8.
            n += category == 0 || topic.optInt("category") == category ? 1 : 0;
        }
        return n;
    }

    /** Presses the view with this text in a window of the host (a popup's row). */
    private static void press(String text) throws Exception {
        // Searches every root view the host's WindowManager holds, so popup rows are found as well
        // as the page; the first match is pressed.
        ArrayList<View> found = new ArrayList<View>();
        until(() -> {
            Object windows = Shadow.extract(ActivityHolder.getActivity().getWindowManager());
            for (View root : ((ShadowWindowManagerImpl) windows).getViews()) {
                root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        found.get(0).performClick();
    }

    /** Attaches a picture as a person does, answering the gallery request with a file made here. */
    private void pickPicture(Page page, int addButton, int previews) throws Exception {
        // The add button opens a picker popup; choosing the album starts GetPhotoActivity, whose
        // gallery request is answered with picture().
        v(page, addButton).performClick();
        press(app.getString(R.string.image_picker_album));
        Activity picker = started(GetPhotoActivity.class);
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        waitForPreview(page, previews);
    }

    private static void waitForPreview(Page page, int previews) throws InterruptedException {
        ViewGroup preview = (ViewGroup) v(page, previews);
        // Passes only when there is exactly one preview child and its image already holds a
        // drawable.
        until(() -> preview.getChildCount() == 1
                && ((ImageView) preview.getChildAt(0).findViewById(R.id.yp_image_bitmap)).getDrawable() != null);
    }

    private File picture() throws Exception {
        // Always rewrites the same cache file, a 40 by 30 PNG filled with one colour.
        File file = new File(app.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFFE53935);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
