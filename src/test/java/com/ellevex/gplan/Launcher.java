/*
 * Runs LauncherSession as a JUnit test from a plain main method. It prints the trace of each
 * failure and exits with 0 on success and 1 otherwise.
 */
package com.ellevex.gplan;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs the session that hosts the app under Robolectric and reads commands from standard input. */
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LauncherSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("the app stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
