package com.ellevex.gplan;

import org.junit.runner.JUnitCore;

/** The start: runs the session that hosts the app under Robolectric and reads commands from standard input. */
public class Launcher {
    public static void main(String[] args) {
        boolean ok = new JUnitCore().run(LauncherSession.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }
}
