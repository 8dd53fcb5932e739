/*
 * Process-wide singleton that tracks open screens as a stack, with two parallel lists that hold
 * each screen and its accessory id at the same index, plus a separate pointer to the foreground
 * screen. Every method is synchronized on the one instance, so callers on any thread see the lists
 * and the pointer change together.
 */
package app.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the accessory screens that are open, in the order they were opened, each with the id of
 * the accessory it shows, and which of them is in the foreground.
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Index i here and in accessoryIds always describe the same screen; add and remove change both
     * lists together to keep them aligned.
     */
    private final List<Activity> activities = new ArrayList<>();

    private final List<String> accessoryIds = new ArrayList<>();

    private Activity resumed;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a screen on top.
     *
     * @param activity the screen
     * @param accessoryId id (mac) of the accessory it shows, may be null
     */
    public synchronized void addActivity(Activity activity, String accessoryId) {
        // Removing first means a screen that is added again moves to the top instead of appearing
        // twice.
        removeActivity(activity);
        activities.add(activity);
        accessoryIds.add(accessoryId);
    }

    public synchronized void removeActivity(Activity activity) {
        int index = activities.indexOf(activity);
        if (index >= 0) {
            activities.remove(index);
            accessoryIds.remove(index);
        }
        if (resumed == activity) {
            resumed = null;
        }
    }

    /**
     * Marks a tracked screen as in the foreground (resumed) or not (paused).
     */
    public synchronized void setResumed(Activity activity, boolean isResumed) {
        if (isResumed) {
            resumed = activity;
        } else if (resumed == activity) {
            resumed = null;
        }
    }

    public synchronized void finishActivities() {
        // The loop runs over a copy, so any change to activities during finish, which the
        // reentrant lock would allow on this thread, cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        accessoryIds.clear();
        resumed = null;
    }

    public synchronized boolean hasActivities() {
        return !activities.isEmpty();
    }

    public synchronized boolean isAnyActivityOnTop() {
        return resumed != null;
    }

    /**
     * True when the top screen is of the named class, or shows the accessory with that id.
     */
    public synchronized boolean isTopActivity(String name) {
        if (activities.isEmpty() || name == null) {
            return false;
        }
        int top = activities.size() - 1;
        // Example: when the top screen is of class a.B and shows accessory id X, both "a.B" and
        // "X" return true.
        return name.equals(activities.get(top).getClass().getName()) || name.equals(accessoryIds.get(top));
    }

    /**
     * True when the top screen shows the accessory with this id.
     */
    public synchronized boolean isTopNameMatch(String accessoryId) {
        return !activities.isEmpty() && accessoryId != null
                && accessoryId.equals(accessoryIds.get(accessoryIds.size() - 1));
    }
}
