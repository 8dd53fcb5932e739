/*
 * Keeps the automatic-install state as ConfigStore entries. The user's switch and a forced-install
 * flag decide whether an install may run. startAutoInstall marks one pending and appends to a step
 * trail, and the reset methods clear the pending mark and the trail; resetAutoInstall also clears
 * the per-update flag. The night-install setting is read from the settings object instead.
 */
package com.hihonor.android.tallavex.util.autoinstall;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.List;

/**
 * The automatic install of a downloaded update: the user's switch, whether one is pending, the
 * steps it went through (for the reports) and the carrier policy that defers it.
 */
public final class AutoInstallUtils {
    /**
     * ConfigStore keys: the user's auto-install switch, a pending auto install, its flag for the
     * current update, a forced install, and the steps recorded.
     */
    public static final String KEY_ENABLED = "auto_install_enabled";

    public static final String KEY_PENDING = "auto_install_pending";

    public static final String KEY_FLAG = "auto_install_flag";

    public static final String KEY_FORCE = "auto_install_force";

    public static final String KEY_STEP_INFO = "auto_install_step_info";

    private static final String TAG = "AutoInstallUtils";

    private static final String POLICY_POSTPONE = "postpone";

    private AutoInstallUtils() {
    }

    private static ConfigStore config() {
        return TallaVexApplication.getConfig();
    }

    public static boolean isAutoInstallEnabled(Context context) {
        return config().getBoolean(KEY_ENABLED, false);
    }

    /**
     * The automatic update (download and install at night) is on.
     */
    public static boolean isAutoUpdateEnabled(Context context) {
        // Comes from the settings object, not from ConfigStore, so it is separate from the
        // auto_install_enabled switch.
        return TallaVexApplication.getSettings().isNightInstall();
    }

    public static boolean isAutoInstallAllowed(Context context) {
        // The forced-install flag allows the install even when the user has switched it off.
        return isAutoInstallEnabled(context) || isForceInstall();
    }

    public static boolean isForceInstall() {
        return config().getBoolean(KEY_FORCE, false);
    }

    public static boolean isAutoInstallPending() {
        return config().getBoolean(KEY_PENDING, false);
    }

    public static void setAutoInstallFlag(Context context, boolean isAuto) {
        config().putBoolean(KEY_FLAG, isAuto);
    }

    /**
     * Marks the update for the next automatic install window.
     */
    public static void startAutoInstall() {
        OucLog.info(TAG, "startAutoInstall");
        config().putBoolean(KEY_PENDING, true);
        // The step trail only grows: starting twice from empty gives "start|start|", until a reset
        // writes "".
        config().putString(KEY_STEP_INFO, getInstallStepInfo() + "start|");
    }

    /**
     * Keeps KEY_FLAG; resetAutoInstall clears that too.
     */
    public static void resetAutoInstallState() {
        config().putBoolean(KEY_PENDING, false);
        config().putString(KEY_STEP_INFO, "");
    }

    public static void clearAutoInstallState(Context context) {
        resetAutoInstallState();
    }

    public static void resetAutoInstall() {
        resetAutoInstallState();
        config().putBoolean(KEY_FLAG, false);
    }

    /**
     * With the switch off, a pending automatic install is dropped.
     */
    public static void updateAutoInstallState(Context context) {
        // Switching on leaves the pending mark and the step trail as they were.
        if (!isAutoInstallEnabled(context)) {
            resetAutoInstallState();
        }
    }

    public static String getInstallStepInfo() {
        return config().getString(KEY_STEP_INFO, "");
    }

    /**
     * An automatic check is deferred when the carrier's policy says so.
     */
    public static boolean isPostponed(String cddPolicyType, boolean isAutoMode, List<?> components) {
        // Manual checks are never deferred. For example, ("POSTPONE", true, one component) gives
        // true, while a null or empty list gives false.
        return isAutoMode && POLICY_POSTPONE.equalsIgnoreCase(cddPolicyType) && components != null
                && !components.isEmpty();
    }

    /**
     * The firmware must be installed without asking: the device forces installs, or a package's
     * operation is "force".
     */
    public static boolean isForceUpgrade(List<String> operations) {
        // contains matches whole elements with exact case, so "Force" or "force_x" does not count.
        return isForceInstall() || (operations != null && operations.contains("force"));
    }
}
