/*
 * Robolectric tests of UnityPlayerNativeActivity. Each test clears UnityPlayer.messages, starts
 * the activity through setup(), then drives it as the game would. It checks what reached the
 * player, the share dialogs and the log. Each message is an array whose first element is the
 * target object and whose second is the method name.
 */
package com.ellevex.gplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void start() {
        // The message list is static and outlives each test, so it is emptied before the activity
        // can send anything.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsUnityFullScreenAndForwardsInputAndLifecycle() {
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.mUnityPlayer.isShown());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The full walk to destroy is needed for the player to record quit next to pause and
        // resume, alongside the dispatched key and touch events.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.mUnityPlayer.received.containsAll(java.util.Arrays.asList(
                "KeyEvent", "MotionEvent", "pause", "resume", "quit")));
        // Lifecycle calls also reach the plugin and statistics classes, which log under their own
        // tags.
        assertTrue(logged("PluginWrapper", "onPause") && logged("ElmeTia", "onResume"));
    }

    @Test
    public void shareSendsTheChoiceToTheNamedObject() {
        activity.ShowShare("Title", "Some text", "http://x", "http://x/y.png", "ShareObj");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.ShowShareLocalPicture("T2", "text 2", "", "/no/such.png", "ShareObj");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs queued main-thread work so both answers are posted before the list is read. The
        // first press (positive) answers success and the second (negative) answers cancel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onShareSuccess", UnityPlayer.messages.get(0)[1]);
        assertEquals("onShareCancel", UnityPlayer.messages.get(1)[1]);
        assertEquals("ShareObj", UnityPlayer.messages.get(1)[0]);
    }

    @Test
    public void scenesAndEventsAreRecordedAndGetStringTracesCalls() {
        activity.EntryScene("Shop");
        activity.QuitScene("Shop");
        activity.onEvent("buy", "gem", 3);
        assertTrue(logged("StatService", "pageStart Shop") && logged("StatService", "pageEnd Shop")
                && logged("StatService", "event buy gem 3"));
        assertEquals("Begin. Hello World", activity.GetString());
    }

    /**
     * True when any entry under the tag has exactly this message; partial matches don't count.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
