/*
 * Tracks the app's activities through one lifecycle callback object. Creation appends to a list,
 * resume moves the activity to the end and records it as resumed, pause clears that record, and
 * destruction removes it. The list's last item is therefore the newest created or resumed activity
 * that is still alive. The list is guarded by its own monitor, so readers on other threads see a
 * consistent list, while resumed is volatile and written by the callbacks and register. register
 * must run before the first activity is created, or earlier activities are never listed.
 */
package com.hihonor.uimodule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities in start order, so that code outside a screen can find the top
 * one or close them all. The application registers it once at start.
 */
public final class ActivityStackManager {
    /**
     * Ordered oldest to newest. It holds strong references until onActivityDestroyed removes them.
     */
    private static final List<Activity> STACK = new ArrayList<>();

    private static volatile Activity resumed;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    synchronized (STACK) {
                        STACK.add(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    resumed = activity;
                    // A resumed activity is the top one, even if an older one was re-opened.
                    synchronized (STACK) {
                        // Only an activity already tracked is moved. For example, [A, B] with A
                        // resumed becomes [B, A], while an activity created before register is
                        // never added here.
                        if (STACK.remove(activity)) {
                            STACK.add(activity);
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    synchronized (STACK) {
                        STACK.remove(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Cleared only when the paused activity is the recorded one, so a late pause
                    // of another activity can't wipe a newer record.
                    if (resumed == activity) {
                        resumed = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            };

    private ActivityStackManager() {
    }

    /**
     * Starts tracking the activities of the application, with none open yet.
     *
     * @param application the app
     */
    public static void register(Application application) {
        resumed = null;
        synchronized (STACK) {
            STACK.clear();
        }
        // Unregistering first keeps a second call from registering the same callbacks twice, which
        // would deliver each event twice.
        application.unregisterActivityLifecycleCallbacks(CALLBACKS);
        application.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    /**
     * The activity on top, or null when none is open.
     *
     * @return the top activity
     */
    public static Activity getTopActivity() {
        synchronized (STACK) {
            return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        }
    }

    /**
     * Whether one of the app's screens is in front (resumed).
     *
     * @return true while an activity of the app is resumed
     */
    public static boolean hasResumedActivity() {
        return resumed != null;
    }

    /**
     * Whether the top activity is of the given class.
     *
     * @param className full class name
     * @return true if it is on top
     */
    public static boolean isTopActivity(String className) {
        Activity top = getTopActivity();
        return top != null && top.getClass().getName().equals(className);
    }

    /**
     * Finishes every open activity of the app.
     */
    public static void finishStackedActivities() {
        List<Activity> open;
        synchronized (STACK) {
            // A copy, so the finishing runs outside the lock and destroy callbacks that remove
            // items can't disturb the loop.
            open = new ArrayList<>(STACK);
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
