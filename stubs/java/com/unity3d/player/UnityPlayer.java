/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which can't be had
 * here. It is a plain coloured view that records the input and lifecycle calls it gets, and
 * UnitySendMessage records and prints each message the app sends to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The activity that hosts the player. */
    public static Activity currentActivity;
    /** Every message sent to the game, as {object, method, text}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    /** What the player received: input events and lifecycle calls, in order. */
    public final List<String> received = new ArrayList<String>();
    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(Color.rgb(30, 60, 110));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Unity calls the method on the named GameObject; this stub only records and prints the
     * message.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        messages.add(new String[] {object, method, text});
        System.out.println("UnitySendMessage(" + object + ", " + method + ", " + text + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    /**
     * Unity hands the event to the engine; this stub records its class name and always returns
     * true.
     */
    public boolean injectEvent(InputEvent event) {
        received.add(event.getClass().getSimpleName());
        return true;
    }

    public void pause() {
        received.add("pause");
    }

    public void resume() {
        received.add("resume");
    }

    public void quit() {
        received.add("quit");
    }

    public void configurationChanged(Configuration config) {
        received.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        received.add("windowFocusChanged " + hasFocus);
    }
}
