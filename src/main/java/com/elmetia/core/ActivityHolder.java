/*
 * Keeps the SDK's open activities in a static list, ordered by registration with the newest last
 * and no duplicates. The newest entry backs getActivity, finishCurrent and both view lookups. For
 * that reason hosts must register in onCreate and unregister in onDestroy.
 */
package com.elmetia.core;

import android.app.Activity;
import android.view.View;

import com.elmetia.res.R;

import java.util.ArrayList;

/**
 * The SDK's own activities that are open over the game (the community's host), newest last.
 * Pages build their views on the newest one.
 */
public class ActivityHolder {
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    /** The host calls this when it is created, before it makes any Page. */
    public static void setActivity(Activity activity) {
        // Removing first keeps one entry per activity and moves a re-registered one to the end:
        // [A, B] followed by setActivity(A) gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    /** The host calls this when it is destroyed. */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static Activity getActivity() {
        // Null when the list is empty.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes the newest activity only. */
    public static void finishCurrent() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Finishes every activity of the SDK, so the game shows again. */
    public static void finishAll() {
        // Iterates over a copy, so removeActivity calls made while hosts finish can't disturb the
        // loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /** The frame the pages are shown in. */
    public static View getContainerView() {
        // Callers need at least one held activity, since getActivity returns null on an empty
        // list.
        return getActivity().findViewById(R.ResId.yp_page_frame);
    }

    /** The host's whole layout: the page frame and the tab bar. */
    public static View getRootView() {
        return getActivity().findViewById(R.ResId.main_container);
    }
}
