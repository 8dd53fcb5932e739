/*
 * Holds a table of deferred night-upgrade tasks keyed by id, drained by one shared alarm.
 * scheduleNightTask stores the task under the table's lock and re-arms the alarm for the next
 * 2:00. When the alarm fires on the main looper, runNightTasks takes a snapshot of the table,
 * empties it, and runs each task in order.
 */
package upgrade.night;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The night upgrade: whether one is under way, the toast that says so, and the tasks deferred to
 * the night task, which runs them when the night window (2:00) comes.
 */
public final class NightUpgradeScheduler {
    private static final String TAG = "NightUpgradeScheduler";

    private static final int NIGHT_START_HOUR = 2;

    /**
     * The tasks waiting for the night task, by task id; a task scheduled again replaces its
     * earlier one.
     */
    private static final Map<Integer, Runnable> NIGHT_TASKS = new LinkedHashMap<>();

    /**
     * A single listener object serves every schedule call, so each set() replaces the pending
     * alarm instead of adding another one, and every queued task runs from that one alarm.
     */
    private static final AlarmManager.OnAlarmListener NIGHT_TASK = NightUpgradeScheduler::runNightTasks;

    private NightUpgradeScheduler() {
    }

    /**
     * @return true while a night upgrade runs
     */
    public static boolean isNightUpgradeFlag() {
        return TallaVexApplication.getConfig().isNightUpgrade();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Defers a task of the night upgrade (taskId names it) to the night task, which runs it on
     * the main thread at the next night window.
     */
    public static void scheduleNightTask(Context context, int taskId, Runnable task) {
        OucLog.info(TAG, "scheduleNightTask " + taskId);
        synchronized (NIGHT_TASKS) {
            // Putting an id that is already queued swaps its Runnable, but the LinkedHashMap keeps
            // the entry in its first place in the run order.
            NIGHT_TASKS.put(taskId, task);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager the task still stays queued and runs on the next alarm that a
        // later call arms.
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, getNextNightStart(), TAG, NIGHT_TASK,
                    new Handler(context.getMainLooper()));
        }
    }

    private static long getNextNightStart() {
        Calendar night = Calendar.getInstance();
        long now = night.getTimeInMillis();
        night.set(Calendar.HOUR_OF_DAY, NIGHT_START_HOUR);
        night.set(Calendar.MINUTE, 0);
        night.set(Calendar.SECOND, 0);
        night.set(Calendar.MILLISECOND, 0);
        // Example: at 01:30 the target is today's 02:00; at exactly 02:00 or at 14:00 the target
        // has passed (<=), so a day is added and tomorrow's 02:00 is returned.
        if (night.getTimeInMillis() <= now) {
            night.add(Calendar.DAY_OF_MONTH, 1);
        }
        return night.getTimeInMillis();
    }

    private static void runNightTasks() {
        List<Map.Entry<Integer, Runnable>> tasks;
        // The table is copied and cleared under the lock and the tasks run outside it, so a task
        // that schedules another night task does not block, and its new entry waits for the next
        // alarm.
        synchronized (NIGHT_TASKS) {
            tasks = new ArrayList<>(NIGHT_TASKS.entrySet());
            NIGHT_TASKS.clear();
        }
        for (Map.Entry<Integer, Runnable> task : tasks) {
            OucLog.info(TAG, "run night task " + task.getKey());
            task.getValue().run();
        }
    }
}
