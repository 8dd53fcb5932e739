/*
 * Prints what a screen shows without a device. main runs Host through JUnitCore so
 * RobolectricTestRunner builds the Android environment. Host.run brings the chosen activity
 * through its start-up lifecycle and walks its decor view, printing visible non-empty texts in
 * tree order.
 */
package com.hihonor.android.tallavex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric, as the host would: the application, then a screen (the
 * main entrance, or the activity class named by -Dscreen=...), and prints the texts it shows.
 */
public class Start {
    public static void main(String[] args) {
        // Going through JUnitCore, instead of calling Host directly, is what gives the code a
        // Robolectric environment; a plain main has none.
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status lets a calling script tell a failed start, 1, from a successful one, 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            String screen = System.getProperty("screen",
                    "com.hihonor.android.tallavex.ui.activities.MainEntranceActivity");
            // An unknown class name or a class that is not an Activity throws here, and the
            // exception is reported as a test failure with its trace.
            Activity activity = Robolectric.setupActivity(Class.forName(screen).asSubclass(Activity.class));
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // A view that is not VISIBLE is skipped together with all of its children, so texts
            // inside a hidden container are never printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            // A TextView is never a ViewGroup, so each view either prints its text or recurses
            // into its children, not both.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
