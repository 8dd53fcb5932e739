/*
 * Drives night-time automatic install of character updates. An alarm targeting AutoUpdateService
 * is scheduled with a random delay or cancelled through one rebuilt PendingIntent.
 * nightCharacterAutoInstall either starts installs for apps whose versions are all ready, or
 * reschedules and reports the run finished. Operate-type checks decide which triggers count as
 * night work. saveNightUsageTime accumulates their time into a preference string that
 * getNightConsumePower reads back.
 */
package app.dorreno;

import android.app.PendingIntent;
import android.content.Intent;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.service.AutoUpdateService;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import mivalor.BetaVersionInfo;

import ouc.update.UpdateServiceHelper;

import java.util.Date;
import java.util.List;

public class NightUpdateHelper extends PluginNightUpdate {
    public static final String ACTION_NIGHT_UPDATE_ALARM = "com.hihonor.ouc.intent.action.CHARACTER_NIGHT_UPDATE_ALARM";
    public static final String CONSUME_POWER_KEY = "character_update_night_consume_power";
    public static final String LAST_DOWNLOAD_TIME_KEY = "last_character_night_auto_download_time";

    public NightUpdateHelper() {
    }

    public static void cancelNightUpdateAlarm() {
        LogUtil.logInfo("Character_OUC", "cancelCharacterNightUpdateAlarm");
        UpdateServiceHelper.cancelAlarm(createNightUpdatePendingIntent());
    }

    /**
     * Rebuilt identically for every schedule and cancel. The same component, action and request
     * code 0 make the PendingIntents match, so cancelling removes the alarm that the refresh set.
     */
    private static PendingIntent createNightUpdatePendingIntent() {
        Intent intent = new Intent(UpdateServiceHelper.getApplication(), AutoUpdateService.class);
        intent.setAction("com.hihonor.ouc.intent.action.CHARACTER_NIGHT_UPDATE_ALARM");
        return PendingIntent.getService(UpdateServiceHelper.getApplication(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static long getNightConsumePower() {
        return PluginNightUpdate.parseLastNightUsedTime(
                PreferenceUtils.getString("character_update_night_consume_power", ""));
    }

    /**
     * The delay until the next night download, from the last automatic night download time (-1
     * when none is stored yet).
     */
    public static long getNextNightDownloadDelay() {
        return PluginNightUpdate.calculateNightDownloadDelay(
                PreferenceUtils.getLong("last_character_night_auto_download_time", -1L));
    }

    public static boolean isNightUpdateTrigger(int operateType) {
        if (operateType == 206) {
            return true;
        } else {
            // Apart from 206, which always counts, the codes 203, 204, 207, 208 and 209 count only
            // inside the night time window. For example, 208 during the day gives false, and any
            // other code gives false.
            return operateType != 203 && operateType != 204 && operateType != 208 && operateType != 209 && operateType != 207 ? false : PluginNightUpdate.isInNightTimeWindow();
        }
    }

    /**
     * The codes 204, 206 and 207 stop the install and 203 stops the download, all returning true.
     * Every other code returns false after logging.
     */
    public static boolean isStopNightUpdate(int operateType) {
        if (operateType != 204 && operateType != 206 && operateType != 207) {
            if (operateType == 203) {
                LogUtil.logWarn("Character_OUC", "isStopCharacterNightUpdate: stop download");
                return true;
            } else {
                LogUtil.logWarn("Character_OUC", "isStopCharacterNightUpdate: other");
                return false;
            }
        } else {
            LogUtil.logWarn("Character_OUC", "isStopCharacterNightUpdate: stop install");
            return true;
        }
    }

    /**
     * There are three outcomes. If versions are ready and auto install is allowed, installs start
     * with operate type 206. If versions are ready but install is not allowed, the alarm is
     * rescheduled for another night. If nothing is ready, the run is reported done without
     * rescheduling.
     */
    public static void nightCharacterAutoInstall() {
        LogUtil.logInfo("Character_OUC", "nightCharacterAutoInstall");
        List<BetaVersionInfo> versions = DorreNoUtils.queryNeedInstallVersions(null);
        if (!versions.isEmpty() && PluginUpdateScheduler.getInstance().isAllowAutoInstall(true)) {
            LogUtil.logInfo("Character_OUC", "nightCharacterAutoInstall ");
            PluginUpdateScheduler.getInstance().startCharacterAutoInstall(versions, 206);
        } else if (!versions.isEmpty()) {
            LogUtil.logInfo("Character_OUC", "nightCharacterAutoInstall: refreshNightUpgradeAlarm");
            refreshNightUpdateAlarm();
            UpdateServiceHelper.notifyKillProgress("CharacterNightUpdate");
        } else {
            LogUtil.logWarn("Character_OUC", "nightCharacterAutoInstall: other ");
            UpdateServiceHelper.notifyKillProgress("CharacterNightUpdate");
        }
    }

    public static void refreshNightUpdateAlarm() {
        // The trigger is an absolute wall-clock time: the current time plus the random night delay
        // from PluginNightUpdate.
        long triggerTime = System.currentTimeMillis() + PluginNightUpdate.getRandomNightAlarmDelay();
        LogUtil.logWarn("Character_OUC", "refreshCharacterNightUpdateAlarm: time = " + new Date(triggerTime));
        UpdateServiceHelper.scheduleAlarm(triggerTime, createNightUpdatePendingIntent());
    }

    public static void saveNightUsageTime(int operateType, long timeConsuming) {
        LogUtil.logInfo("Character_OUC", "saveCharacterNightUpdateUsageTime: triggerMode = " + operateType);
        // Only night triggers are recorded. For example, a stored total of 5000 and a
        // timeConsuming of 1200 give "<now>=6200". A stored value of 0 or less restarts the total
        // at timeConsuming.
        if (isNightUpdateTrigger(operateType)) {
            long lastUsedTime = getNightConsumePower();
            // Stored as "<current time>=<accumulated usage time>"
            String usageTime;
            if (lastUsedTime <= 0L) {
                usageTime = System.currentTimeMillis() + "=" + timeConsuming;
            } else {
                usageTime = System.currentTimeMillis() + "=" + (lastUsedTime + timeConsuming);
            }

            LogUtil.logInfo("Character_OUC", "getLastPluginNightUsedTime: lastCharacterNightUsedTime = " + lastUsedTime + " , characterNightUpdateUsageTime = " + usageTime + " , takesTime = " + timeConsuming);
            PreferenceUtils.putString2("character_update_night_consume_power", usageTime);
        }
    }
}
