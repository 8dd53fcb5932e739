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
}
