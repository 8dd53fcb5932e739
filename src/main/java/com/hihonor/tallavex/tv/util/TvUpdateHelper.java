package com.hihonor.tallavex.tv.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.config.HomeKeyManager;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.manager.InstallManager;
import com.hihonor.tallavex.tv.manager.UpdateStartupHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The TV update steps the screens, dialogs and managers share: starting a check or the install,
 * the saved version ids of the pending update, and putting the TV to sleep after an update.
 */
public final class TvUpdateHelper {
    private static final String TAG = "HnUpdateService";

    private static final String AUTO_CHECK_SERVICE = "com.hihonor.android.tallavex.check.auto.AutoCheckService";

    private static final String AUTO_CHECK_ACTION = "hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION";

    private static final String AUTO_CHECK_REASON = "auto_check_reason";

    private static final String SUSPEND_MODE_PROP = "sys.hw_mc.tvpower.suspend_mode";

    private static final String[] VERSION_ID_KEYS = {UpdateConstants.VERSION_IDS_TYPE1_KEY,
        UpdateConstants.VERSION_IDS_TYPE2_KEY, UpdateConstants.VERSION_IDS_TYPE3_KEY,
        UpdateConstants.VERSION_IDS_TYPE4_KEY};

    private TvUpdateHelper() {
    }

    /**
     * Asks the updater's check service for a new version; the reason says what started it
     * (boot_complete, time_change, screenOff, standBy ...).
     */
    public static void startCheckNewVersion(Context context, String reason) {
        LogUtil.logInfo(TAG, "startCheckNewVersion reason=" + reason);
        Intent intent = new Intent(AUTO_CHECK_ACTION);
        intent.setComponent(new ComponentName(context.getPackageName(), AUTO_CHECK_SERVICE));
        intent.putExtra(AUTO_CHECK_REASON, reason);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            LogUtil.logError(TAG, "startCheckNewVersion failed: " + e.getMessage());
        }
    }

    /**
     * The TV jobs the system events start: the boot handling, the auto update dialog when the
     * screen turns on, and the auto update when it turns off, in the power mode the TV chose
     * (suspend to RAM is stand-by).
     */
    public static void handleTvEvent(Context context, String action) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            new UpdateStartupHandler(context).onBootCompleted();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AutoUpdateManager.getInstance().checkAutoUpdateOnScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            String suspendMode = SystemPropertiesUtils.getSystemProperty(SUSPEND_MODE_PROP, "");
            AutoUpdateManager.getInstance().autoUpdate("str".equalsIgnoreCase(suspendMode) ? "standBy" : "screenOff");
        }
    }

    /**
     * Installs the downloaded update without a screen, as the auto update does.
     */
    public static void startUpdate() {
        LogUtil.logInfo(TAG, "startUpdate");
        InstallManager.getInstance().startInstall(TallaVexApplication.getInstance(), true);
    }

    public static void setNewVersionFlag(String flag) {
        UpdateConstants.saveString(TallaVexApplication.getInstance(), UpdateConstants.SMART_TV_NEW_VERSION_KEY, flag);
    }

    /**
     * True while an update started from screen-off or stand-by has not finished: that flow
     * resumes the TV state itself, so no new check is started.
     */
    public static boolean isNeedResumeTvStatus() {
        Context context = TallaVexApplication.getInstance();
        String model = UpdateConstants.getString(context, "auto.update.model");
        return AutoUpdateManager.getInstance().isScreenModel(model)
            && UpdateConstants.getBoolean(context, UpdateConstants.AUTO_EXECUTE_UPDATE_ACTION);
    }

    /**
     * Records the power mode and puts the TV to sleep in it.
     */
    public static void enterPowerMode(Context context, String model) {
        AutoUpdateManager.getInstance().saveModel(model);
        goToSleep(context, model);
    }

    /**
     * Turns the screen off; stand-by suspends to RAM, screen-off only blanks the panel.
     */
    public static void goToSleep(Context context, String model) {
        LogUtil.logInfo(TAG, "goToSleep model=" + model);
        SystemPropertiesUtils.setSystemProperty(SUSPEND_MODE_PROP, "standBy".equals(model) ? "str" : "");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            powerManager.goToSleep(SystemClock.uptimeMillis());
        }
    }

    /**
     * Blocks the home key and the long press of the menu key during a forced update.
     */
    public static void disableHomeAndMenuKey() {
        HomeKeyManager.getInstance().disableHomeKey();
        MenuKeyUtils.disableMenuKeyLongClick();
    }

    /**
     * The version ids of the pending update, of all package types.
     */
    public static List<String> getSavedVersionIds(Context context) {
        List<String> ids = new ArrayList<>();
        for (String key : VERSION_ID_KEYS) {
            String value = UpdateConstants.getString(context, key);
            if (!TextUtils.isEmpty(value)) {
                ids.addAll(Arrays.asList(value.split(",")));
            }
        }
        return ids;
    }

    public static String joinSavedVersionIds() {
        return TextUtils.join(",", getSavedVersionIds(TallaVexApplication.getInstance()));
    }

    /**
     * A check found another set of versions: the user is asked again, and the "later" choices
     * made for the old versions no longer hold. The results are the version ids the check found.
     */
    public static void resetIfVersionIdsChanged(Context context, Collection<?> results) {
        if (results == null || new HashSet<>(getSavedVersionIds(context)).equals(new HashSet<>(results))) {
            return;
        }
        LogUtil.logInfo(TAG, "version ids changed, reset the update notices");
        AutoUpdateManager.getInstance().saveNoticeUserUpdate(true);
        UpdateConstants.saveLong(context, UpdateConstants.LAST_DOWNLOAD_LATER_TIME_KEY, 0L);
        UpdateConstants.saveLong(context, UpdateConstants.LAST_UPDATE_LATER_TIME_KEY, 0L);
        UpdateConstants.saveLong(context, UpdateConstants.LAST_REBOOT_LATER_TIME_KEY, 0L);
    }
}
