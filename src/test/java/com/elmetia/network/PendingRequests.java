/*
 * Waits out the SDK's background requests by reading BaseApi's worker pool. It alternately
 * advances the main looper by ten milliseconds and sleeps ten, until no worker has been busy for
 * several rounds in a row.
 */
package com.elmetia.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's requests still under way when a test ends. Their answers would otherwise be handled in
 * the next test, by pages of this one (a friends page pushing its add-friend page onto the page
 * stack, say): a test waits for them before it ends.
 */
public final class PendingRequests {
    private PendingRequests() {
    }

    /** Lets every request be answered and its answer, and what that answer starts, be handled. */
    public static void settle() throws Exception {
        // WORKERS is a private static field, hence the reflection and get(null).
        Field field = BaseApi.class.getDeclaredField("WORKERS");
        field.setAccessible(true);
        ThreadPoolExecutor workers = (ThreadPoolExecutor) field.get(null);
        // Quiet five times in a row: an answer handled on the main looper may send another request.
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // A busy worker resets the count; after 1000 rounds the method returns anyway.
            quiet = workers.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }
}
