/*
 * Static helpers of the TV update flow. They read system properties for the update switches and
 * base version, and look up PowerManager and ConnectivityManager for screen and network state.
 * They also start the manual download and set the first-boot flags in AppConfig. Each lookup runs
 * afresh per call and treats a missing system service as off.
 */
package com.hihonor.tallavex.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.config.AppConfig;
import com.hihonor.tallavex.tv.config.HomeKeyManager;

/**
 * Device facts and small actions of the TV update flow: screen, network, update switches and
 * the first-boot (OOBE) update.
 */
public final class UpdateUtils {
    private static final String TAG = "HnUpdateService";

    private static final long WAKE_TIME_MS = 3000L;

    private UpdateUtils() {
    }

    public static long getCurrentTime() {
        // Wall-clock time, so a change of the system clock moves it.
        return System.currentTimeMillis();
    }

    /**
     * The device allows updates without asking (setting persist.sys.auto.update).
     */
    public static boolean isAutoUpdateSupported() {
        // A missing property reads as false, so auto update is off unless the device sets it.
        return SystemPropertiesUtils.getSystemBoolean(UpdateConstants.AUTO_UPDATE_PROP, false);
    }

    /**
     * A forced update: the package says so, or the device forces every update.
     */
    public static boolean isForceUpdate(boolean isForcePackage) {
        // Example: a package not marked forced still counts as forced when the force property is
        // true.
        return isForcePackage || SystemPropertiesUtils.getSystemBoolean(UpdateConstants.FORCE_UPDATE_PROP, false);
    }

    public static String getBaseVersion() {
        // Returns an empty string when the property is unset.
        return SystemPropertiesUtils.getSystemProperty(UpdateConstants.BASE_VERSION_PROP, "");
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reads false when the power service is missing.
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Lights the screen for a moment, so the download result can be seen.
     */
    public static void wakeScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        // The timed acquire releases itself after 3000 ms, so no release call is needed.
        // ACQUIRE_CAUSES_WAKEUP turns the screen on rather than only keeping it on.
        wakeLock.acquire(WAKE_TIME_MS);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but not connected counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Starts the download the user asked for on the download screen.
     */
    public static void startManualDownloadTask(Context context) {
        LogUtil.logInfo(TAG, "startManualDownloadTask");
        // A new handler is made per call; it keeps no state of its own between calls.
        new UpdateCheckHandler().startDownloadService(context);
    }

    /**
     * The first-boot download is done: setup may finish once the install has run.
     */
    public static void enableOobe() {
        // Only marks the finish as pending; nothing is committed here.
        AppConfig.getInstance().setOobeFinishPending(true);
    }

    /**
     * Ends the first-boot update at once, so setup goes on without it.
     */
    public static void finishOobe() {
        AppConfig.getInstance().setOobeFinishPending(true);
        // The pending flag is set before the commit, and the home key comes back last.
        AppConfig.getInstance().commitOobeFinish();
        HomeKeyManager.getInstance().enableHomeKey();
    }
}
