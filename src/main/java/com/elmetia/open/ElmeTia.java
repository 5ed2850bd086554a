/*
 * Gives the game the SDK's public entry points. startWithAppKey must run first: it sets up
 * AppContext and TaskManager, which the other calls use, and it keeps the game's activity for
 * screenshots. update asks whether the community is on, stores the answer in AppConfig, and then
 * checks for unread messages through ErrorHandler, telling the game's listeners about changes
 * only. The show and share calls open CommunityActivity. Sharing goes through a PageParams draft
 * and PublishTopicPage, and a screenshot is first saved as a JPEG in the game's cache.
 */
package com.elmetia.open;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.TaskManager;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorHandler;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PageParams;
import com.elmetia.network.SocialApi;
import com.elmetia.page.PublishTopicPage;
import com.kryptanium.util.PreferenceUtil;
import com.kryptanium.util.SysUtils;
import com.kryptanium.util.bitmap.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The social SDK's public calls for the game: its start, lifecycle and the community screens.
 */
public class ElmeTia {
    private static final String TAG = "ElmeTia";
    /** Told when the community opens over the game, and when it closes again (read by its host). */
    public static OnAppearListener appearListener;
    public static OnDisappearListener disappearListener;
    /** The game's activity that started the SDK: the screen shareScreenshotToKT shares. */
    private static WeakReference<Activity> gameActivity;

    public interface OnAppearListener {
        void onAppear();
    }

    public interface OnDisappearListener {
        void onDisappear();
    }

    public static void startWithAppKey(Context context, String appKey, String appSecret) {
        // AppContext is set before anything else, because update, show and the share calls read
        // its context and app key.
        AppContext.init(context, appKey, appSecret);
        // Only an Activity is kept. If the SDK is started with an application context,
        // shareScreenshotToKT logs a warning and returns.
        if (context instanceof Activity) {
            gameActivity = new WeakReference<Activity>((Activity) context);
        }
        // BaseApi hands answers to listeners through TaskManager, so no response reaches a
        // listener before this line has run.
        TaskManager.init(context);
        Log.i(TAG, "started with app key " + appKey);
    }

    /**
     * onPause and onResume only write a log line.
     */
    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    /** Gets the rewards the player claimed in the community, for the game to hand out. */
    public interface OnDispatchRewardsListener extends ChannelConfig.RewardsReceiver {
    }

    /** Learns when the community is switched on or off for the game on the server's side. */
    public interface OnAvailabilityChangedListener {
        void onAvailabilityChanged(boolean enabled);
    }

    /** Learns when unread messages start or stop waiting in the message box. */
    public interface OnActivityStatusChangedListener {
        void onActivityChanged(boolean hasNewActivity);
    }

    private static OnAvailabilityChangedListener availabilityListener;
    private static OnActivityStatusChangedListener activityListener;
    /**
     * While false, unread-message changes are still tracked by ErrorHandler, but activityListener
     * is not called.
     */
    private static boolean notificationEnabled = true;
    /**
     * 0 means the screenshot is shared as drawn.
     */
    private static float screenshotRotation;

    public static void setOnDispatchRewardsListener(OnDispatchRewardsListener listener) {
        ChannelConfig.rewardsReceiver = listener;
    }

    public static void setOnAvailabilityChangedListener(OnAvailabilityChangedListener listener) {
        availabilityListener = listener;
    }

    public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
        activityListener = listener;
    }

    /** Whether the community is switched on for the game. */
    public static boolean isEnabled() {
        return AppConfig.isEnabled();
    }

    /** Whether the game is told of new activity (unread messages). */
    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    /** The degrees a screenshot is turned by before it is shared. */
    public static void setScreenshotRotation(float degrees) {
        screenshotRotation = degrees;
    }

    /**
     * Asks the server again whether the community is on for the game (the one request it answers
     * while off) and, while on, whether unread messages wait; a change reaches its listener.
     */
    public static void update() {
        final Context context = AppContext.getContext();
        SocialApi.getInstance().checkUpdate(AppContext.getAppKey(), SysUtils.getVersionName(context),
                ChannelConfig.channelId, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    return;
                }
                // A successful answer without an enabled key counts as on.
                boolean enabled = response.getJson().optBoolean("enabled", true);
                // The listener is told only when the value changes. For example, two answers of
                // false in a row give one call with false.
                if (enabled != AppConfig.enabled) {
                    AppConfig.enabled = enabled;
                    if (availabilityListener != null) {
                        availabilityListener.onAvailabilityChanged(enabled);
                    }
                }
                // Messages are checked only while the community is on. When it is off, this answer
                // is the last request made.
                if (enabled) {
                    checkMessages(context);
                }
            }
        });
    }

    /** Asks for messages newer than the last one seen, as the message box does. */
    private static void checkMessages(Context context) {
        String deviceId = SysUtils.generateDeviceId(context);
        // The id of the last message seen comes from preferences and defaults to "0" when none is
        // stored, so a first check asks for every message.
        String lastMsgId = PreferenceUtil.getString(context, "rms_community_datacache_type",
                "rms_community_datacache_name_last_msg_id", "0");
        // The state is read before the request, so the listener compares the state before and
        // after handle. A state that stays unread does not call the listener again.
        final boolean had = ErrorHandler.getInstance().hasNewMessage();
        SocialApi.getInstance().getNewMessages(deviceId, deviceId, "" + AppConfig.gameId, lastMsgId,
                UserManager.getInstance().getToken(), new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    return;
                }
                ErrorHandler.getInstance().handle(response);
                boolean has = ErrorHandler.getInstance().hasNewMessage();
                // For example, had false and has true gives onActivityChanged(true). has true
                // twice in a row gives no call.
                if (has != had && notificationEnabled && activityListener != null) {
                    activityListener.onActivityChanged(has);
                }
            }
        });
    }

    /** Opens the community over the game, on the home tab. */
    public static void show() {
        CommunityActivity.open(AppContext.getContext(), null);
    }

    /** Closes the community, so the game shows again. */
    public static void dismiss() {
        // Every activity in ActivityHolder is finished, not only the top one.
        ActivityHolder.finishAll();
    }

    public static boolean isShowing() {
        return CommunityActivity.isShowing();
    }

    public static void setOnAppearListener(OnAppearListener listener) {
        appearListener = listener;
    }

    public static void setOnDisappearListener(OnDisappearListener listener) {
        disappearListener = listener;
    }

    /**
     * Opens the new-topic page over the game with the picture at path and the text; once the topic
     * is posted, the community closes.
     */
    public static void shareImageToKT(String path, String description) {
        final PageParams draft = new PageParams();
        draft.content = description;
        // 2 tells the draft to take its image from imagePath instead of the picker.
        draft.imageSource = 2;
        draft.imagePath = path;
        draft.closeOnSuccess = true;
        // The page is built by a supplier that CommunityActivity.open calls, so the draft is read
        // when the page is created, not here.
        CommunityActivity.open(AppContext.getContext(), () -> new PublishTopicPage(true, null, 0, null, draft));
    }

    /** Shares a picture of the game's screen, turned by the screenshot rotation, as shareImageToKT. */
    public static void shareScreenshotToKT(String description) {
        // Null when the SDK was not started from an activity, or when that activity has been
        // collected.
        Activity game = gameActivity == null ? null : gameActivity.get();
        if (game == null) {
            Log.w(TAG, "no game screen to share");
            return;
        }
        View screen = game.getWindow().getDecorView();
        // The decor view is drawn at its current size into an ARGB_8888 bitmap. A view that has
        // not been laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        if (screenshotRotation != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(screenshotRotation);
            // The rotated copy takes the bounds of the turned image. For example, 1080×1920 turned
            // by 90 degrees becomes 1920×1080. Filtering smooths the pixels.
            shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), turn, true);
        }
        File file = new File(game.getCacheDir(), "screenshot.jpg");
        // Each screenshot overwrites the same cache file. The stream is closed before
        // shareImageToKT runs, so the page reads a complete JPEG at quality 90.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BitmapUtil.bitmapToJpeg(shot, 90));
        } catch (IOException e) {
            Log.e(TAG, "can't save the screenshot", e);
            // If the file cannot be written, nothing is shared.
            return;
        }
        shareImageToKT(file.getPath(), description);
    }
}
