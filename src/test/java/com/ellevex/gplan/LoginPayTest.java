/*
 * Robolectric tests of the game activity's Login and Pay flows. Each test starts StandInServer,
 * clears UnityPlayer.messages and sets up the activity, then answers the dialogs it opens by
 * pressing their buttons. Dialogs and messages can arrive from other threads, so awaitDialog and
 * awaitMessage run the main looper and sleep in 10 ms steps until something new shows.
 * Downjoy.answerPaid is static and one test sets it, so stop puts it back.
 */
package com.ellevex.gplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.downjoy.Downjoy;
import com.elmetia.stub.StandInServer;
import com.elravik.framework.DownJoyWrapper;
import com.elravik.framework.java.ElraVikUser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        Downjoy.answerPaid = false;
        // A test that destroyed the activity itself is not destroyed a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void loginWithANameSendsTheUserId() throws Exception {
        String[] message = login("alice");
        assertEquals("Obj", message[0]);
        assertEquals("onLoginSuccess", message[1]);
        // The message's third element carries the user id, which must equal the one ElraVikUser
        // holds after login.
        assertNotNull(message[2]);
        assertEquals(ElraVikUser.getInstance().getUserID(), message[2]);
    }

    @Test
    public void cancelFailsTheLogin() throws Exception {
        activity.Login("Obj");
        awaitDialog(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("onLoginFailed", awaitMessage()[1]);
    }

    @Test
    public void aTokenTheLoginCheckRefusesFailsTheLogin() throws Exception {
        activity.Login("Obj");
        awaitDialog(null);
        // Hands the wrapper a code the check refuses while the dialog is still open, so the
        // failure comes from that check and not from a button.
        DownJoyWrapper.parseAuthorizationCode("forged", "42");
        assertEquals("onLoginFailed", awaitMessage()[1]);
    }

    @Test
    public void payGetsAnOrderAndAnswersUnpaidUnlessTheTestSetsPaid() throws Exception {
        login("alice");
        assertEquals("onBuyFailure", pay()[1]);
        Downjoy.answerPaid = true;
        assertEquals("onBuySuccess", pay()[1]);
    }

    @Test
    public void payWhileOneIsUnderWayAsksAndNoResetsThePayState() throws Exception {
        login("bob");
        activity.Pay(650, "Obj");
        // Each awaitDialog call is passed the dialog last seen, so it waits for a newer one rather
        // than returning the same one.
        AlertDialog payment = awaitDialog(ShadowDialog.getLatestDialog());
        activity.Pay(650, "Obj");
        AlertDialog paying = awaitDialog(payment);
        assertEquals(activity.getString(R.string.paying_title), shadowOf(paying).getTitle().toString());
        // After the second dialog's positive button, the next Pay must open a fresh payment
        // dialog, as the title check shows.
        paying.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        activity.Pay(650, "Obj");
        assertEquals("Downjoy payment", shadowOf(awaitDialog(paying)).getTitle().toString());
    }

    @Test
    public void payWhoseLoginIsLeftForTheMemberCenterFailsWithNoOrder() throws Exception {
        login("dave");
        ElraVikUser.getInstance().logout();
        idle();
        activity.Pay(650, "Obj");
        AlertDialog login = awaitDialog(ShadowDialog.getLatestDialog());
        // Pressing the neutral button, then the positive button of the dialog that follows, leaves
        // the login unfinished, so Pay ends in onBuyFailure.
        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitDialog(login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onBuyFailure", awaitMessage()[1]);
    }

    @Test
    public void logoutAndMemberCenterSendTheirCodes() throws Exception {
        login("carol");
        ElraVikUser.getInstance().logout();
        idle();
        ElraVikUser.getInstance().logout();
        idle();
        ElraVikUser.getInstance().enterPlatform();
        awaitDialog(ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The last four lines, cut at the colon, must be codes 7 to 10 in call order: the two
        // logouts, entering the platform, then closing its dialog.
        List<String> codes = logged("ElraVik");
        assertEquals(Arrays.asList("user result 7", "user result 8", "user result 9", "user result 10"),
                codes.subList(codes.size() - 4, codes.size()));
    }

    @Test
    public void pauseResumeAndDestroyReachDownjoy() {
        // Clears earlier logs so only the lifecycle's own lines are compared. Each pause, the
        // resume and the destroy are logged, but stop adds nothing.
        ShadowLog.clear();
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), logged("Downjoy"));
    }

    /** Logs in through the login dialog with the user name typed and OK. */
    private String[] login(String name) throws Exception {
        activity.Login("Obj");
        AlertDialog dialog = awaitDialog(null);
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitMessage();
    }

    /** Pays 650 fen: the payment dialog must show 6.5 and the product; Pay answers it. */
    private String[] pay() throws Exception {
        activity.Pay(650, "Obj");
        AlertDialog dialog = awaitDialog(ShadowDialog.getLatestDialog());
        String text = shadowOf(dialog).getMessage().toString();
        // The message starts with the product line, the amount 650 divided by 100, and an order id
        // beginning with order-.
        assertTrue(text, text.startsWith("宝石\nAmount: 6.5\nOrder: order-"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitMessage();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog awaitDialog(Dialog before) throws InterruptedException {
        // Example: 300 tries of idle plus a 10 ms sleep wait at least three seconds before giving
        // up. It then returns whatever dialog is latest, which may be the old one.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == before; i++) {
            idle();
            Thread.sleep(10);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String[] awaitMessage() throws InterruptedException {
        for (int i = 0; i < 300 && UnityPlayer.messages.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Messages are taken from the front, so each call consumes the oldest one.
        return UnityPlayer.messages.remove(0);
    }

    /** The log lines of the tag, each cut at its first colon. */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Example: a message such as pause: extra becomes pause, and a line without a colon
            // stays whole.
            lines.add(item.msg.split(":")[0]);
        }
        return lines;
    }
}
