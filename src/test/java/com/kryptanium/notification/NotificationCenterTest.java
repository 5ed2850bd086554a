/*
 * Checks that NotificationCenter delivers a notification to every observer registered for its
 * name. Delivery happens on the main thread even when the post comes from another thread, and
 * stops for an observer once it is removed.
 */
package com.kryptanium.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    static class Recorder implements Observer {
        final List<String> got = new ArrayList<String>();

        @Override
        public void update(Observable o, Object data) {
            // Records the name together with whether delivery ran on the main looper, so
            // login@true means the notification arrived on the main thread.
            got.add(((Notification) data).name + "@" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void deliversANameToItsObserversOnTheMainThreadUntilRemoved() throws Exception {
        Recorder a = new Recorder(), b = new Recorder(), other = new Recorder();
        NotificationCenter.addObserver(a, "login");
        NotificationCenter.addObserver(b, "login");
        NotificationCenter.addObserver(other, "expired");
        Thread poster = new Thread(new Runnable() {
            public void run() {
                NotificationCenter.post(new Notification("login"));
            }
        });
        poster.start();
        // join waits for the background post to finish. The main looper is then idled so that a
        // delivery queued there runs before the checks.
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationCenter.removeObserver(a);
        // No idle follows this post, yet b is expected to have a second entry. A post made on the
        // main thread must therefore reach observers without waiting on the looper, and it skips
        // the removed a.
        NotificationCenter.post(new Notification("login"));
        assertEquals("[login@true]", a.got.toString());
        assertEquals("[login@true, login@true]", b.got.toString());
        // other observes only expired, so neither login post reaches it.
        assertEquals(0, other.got.size());
    }
}
