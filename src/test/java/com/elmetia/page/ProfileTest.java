/*
 * Checks the community's own and other users' profiles, settings and profile edits. Before each
 * test StandInServer is started, the SDK is initialised and any saved user is cleared. Users are
 * registered straight into SocialStore with the password "secret1", and login goes through
 * SocialApi before UserManager stores the session. Pages are opened the way the game opens them:
 * the started CommunityActivity intent is built with Robolectric, and each host is recorded so
 * close() can finish it. Asynchronous answers are awaited with waitFor, and results are checked
 * both on screen and in the store.
 */
package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.PendingRequests;
import com.elmetia.network.SocialApi;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.stub.ProfileEndpoints;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.elmetia.widget.HorizontalListView;
import com.kryptanium.util.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The own and other users' profiles, settings and profile edits, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SocialStore store = SocialStore.INSTANCE;
    /**
     * Holds every host built by open so close() can finish them; a test that reopens the community
     * removes and finishes the earlier host itself.
     */
    private final List<Activity> hosts = new ArrayList<Activity>();

    @Before
    public void start() throws Exception {
        StandInServer.start();
        ElmeTia.startWithAppKey(app, "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        // Each test starts with no saved user, so the Me tab leads to the login page until login()
        // runs.
        UserManager.getInstance().clearUser();
    }

    @After
    public void close() throws Exception {
        // Pending requests are settled before the hosts finish, and the looper is idled so the
        // finish work runs before the user is cleared.
        PendingRequests.settle();
        hosts.forEach(Activity::finish);
        shadowOf(Looper.getMainLooper()).idle();
        UserManager.getInstance().clearUser();
    }

    /**
     * Polls up to 300 times, idling the main looper between 10 ms sleeps, so callbacks posted by
     * other threads are delivered; after about 3 s the final assert fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A user the server knows (password "secret1"); the name is made unique. */
    private String user(String name) throws Exception {
        // SocialStore.INSTANCE is shared across tests, so a nanoTime suffix under 100000 keeps
        // names apart; callers must use the returned name.
        name = name + System.nanoTime() % 100000;
        // The store keeps HashUtils.hash of the password, the same form later compared with
        // findByName(..).password.
        store.register(name, HashUtils.hash("secret1"));
        return name;
    }

    private String id(String name) {
        return store.findByName(name).userId;
    }

    /** Logs in as the login page does: SocialApi's login, then the session keeps the user. */
    private UserInfo login(String name) throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        // The game id goes over as a string, and the answer arrives through a callback, so waitFor
        // spins until it has been set.
        SocialApi.getInstance().loginWithPassword(name, "secret1", "" + AppConfig.gameId, answer::set);
        waitFor(() -> answer.get() != null);
        // The parsed UserInfo must be saved in the session before the Me tab or the settings can
        // show this user.
        UserInfo user = (UserInfo) answer.get().parse();
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** Opens the community with its tabs (page null) or the page alone, as the game does. */
    private Activity open(Supplier<? extends Page> page) {
        // Null means ElmeTia.show(), which opens the community with its tabs; otherwise only the
        // given page is hosted.
        if (page == null) {
            ElmeTia.show();
        } else {
            CommunityActivity.open(app, page);
        }
        // Both paths only record an intent, so the activity is built from the next started intent
        // and set up.
        Activity host = Robolectric.buildActivity(CommunityActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        hosts.add(host);
        return host;
    }

    private static String text(Activity host, int id) {
        TextView view = (TextView) host.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Reads the pixel at the bitmap's centre, so a picture filled with one colour yields that
     * colour; the view must be an ImageView holding a BitmapDrawable, or the casts fail.
     */
    private static int centre(View view) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the community on the Me tab. */
    private Activity profileTab() {
        Activity host = open(null);
        ((ViewGroup) host.findViewById(R.ResId.tab_bar)).getChildAt(3).performClick();
        return host;
    }

    @Test
    public void theMeTabShowsTheOwnProfileOrTheLoginPage() throws Exception {
        profileTab();
        // With no user saved, Me shows LoginPage; that host is finished and dropped before the
        // real run.
        assertTrue(PageStack.peek() instanceof LoginPage);
        hosts.remove(0).finish();
        String name = user("ann");
        // The profile fields are set on the server before login so that the loaded profile carries
        // them; badge_type 1 gives the level badge a background.
        for (String[] field : new String[][] {{"city", "Lisbon"}, {"bio", "Puzzles"}, {"badge_type", "1"}}) {
            ProfileEndpoints.setProfile(name, field[0], field[1]);
        }
        String me = login(name).userId;
        String bo = id(user("bo"));
        // Requests are stored as "from>to". Me and bo ask each other, which counts as one friend.
        // Me also asks cy, so following counts two, bo and cy.
        store.friendRequests.addAll(Arrays.asList(me + ">" + bo, bo + ">" + me, me + ">" + id(user("cy"))));
        Activity host = profileTab();
        // Waits until the friends count has loaded before checking the rest of the profile.
        waitFor(() -> "(1)".equals(text(host, R.id.kt_userprofile_profile_friendscount)));
        assertEquals(name, text(host, R.id.kt_userprofile_item_info_nickname));
        assertEquals("Lisbon", text(host, R.id.kt_userprofile_item_location));
        assertEquals("Puzzles", text(host, R.id.kt_userprofile_item_info_bio));
        assertEquals("(2)", text(host, R.id.kt_userprofile_profile_followingcount));
        assertNotNull(host.findViewById(R.id.kt_userprofile_item_level_badge).getBackground());
        // The topics and likes rows each push their own page; goBack returns to the profile
        // between the two presses.
        host.findViewById(R.id.kt_userprofile_item_topics).performClick();
        assertTrue(PageStack.peek() instanceof UserTopicPage);
        PageStack.peek().goBack();
        host.findViewById(R.id.kt_userprofile_item_likes).performClick();
        assertTrue(PageStack.peek() instanceof UserLikedListPage);
    }

    @Test
    public void anotherUsersProfileHasTheirGamesAndAFriendButtonAsTheRelationSays() throws Exception {
        String me = login(user("eve")).userId;
        String bo = user("bo");
        ProfileEndpoints.setProfile(bo, "city", "Porto");
        // A UserInfo carrying only the user id is enough for UserProfilePage to load bo's profile.
        UserInfo row = new UserInfo();
        row.userId = id(bo);
        Activity host = open(() -> new UserProfilePage(true, row, false));
        String add = host.getString(R.string.kt_userprofile_actions_add_friend);
        // The add-friend label only shows once the relation has loaded, so it marks when checking
        // can begin.
        waitFor(() -> add.equals(text(host, R.id.kt_userprofile_actions_button)));
        assertEquals(bo, text(host, R.id.kt_userprofile_item_info_nickname));
        assertEquals("Porto", text(host, R.id.kt_userprofile_item_location));
        // The promoted strip must hold as many entries as the seed's games array.
        int games = store.seed.getJSONArray("games").length(); // the seed's other games
        HorizontalListView promoted = (HorizontalListView) host.findViewById(R.id.kt_userprofile_item_recommend);
        waitFor(() -> promoted.getAdapter() != null && promoted.getAdapter().getCount() == games);
        // Pressing add sends a request: the label turns to pending, the add control is disabled
        // and the store reports relation 2 for the pair.
        host.findViewById(R.id.kt_userprofile_actions_button).performClick();
        String pending = host.getString(R.string.kt_userprofile_actions_pending);
        waitFor(() -> pending.equals(text(host, R.id.kt_userprofile_actions_button)));
        assertFalse(host.findViewById(R.id.kt_userprofile_actions_add).isEnabled());
        assertEquals(2, store.relation(me, row.userId));

        // Bo's request back makes the two friends, so a fresh page must offer remove friend.
        store.friendRequests.add(row.userId + ">" + me);
        Activity again = open(() -> new UserProfilePage(true, row, false));
        waitFor(() -> host.getString(R.string.kt_userprofile_actions_remove_friend).equals(text(again, R.id.kt_userprofile_actions_button)));
        // Removal asks first, naming bo in the dialog. After the confirm the relation drops to 0,
        // the button offers add again, and adding works once more.
        again.findViewById(R.id.kt_userprofile_actions_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.ResId.dialog_message)).getText().toString().contains(bo));
        confirm.findViewById(R.ResId.dialog_positive).performClick();
        waitFor(() -> add.equals(text(again, R.id.kt_userprofile_actions_button)));
        assertEquals(0, store.relation(me, row.userId));
        again.findViewById(R.id.kt_userprofile_actions_button).performClick();
        waitFor(() -> pending.equals(text(again, R.id.kt_userprofile_actions_button)));
    }

    /** Logs the user in and opens the settings from the own profile's title bar. */
    private Activity settings(String name) throws Exception {
        // Waiting for the nickname makes sure the profile has loaded before the title bar's right
        // icon opens SettingsPage.
        login(name);
        Activity host = profileTab();
        waitFor(() -> name.equals(text(host, R.id.kt_userprofile_item_info_nickname)));
        host.findViewById(R.ResId.title_bar_right_icon).performClick();
        assertTrue(PageStack.peek() instanceof SettingsPage);
        return host;
    }

    @Test
    public void settingsRowsGenderRememberAndPrivacyText() throws Exception {
        String name = user("fay");
        Activity host = settings(name);
        assertEquals(name, text(host, R.ResId.settings_nickname_text));
        // A registered user has a password, so the status row reads status_set; with no email the
        // email row reads email_not_bound.
        assertEquals(host.getString(R.ResString.status_set), text(host, R.ResId.settings_status_text));
        assertEquals(host.getString(R.ResString.email_not_bound), text(host, R.ResId.settings_email_text));
        String female = host.getString(R.ResString.gender_female);
        host.findViewById(R.ResId.settings_gender_row).performClick();
        // The gender chooser is a popup window, and its rows are matched by text rather than by
        // position.
        ViewGroup chooser = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < chooser.getChildCount(); i++) {
            if (female.equals(((TextView) chooser.getChildAt(i)).getText().toString())) {
                chooser.getChildAt(i).performClick();
            }
        }
        waitFor(() -> female.equals(text(host, R.ResId.settings_gender_text)));
        // Female is stored as gender 2 in the profile.
        assertEquals(2, store.findByName(name).profile.optInt("gender"));
        host.findViewById(R.ResId.settings_remember_checkbox).performClick();
        // Ticking remember is written straight to the saved account.
        assertTrue(LoginManager.getAccount().remember);
        host.findViewById(R.ResId.settings_privacy_row).performClick();
        waitFor(() -> PageStack.peek() instanceof TextPage);
        // The privacy row opens a TextPage showing the seed game's privacy text.
        assertEquals(store.seed.getJSONObject("game").getString("privacy"), text(host, R.ResId.text_page_content));
    }

    @Test
    public void logOutAsksFirstWithoutAnEmailAndNotWithOne() throws Exception {
        String name = user("gus");
        Activity host = settings(name);
        // For a user without an email the nickname row brings up an account prompt; pressing its
        // negative button still logs out and shows LoginPage.
        host.findViewById(R.ResId.settings_nickname_row).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.ResString.account_prompt_positive), "" + ((TextView) prompt.findViewById(R.ResId.dialog_positive)).getText());
        prompt.findViewById(R.ResId.dialog_negative).performClick();
        assertFalse(LoginManager.isLoggedIn());
        waitFor(() -> PageStack.peek() instanceof LoginPage);
        hosts.remove(0).finish();

        String hal = user("hal");
        ProfileEndpoints.setProfile(hal, "email", "hal@example.com");
        // With an email there is no prompt: the latest dialog is still the earlier one, and the
        // user is logged out at once.
        settings(hal).findViewById(R.ResId.settings_nickname_row).performClick();
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertFalse(LoginManager.isLoggedIn());
    }

    /** Types into the edit page's fields and submits; the toast that follows. */
    private static String submit(Activity host, String first, String second) throws Exception {
        ((TextView) host.findViewById(R.ResId.first_input)).setText(first);
        ((TextView) host.findViewById(R.ResId.second_input)).setText(second);
        // Toasts are counted before submitting so the wait ends on a new toast, even when its text
        // repeats an earlier one.
        int shown = ShadowToast.shownToastCount();
        host.findViewById(R.ResId.submit_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changeThePasswordFromTheSettings() throws Exception {
        String name = user("ivy");
        Activity host = settings(name);
        host.findViewById(R.ResId.settings_status_row).performClick();
        // The checks run in order: an empty old password, a new password under 6 of the allowed 6
        // to 18 characters, a wrong old password rejected by the server, then success. Only the
        // last changes the stored hash, and the edit page then closes back to SettingsPage.
        assertEquals(host.getString(R.ResString.password_empty), submit(host, "", "newpass1"));
        assertEquals(String.format(host.getString(R.ResString.password_length_format), 6, 18), submit(host, "secret1", "abc"));
        assertEquals("The password is wrong.", submit(host, "wrong11", "newpass1"));
        assertEquals(host.getString(R.ResString.profile_update_success), submit(host, "secret1", "newpass1"));
        assertEquals(HashUtils.hash("newpass1"), store.findByName(name).password);
        assertTrue(PageStack.peek() instanceof SettingsPage);
    }

    @Test
    public void editTheNicknameTheEmailAndSetAPassword() throws Exception {
        String name = user("jo");
        UserInfo me = login(name);
        // Mode 1 edits the nickname, 2 the email with the second field hidden, and 3 sets a
        // password; each page is opened alone.
        Activity host = open(() -> new EditUserProfilePage(1));
        assertEquals(name, text(host, R.ResId.first_input));
        // A nickname of only a space is rejected. A valid one updates both the store and the very
        // UserInfo object the session holds in me.
        assertEquals(host.getString(R.ResString.nickname_empty), submit(host, " ", ""));
        assertEquals(host.getString(R.ResString.profile_update_success), submit(host, "Jojo", ""));
        assertEquals("Jojo", store.findByName(name).profile.getString("nickname"));
        assertEquals("Jojo", me.nickName);
        Activity email = open(() -> new EditUserProfilePage(2));
        assertEquals(View.GONE, email.findViewById(R.ResId.second_input).getVisibility());
        assertEquals(email.getString(R.ResString.email_invalid), submit(email, "jo@", ""));
        assertEquals(email.getString(R.ResString.email_update_success), submit(email, "jo@example.com", ""));
        assertEquals("jo@example.com", me.email);
        assertEquals("jo@example.com", store.findByName(name).profile.getString("email"));
        Activity password = open(() -> new EditUserProfilePage(3));
        assertEquals(password.getString(R.ResString.password_set_success), submit(password, "brandnew1", ""));
        assertEquals(HashUtils.hash("brandnew1"), store.findByName(name).password);
    }

    @Test
    public void settingsChangeTheAvatarFromTheGallery() throws Exception {
        String name = user("dora");
        Activity host = settings(name);
        String id = id(name);
        // The avatar row starts GetPhotoActivity asking for a crop, and that activity asks the
        // gallery with ACTION_PICK.
        host.findViewById(R.ResId.settings_avatar_row).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("need_crop", false));
        Activity photo = Robolectric.buildActivity(GetPhotoActivity.class, started).setup().get();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A red 120 by 80 PNG is returned as the picked file, so every avatar view's centre pixel
        // can be checked against red.
        File file = File.createTempFile("avatar", ".png");
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The photo activity finishes once it has the result; the upload is done when the store
        // holds an avatar for this id and a toast has shown.
        assertTrue(photo.isFinishing());
        waitFor(() -> store.avatars.containsKey(id) && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.ResString.profile_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, centre(host.findViewById(R.ResId.settings_avatar_image)));
        // The new avatar must also reach the Me tab's icon and, after going back, the profile
        // page's avatar.
        View tab = ((ViewGroup) host.findViewById(R.ResId.tab_bar)).getChildAt(3);
        assertEquals(Color.RED, centre(tab.findViewById(R.ResId.tab_icon)));
        PageStack.peek().goBack();
        assertEquals(Color.RED, centre(host.findViewById(R.id.kt_userprofile_item_info_avatar)));
    }
}
