package upgrade.night;

import android.content.Context;
import android.widget.Toast;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * The night upgrade: whether one is under way, and the toast that says so.
 */
public final class NightUpgradeScheduler {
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
     * Runs a task of the night upgrade (taskId names it in the log) on the main thread, after
     * what is running there now.
     */
    public static void scheduleNightTask(Context context, int taskId, Runnable task) {
        com.hihonor.android.tallavex.util.log.OucLog.info("NightUpgradeScheduler", "scheduleNightTask " + taskId);
        new android.os.Handler(context.getMainLooper()).post(task);
    }
}
