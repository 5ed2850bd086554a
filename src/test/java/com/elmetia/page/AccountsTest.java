package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elmetia.accountui.LoginViewPage;
import com.elmetia.activity.CommunityActivity;
import com.elmetia.login.LoginCallback;
import com.elmetia.manager.UserManager;
import com.elmetia.network.PendingRequests;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KryptaniumAdapter;
import com.elmetia.res.R;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.elmetia.tabs.TabManager;
import com.elmetia.widget.CustomDialog;
import com.ellevex.gplan.UnityPlayerNativeActivity;
import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.HashUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The account pages opened over the game as the community does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * At most ten characters, so it passes the name and nickname checks the tests expect to
     * succeed.
     */
    private final String name = "u" + System.nanoTime() % 1000000000;
    private final List<String> heard = new ArrayList<String>();
    private Activity game;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        UserManager.getInstance().clearUser();
        // PageStack is static; closing all keeps pages of an earlier test off the top.
        PageStack.closeAll();
        // Records the name of each login status notification, checked after a successful login.
        NotificationCenter.addObserver((o, n) -> heard.add(((Notification) n).name),
                "elmetia.notification.account.loginstatuschanged");
    }

    @After
    public void settle() throws Exception {
        PendingRequests.settle();
    }

    /** Makes the community's host activity the game started. */
    private void host() {
        // getNextStartedActivity takes the intent the game started, and setup creates the activity
        // from it.
        Robolectric.buildActivity(CommunityActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private Page open(Supplier<? extends Page> page) {
        CommunityActivity.open(game, page);
        host();
        return PageStack.peek();
    }

    /** Lets the looper and the server's answers run until done holds. */
    private static void until(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of a looper turn and ten milliseconds of sleep; the final assert fails
        // if done never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View top(int id) {
        return PageStack.peek().getContainer().findViewById(id);
    }

    private static void type(int id, String text) {
        ((EditText) top(id)).setText(text);
    }

    private void toast(int resId) throws Exception {
        toast(game.getString(resId));
    }

    /**
     * Compares against the latest toast only, so the expected text must be the newest one shown.
     */
    private static void toast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search for the first EditText whose hint is the given text; String.valueOf makes
     * a missing hint the text "null".
     */
    private static EditText field(View root, String hint) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
            return (EditText) root;
        }
        // The instanceof test in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = field(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the first provider of the login page's SNS grid. */
    private static void pressSnsProvider() {
        GridView grid = (GridView) top(R.id.sns_grid);
        // A GridView makes its item views only when laid out, so it is measured and laid out at
        // 600 by 300 before child 0 is read.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 300);
        grid.getChildAt(0).findViewById(R.id.sns_item_icon).performClick();
    }

    /** Answers the SNS stand-in's sign-in dialog. */
    private static void signInWithSns(String snsUser, String nickname) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog.getWindow().getDecorView(), "SNS user id").setText(snsUser);
        field(dialog.getWindow().getDecorView(), "SNS nickname").setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void emailLoginChecksTheFieldsShowsTheServersMessageAndClosesOnSuccess() throws Exception {
        // Stored with the password hashed by HashUtils.hash; typing "secret1" later logs in.
        SocialStore.INSTANCE.register(name, HashUtils.hash("secret1"));
        Page login = open(() -> new LoginPage(true, null));
        // With both fields empty, the input_empty toast comes first.
        top(R.id.login_button).performClick();
        toast(R.string.input_empty);
        type(R.id.email_input, name);
        type(R.id.password_input, "wrong12");
        top(R.id.login_button).performClick();
        // The server's message is shown as the toast text.
        toast("The password is wrong.");
        type(R.id.password_input, "secret1");
        top(R.id.login_button).performClick();
        toast(R.string.login_success);
        until(login::isClosed);
        assertEquals(name, UserManager.getInstance().getCurrentUser().nickName);
        // Closing on success also posts the login status notification.
        assertTrue(heard.contains("elmetia.notification.account.loginstatuschanged"));
    }

    @Test
    public void registerKeepsTheNameAndPasswordRulesOpensTheTermsAndLogsIn() throws Exception {
        Page login = open(() -> new LoginPage(true, null));
        top(R.id.register_button).performClick();
        Page register = PageStack.peek();
        // A one-letter name, a three-letter password and a password with a hyphen, each with its
        // own toast.
        String[][] cases = {{"a", "secret1"}, {name, "abc"}, {name, "abc-12"}};
        int[] messages = {R.string.yp_username_length_invalid, 0, R.string.yp_password_chars_invalid};
        for (int i = 0; i < cases.length; i++) {
            type(R.id.yp_edit_username, cases[i][0]);
            type(R.id.yp_edit_password, cases[i][1]);
            top(R.id.yp_btn_register_submit).performClick();
            // The length message is formatted with 6 and 18, so the second case skips messages and
            // its 0.
            toast(i == 1 ? game.getString(R.string.yp_password_length_invalid, 6, 18) : game.getString(messages[i]));
        }
        // The first clickable span of the terms text opens a TextPage; going back returns to the
        // register page.
        TextView terms = (TextView) top(R.id.yp_text_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        until(() -> PageStack.peek() instanceof TextPage);
        assertTrue(((TextView) top(R.id.text_page_content)).getText().toString().startsWith("Terms of service"));
        PageStack.peek().goBack();
        until(() -> PageStack.peek() == register);
        // With an underscore the password passes, and a successful registration closes both the
        // register and login pages.
        type(R.id.yp_edit_password, "abc_12");
        top(R.id.yp_btn_register_submit).performClick();
        toast(R.string.yp_register_success);
        until(() -> register.isClosed() && login.isClosed());
        assertEquals(name, UserManager.getInstance().getCurrentUser().nickName);
    }

    @Test
    public void snsSignInLogsAKnownUserInAndSendsANewOneToTheNicknamePage() throws Exception {
        // A new SNS user signing in with an empty nickname is sent to the nickname page.
        Page login = open(() -> new LoginPage(false, new LoginCallback()));
        pressSnsProvider();
        signInWithSns("sns-" + name, "");
        until(() -> PageStack.peek() instanceof NicknameRegisterPage);
        Page nickname = PageStack.peek();
        // "ab_1" is refused with the invalid characters toast before the name is accepted.
        type(R.id.nickname_input, "ab_1");
        top(R.id.nickname_submit).performClick();
        toast(R.string.nickname_invalid_characters);
        type(R.id.nickname_input, name);
        top(R.id.nickname_submit).performClick();
        until(() -> login.isClosed() && nickname.isClosed());
        String userId = UserManager.getInstance().getUserId();
        assertEquals(name, UserManager.getInstance().getCurrentUser().nickName);

        // Logged out again, the login page offers the last SNS provider; the same SNS user id
        // brings back the same account.
        UserManager.getInstance().clearUser();
        Page again = open(() -> new LoginPage(false, new LoginCallback()));
        assertEquals("Log in with Demo ID", ((TextView) top(R.id.last_sns_login)).getText().toString());
        top(R.id.last_sns_login).performClick();
        signInWithSns("sns-" + name, "");
        toast(R.string.login_success);
        until(again::isClosed);
        assertEquals(userId, UserManager.getInstance().getUserId());
    }

    @Test
    public void theLoggedInViewLogsInAgainWithTheLastAccount() throws Exception {
        SocialStore.INSTANCE.register(name, HashUtils.hash("secret1"));
        open(() -> new LoginPage(true, null));
        type(R.id.email_input, name);
        type(R.id.password_input, "secret1");
        top(R.id.login_button).performClick();
        until(() -> UserManager.getInstance().getCurrentUser() != null);
        // Kept to see that pressing login_game_user on the logged-in view logs in again with a new
        // token.
        String token = UserManager.getInstance().getToken();
        // Opened while logged in, the page shows the email login status.
        open(() -> new LoginPage(false, null));
        assertEquals(game.getString(R.string.login_status_email), ((TextView) top(R.id.login_state_text)).getText());
        top(R.id.login_game_user).performClick();
        until(() -> !token.equals(UserManager.getInstance().getToken()));
    }

    @Test
    public void theForgotLinkAndTheSecondFailureOpenEmailBinding() throws Exception {
        SocialStore.INSTANCE.register(name, HashUtils.hash("secret1"));
        open(() -> new LoginPage(true, null));
        // The forgot link opens the email bind page: a bad address is refused, and a good one is
        // recorded on the server and closes the page.
        top(R.id.forget_password).performClick();
        Page bind = PageStack.peek();
        type(R.id.email_bind_input, "not-an-address");
        top(R.id.email_bind_submit).performClick();
        toast(R.string.email_invalid);
        type(R.id.email_bind_input, name + "@example.com");
        top(R.id.email_bind_submit).performClick();
        toast(R.string.email_bind_success);
        until(bind::isClosed);
        assertTrue(SocialStore.INSTANCE.emailRequests.contains(name + "@example.com"));

        // Back on the login page, the first wrong password shows the server's message; the second
        // opens a CustomDialog whose positive button opens EmailBindPage.
        type(R.id.email_input, name);
        type(R.id.password_input, "wrong12");
        top(R.id.login_button).performClick();
        toast("The password is wrong.");
        top(R.id.login_button).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(PageStack.peek() instanceof EmailBindPage);
    }

    @Test
    public void aLoginGuardOpensTheLoginPageAndAnExpiredTokenToo() throws Exception {
        // Logged out, ensureLoggedIn returns false and pushes the login page, which goBack closes.
        Page bind = open(() -> new EmailBindPage(true));
        assertTrue(!PageUtils.ensureLoggedIn(bind));
        assertTrue(PageStack.peek() instanceof LoginPage);
        PageStack.peek().goBack();

        SocialStore.INSTANCE.register(name, HashUtils.hash("secret1"));
        com.elmetia.ui.LoginFlow.loginWithEmail(game, name, "secret1", null);
        until(() -> UserManager.getInstance().getCurrentUser() != null);
        // Expiring the server sessions makes the next login-only call fail: a token-expired toast
        // shows and the login page opens.
        SocialStore.expireSessions();
        com.elmetia.network.SocialApi.getInstance().updateNickname(UserManager.getInstance().getCurrentUser(), null);
        toast(R.string.user_token_expired);
        assertTrue(PageStack.peek() instanceof LoginPage);
    }

    /** The game's last message to its method, once one came. */
    private static JSONObject message(String method) throws Exception {
        // Waits for a message to the method, then keeps the last one and clears all messages, so
        // the next call starts from an empty list.
        until(() -> UnityPlayer.messages.stream().anyMatch(m -> m[1].equals(method)));
        String[] last = UnityPlayer.messages.stream().filter(m -> m[1].equals(method)).reduce((a, b) -> b).get();
        UnityPlayer.messages.clear();
        return new JSONObject(last[2]);
    }

    @Test
    public void theGamesLoginViewLogsInRegistersShowsTheTermsAndClosesWithAnError() throws Exception {
        SocialStore.INSTANCE.register(name, HashUtils.hash("secret1"));
        // With the game as owner, results reach UnityPlayer.messages.
        KryptaniumAdapter.setOwnerActivity(game);
        UnityPlayer.messages.clear();
        KryptaniumAdapter.showLoginView(true, "Obj", "onLoginView");
        // showLoginView starts the community activity, which host then builds.
        host();
        top(R.id.terms_button).performClick();
        assertEquals("Terms of service", ((TextView) top(R.id.header_title)).getText().toString());
        assertTrue(((TextView) top(R.id.text_page_content)).getText().toString().startsWith("By using the community"));
        // Back from the terms page to the login view, then on to the register view.
        PageStack.peek().onBackPressed();
        top(R.id.register).performClick();
        // The header keeps its 48dp when inflated without a parent: the form starts under it.
        ViewGroup screen = (ViewGroup) top(R.id.header_title).getParent().getParent().getParent();
        // Layout happens as the looper turns, so the form's top is polled; 48dp is 48 pixels at
        // density 1 and 96 at density 2.
        until(() -> screen.getChildAt(1).getTop() == Math.round(48 * game.getResources().getDisplayMetrics().density));
        // The register page's terms link opens the terms text as a page of its own.
        TextView terms = (TextView) top(R.id.register_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        until(() -> top(R.id.text_page_content) != null);
        assertTrue(((TextView) top(R.id.text_page_content)).getText().toString().startsWith("Terms of service"));
        // Two backs close the terms page and the register view, leaving the login form.
        PageStack.peek().onBackPressed();
        PageStack.peek().onBackPressed();
        type(R.id.login_account, name);
        type(R.id.login_password, "secret1");
        top(R.id.login_submit).performClick();
        JSONObject login = message("onLoginView");
        // A login from this view is answered with what 102 and the user's nickname.
        assertEquals(102, login.getInt("what"));
        assertEquals(name, login.getJSONObject("params").getString("nickname"));

        UserManager.getInstance().clearUser();
        KryptaniumAdapter.showLoginView(true, "Obj", "onLoginView");
        host();
        // Skipping closes the view and answers with LoginViewPage.CLOSED as the code.
        top(R.id.skip).performClick();
        assertEquals(LoginViewPage.CLOSED, message("onLoginView").getJSONObject("params").getInt("code"));
    }

    @Test
    public void theFriendsTabAsksForALoginAndShowsTheFriendsOnceLoggedIn() throws Exception {
        // A user without a password, linked to SNS id "sns-" plus name under the demo provider, so
        // SNS sign-in finds it.
        String userId = SocialStore.INSTANCE.register(name, null).userId;
        SocialStore.INSTANCE.snsUsers.put("demo:sns-" + name, userId);
        ElmeTia.show();
        host();
        // Selected while logged out, the tab at index 2 shows FriendLoginPage.
        TabManager.getInstance().selectTabAt(2);
        until(() -> PageStack.peek() instanceof FriendLoginPage);
        top(R.id.loginButton).performClick();
        Page login = PageStack.peek();
        pressSnsProvider();
        signInWithSns("sns-" + name, "");
        // After the SNS login the login page closes and the friends page shows; the saved user is
        // the linked one.
        until(() -> login.isClosed() && PageStack.peek() instanceof MyFriendsPage);
        assertEquals(userId, UserManager.getInstance().getUserId());
    }
}
