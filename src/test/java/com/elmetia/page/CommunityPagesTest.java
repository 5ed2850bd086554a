/*
 * Checks how pages stack inside CommunityActivity: a page pushed for a result, a page shown in a
 * dialog, and the shared confirm dialog, error prompt and result toasts. Each test starts the
 * StandInServer and the SDK, then has the activity build a RootPage as its first page. Later pages
 * are pushed on, or shown over, that root, and PageStack tells which page is on top. The root
 * records the result code its child hands back, so a test can check what reached the parent once
 * the child closes.
 */
package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.stub.StandInServer;
import com.elmetia.ui.AlertDialogs;
import com.elmetia.ui.ErrorPrompt;
import com.elmetia.ui.ResultToasts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pages opened alone over the game, on a root page that keeps what its child hands back. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagesTest {
    private ActivityController<CommunityActivity> controller;
    /**
     * Assigned only when the activity runs the supplier given to CommunityActivity.open, during
     * setup() in open(), so it is null until then.
     */
    private RootPage root;

    /**
     * Records the last result code a child page handed back, so a test can read what reached the
     * parent after the child closed.
     */
    static class RootPage extends TextPage {
        int result;

        RootPage() {
            super("root");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
            result = resultCode;
        }
    }

    @Before
    public void open() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ElmeTia.startWithAppKey(app, "key", "secret");
        CommunityActivity.open(app, () -> root = new RootPage());
        // Builds the activity from the intent that CommunityActivity.open queued on the
        // application, read back through its shadow; setup() runs the supplier and so fills root.
        controller = Robolectric.buildActivity(CommunityActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @After
    public void close() {
        // The activity is destroyed only if it is not already, so teardown never destroys it
        // twice.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void aPushedPageCoversItsParentAndItsBackArrowReturnsTheResult() {
        ViewGroup frame = (ViewGroup) controller.get().findViewById(R.ResId.yp_page_frame);
        TextPage terms = new TextPage("Terms of service") {
            @Override
            protected void onFirstDisplay() {
                // The result is set when the page first shows, so closing by the back arrow alone
                // must deliver it: 7 is expected in root.result below.
                setResult(7, null);
            }
        };
        root.pushPageForResult(terms, 1);
        // The child is added to the same frame over the root instead of replacing it: one child
        // becomes two, with the new container at index 1, on top.
        assertEquals(2, frame.getChildCount());
        assertSame(terms.getContainer(), frame.getChildAt(1));
        TextView text = (TextView) terms.getContainer().findViewById(R.ResId.text_page_content);
        assertEquals("Terms of service", text.getText().toString());
        View back = terms.getContainer().findViewById(R.ResId.title_bar_left_icon);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Closing the page hands its code to root's onActivityResult, takes its container out of
        // the frame (two children back to one) and leaves root on top.
        back.performClick();
        assertTrue(terms.isClosed());
        assertEquals(7, root.result);
        assertSame(root, PageStack.peek());
        assertEquals(1, frame.getChildCount());
        // With only the root left, a back press ends the whole activity instead of closing a page.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPageInADialogClosesWithIt() {
        TextPage preview = new TextPage("preview");
        PageDialogs.showInDialog(preview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so the page's own goBack is what closes it below, and
        // root is again on top afterwards.
        assertFalse(shadowOf(dialog).isCancelable());
        preview.goBack();
        assertFalse(dialog.isShowing());
        assertTrue(preview.isClosed());
        assertSame(root, PageStack.peek());
    }

    @Test
    public void confirmDialogErrorPromptsAndResultToasts() {
        Activity activity = controller.get();
        final boolean[] confirmed = {false};
        AlertDialogs.showConfirm(activity, "Delete this topic?", (d, which) -> confirmed[0] = true, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this topic?", ((TextView) dialog.findViewById(R.ResId.dialog_message)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.ResId.dialog_negative)).getText().toString());
        // The positive button runs the listener, which flips the flag, and also dismisses the
        // dialog, as both asserts below show.
        dialog.findViewById(R.ResId.dialog_positive).performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());

        // Returns true and shows a toast for 10101, and returns false for 500; the three toasts
        // counted below show that 500 puts nothing on screen.
        assertTrue(ErrorPrompt.showErrorMessage(activity, 10101, true));
        assertFalse(ErrorPrompt.showErrorMessage(activity, 500, true));
        ApiResponse failed = new ApiResponse(false);
        failed.setTag("No such topic");
        // A failed response shows its tag as the toast text; a successful one shows "Done.".
        ResultToasts.showResult(activity, failed);
        ResultToasts.showResult(activity, new ApiResponse(true));
        // The main looper is drained first, so that any toast work the calls posted has run before
        // the toasts are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.ResString.errorMessage10101)));
        assertTrue(ShadowToast.showedToast("No such topic"));
        assertTrue(ShadowToast.showedToast("Done."));
        // Three toasts in all: one for 10101, one for the tag and one for the success.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
