/*
 * Times and records night-time plugin updates for a window that ends at 06:00.
 * refreshPluginNightUpdateAlarm sets the night update alarm at a random second of the next
 * 00:00–06:00 span, and cancelPluginNightUpdateAlarm clears it; both build an equal service
 * PendingIntent aimed at AutoUpdateService. Night usage is kept in one preference value of the
 * form "timestamp=total". savePluginNightUpdateUsageTime writes it, and getLastNightUsedTime reads
 * it back but ignores it unless the timestamp falls on today. Trigger-mode codes decide whether a
 * run counts as night and whether it must stop, and autoInstallNightPlugins either starts
 * installation with mode 106 or reschedules the alarm.
 */
package com.hihonor.pluginupdate.utils.plugin;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.service.AutoUpdateService;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.plugin.policy.PluginUpdatePolicy;
import ouc.update.UpdateServiceHelper;

public class PluginNightUpdate {

    private static final String TAG = "Plugin_OUC";

    /**
     * Separates the save timestamp from the accumulated usage in the stored value, which has the
     * form "<epoch millis>=<total>".
     */
    protected static final String KEY_VALUE_SEPARATOR = "=";
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the trailing L makes the final multiplication use
     * long arithmetic.
     */
    public static final long THREE_DAYS_MILLIS = 3 * 24 * 60 * 60 * 1000L; // 3 days in milliseconds

    public static void cancelPluginNightUpdateAlarm() {
        LogUtil.logInfo(TAG, "cancelPluginNightUpdateAlarm");
        // Builds a PendingIntent equal to the one refreshPluginNightUpdateAlarm schedules (same
        // component, action and request code 0), which lets the cancel match that alarm.
        PendingIntent pi = createNightUpdatePendingIntent("com.hihonor.ouc.intent.action.PLUGIN_NIGHT_UPDATE_ALARM");
        UpdateServiceHelper.cancelAlarm(pi);
    }

    /**
     * Returns the usage total from a "timestamp=total" value only when the timestamp's local date
     * is today. An empty, malformed or older value yields -1, so callers treat -1 as no usage
     * recorded today.
     */
    protected static long parseLastNightUsedTime(String updateNightConsumePower) {
        if (TextUtils.isEmpty(updateNightConsumePower)) {
            LogUtil.logWarn(TAG, "getLastPluginNightUsedTime: updateNightConsumePower is null or empty ");
            return -1;
        }
        if (!updateNightConsumePower.contains(KEY_VALUE_SEPARATOR)) {
            LogUtil.logWarn(TAG, "getLastPluginNightUsedTime: Data format does not include|");
            return -1;
        }
        // String.split drops trailing empty pieces, so "123=" gives one part and returns -1, while
        // "1=2=3" gives three parts and also returns -1.
        String[] parts = updateNightConsumePower.split(KEY_VALUE_SEPARATOR);
        if (parts.length != 2) {
            LogUtil.logWarn(TAG, "getLastPluginNightUsedTime: Data format error");
            return -1;
        }
        long lastPluginNightDate = StringUtils.parseLongOrDefault(parts[0]);
        if (lastPluginNightDate < 0) {
            LogUtil.logWarn(TAG, "getLastPluginNightUsedTime: No date information in the data");
            return -1;
        }

        // Usage resets when the local date changes: a value last saved yesterday is ignored rather
        // than added to.
        if (isToday(lastPluginNightDate)) {
            long usageTime = StringUtils.parseLongOrDefault(parts[1]);
            LogUtil.logInfo(TAG, "getLastPluginNightUsedTime: usageTime = " + usageTime);
            return usageTime;
        } else {
            LogUtil.logInfo(TAG, "getLastPluginNightUsedTime: lastPluginNightDate = " + new Date(lastPluginNightDate).toString());
            return -1;
        }
    }

    /**
     * 获取上次夜间升级所用时间
     *
     * @return 上次夜间升级所用时间
     */
    public static long getLastNightUsedTime() {
        return parseLastNightUsedTime(PreferenceUtils.getString("plugin_update_night_consume_power_key", ""));
    }

    /**
     * 获取夜间自动下载任务的延迟时间
     *
     * @return 延迟时间 延迟毫秒
     */
    public static long getNextNightDownloadDelay() {
        long lastNightPluginDownloadTime = PreferenceUtils.getLong("last_plugin_night_auto_download_time", -1L);
        return calculateNightDownloadDelay(lastNightPluginDownloadTime);
    }

    public static long getMillisUntilNightEnd() {
        LocalTime endTime = LocalTime.of(6, 0, 0);
        LocalTime now = LocalTime.now();
        // Both times are taken on the same day, so at 02:00 the result is 4 h + 5 min = 14,700,000
        // ms, and after 06:05 it is negative. getSeconds drops the sub-second part.
        Duration duration = java.time.Duration.between(now, endTime);
        return duration.getSeconds() * 1000 + 5 * 60 * 1000;
    }

    /**
     * 计算夜间自动下载的延迟时间
     *
     * <p>从未下载过，或者距离上次下载已超过 3 天时，返回距离夜间结束（06:00 后 5 分钟）的时长；
     * 否则返回该时长与“上次下载 + 3 天 + 5 分钟”剩余时长中的较小值。</p>
     *
     * @param lastDownloadTime 上次夜间自动下载的时间戳（毫秒），小于等于 0 表示从未下载
     * @return 距离下次触发的毫秒数延迟
     */
    public static long calculateNightDownloadDelay(long lastDownloadTime) {
        long timeUntilEndNight = getMillisUntilNightEnd();

        // 从未下载过，或者上次下载已超过 3 天，则在夜间结束时执行一次自动下载
        long timeDiff = (lastDownloadTime <= 0) ? 0 : lastDownloadTime + THREE_DAYS_MILLIS - System.currentTimeMillis();
        if (timeDiff <= 0) {
            return timeUntilEndNight;
        }
        return Math.min(timeUntilEndNight, timeDiff + 5 * 60 * 1000);
    }

    private static PendingIntent createNightUpdatePendingIntent(String action) {
        Intent intent = new Intent(UpdateServiceHelper.getApplication(), AutoUpdateService.class);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call for the same action yields the
        // one matching PendingIntent. FLAG_IMMUTABLE stops the receiver from altering it.
        return PendingIntent.getService(UpdateServiceHelper.getApplication(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns a delay in ms that lands on a random second of a 00:00–06:00 night. The branch
     * depends on where the current time falls relative to 00:00 and 06:00.
     */
    protected static long getRandomNightAlarmDelay() {
        // 获取当前时间
        LocalTime now = LocalTime.now();

        // 定义 00:00 和 06:00
        LocalTime midnight = LocalTime.of(0, 0);  // 00:00
        LocalTime sixAM = LocalTime.of(6, 0);     // 06:00

        // 计算当前时间到 00:00 的时长
        Duration timeToMidnight = Duration.between(now, midnight);

        // 计算当前时间到 06:00 的时长
        Duration timeToSixAM = Duration.between(now, sixAM);

        if (timeToMidnight.isNegative() && timeToSixAM.isNegative()) {
            // 当前时间在 06:00 之后：延迟到当天结束，再加 0~6 小时的随机时长
            LocalDateTime lastTime = LocalDate.now().atTime(LocalTime.MAX);
            Duration timems = java.time.Duration.between(LocalDateTime.now(), lastTime);
            SecureRandom secureRandom = new SecureRandom();
            // At 22:00 the span to 23:59:59.999… is 7,199 s, so the alarm lands between about
            // 23:59:59 and 05:59:58 the next morning.
            return (timems.getSeconds() + secureRandom.nextInt(6 * 60 * 60)) * 1000;
        } else if (timeToMidnight.isNegative() && !timeToSixAM.isNegative()) {
            // 当前时间在 00:00 到 06:00 之间：剩余超过 5 分钟时在剩余时段内随机，否则顺延到下一个夜间
            if (timeToSixAM.getSeconds() > 300) {
                // The bound of nextInt is exclusive, so at 03:00 (10,800 s left) the delay is 0 to
                // 10,799 s.
                return new SecureRandom().nextInt((int) timeToSixAM.getSeconds()) * 1000L;
            }
            LocalDateTime lastTime = LocalDate.now().atTime(LocalTime.MAX);
            Duration timems = java.time.Duration.between(LocalDateTime.now(), lastTime);
            SecureRandom secureRandom = new SecureRandom();
            return (timems.getSeconds() + secureRandom.nextInt(6 * 60 * 60)) * 1000;
        } else {
            // Reached only when the time is exactly 00:00, since timeToMidnight is zero only then;
            // the delay is 0 to 21,599 s.
            SecureRandom secureRandom = new SecureRandom();
            int endNightTimeRandom = secureRandom.nextInt(6 * 60 * 60);
            // 当前时间恰为 00:00：在 0~6 小时内随机
            return (timeToMidnight.getSeconds() + endNightTimeRandom) * 1000;
        }
    }

    /**
     * Compares calendar dates in the system default time zone, so a timestamp from 23:59 yesterday
     * is not today even if it is only a minute old.
     */
    private static boolean isToday(long timeMillis) {
        Instant instant = Instant.ofEpochMilli(timeMillis);
        ZoneId zoneId = ZoneId.systemDefault();
        LocalDateTime dateTime = instant.atZone(zoneId).toLocalDate().atStartOfDay();
        LocalDate givenDate = dateTime.toLocalDate();
        LocalDate today = LocalDate.now();
        return today.equals(givenDate);
    }

    /**
     * Check whether the trigger mode counts as a plugin night update
     *
     * @param triggerMode upgrade trigger mode
     * @return true or false
     */
    public static boolean isNightTriggerMode(int triggerMode) {
        // Mode 106 always counts as night. Modes 103, 104, 107, 108 and 109 count only while the
        // clock is in the night window, and any other mode never counts.
        if (triggerMode == 106) {
            return true;
        }
        return (triggerMode == 104
                || triggerMode == 103
                || triggerMode == 108
                || triggerMode == 109
                || triggerMode == 107)
                && isInNightTimeWindow();
    }

    /**
     * 判断当前是不是在夜间时间段
     *
     * @return 是不是在夜间时间段
     */
    public static boolean isInNightTimeWindow() {
        return SystemInfoUtils.isCurrentTimeInPeriod(0, 0, 6,
                0);
    }

    /**
     * 检测是否停止夜间静默下载
     *
     * @param triggerMode 升级触发方式
     * @return true：停止 false：不停止
     */
    public static boolean shouldStopPluginNightUpdate(int triggerMode) {
        // Modes 104, 106 and 107 are logged as stopping install, and 103 as stopping download.
        // Modes 108, 109 and all other modes return false, even though isNightTriggerMode accepts
        // 108 and 109.
        if (triggerMode == 104 ||
                triggerMode == 106 ||
                triggerMode == 107) {
            LogUtil.logWarn(TAG, "isStopPluginNightUpdate: stop install");
            return true;
        } else if (triggerMode == 103) {
            LogUtil.logWarn(TAG, "isStopPluginNightUpdate: stop download");
            return true;
        }
        LogUtil.logWarn(TAG, "isStopPluginNightUpdate: other");
        return false;
    }

    /**
     * 夜间自动安装插件，不允许安装时刷新夜间闹钟
     */
    public static void autoInstallNightPlugins() {
        LogUtil.logInfo(TAG, "nightPluginAutoInstall");
        // Groups the scheduler's auto-update plugins by package name, using its current
        // auto-download mode.
        Map<String, List<NewVersionPlugin>> autoInstallPluginInfoMap = PluginUpdatePolicy.groupByPackageName(PluginUpdateScheduler.getInstance().getAutoUpdatePlugins(), PluginUpdateScheduler.getInstance().getAutoDownloadMode());
        // There are three outcomes. With nothing to install, only the kill-progress notice is
        // sent. With plugins present but install not allowed, the random night alarm is
        // rescheduled first so a later night retries. Otherwise installation starts.
        if (autoInstallPluginInfoMap.isEmpty() || !PluginUpdateScheduler.getInstance().isAllowAutoInstall(true)) {
            if (!autoInstallPluginInfoMap.isEmpty()) {
                LogUtil.logInfo(TAG, "nightPluginAutoInstall: refreshNightUpgradeAlarm");
                refreshPluginNightUpdateAlarm();
                UpdateServiceHelper.notifyKillProgress("PluginNightUpdate");
            } else {
                LogUtil.logWarn(TAG, "nightPluginAutoInstall: other ");
                UpdateServiceHelper.notifyKillProgress("PluginNightUpdate");
            }
        } else {
            LogUtil.logInfo(TAG, "nightPluginAutoInstall ");
            // 106 is the mode that isNightTriggerMode accepts at any hour, so
            // savePluginNightUpdateUsageTime counts this run regardless of clock time.
            PluginUpdateScheduler.getInstance().startPluginAutoInstall(autoInstallPluginInfoMap, 106);
        }
    }

    public static void refreshPluginNightUpdateAlarm() {
        long nextNightAlarmDelay = getRandomNightAlarmDelay();
        // The delay is added to the wall-clock time to get an absolute trigger time in epoch
        // milliseconds.
        long pluginNightUpdateAlarmTime = System.currentTimeMillis() + nextNightAlarmDelay;
        LogUtil.logWarn(TAG, "refreshPluginNightUpdateAlarm: pluginNightUpdateAlarmTime " + new Date(pluginNightUpdateAlarmTime).toString());
        PendingIntent pi = createNightUpdatePendingIntent("com.hihonor.ouc.intent.action.PLUGIN_NIGHT_UPDATE_ALARM");
        UpdateServiceHelper.scheduleAlarm(pluginNightUpdateAlarmTime, pi);
    }

    /**
     * Save the accumulated plugin night update usage time of today
     *
     * @param triggerMode   触发方式
     * @param takesTime     本次耗时
     */
    public static void savePluginNightUpdateUsageTime(int triggerMode, long takesTime) {
        LogUtil.logInfo(TAG, "savePluginNightUpdateUsageTime: triggerMode = " + triggerMode);
        if (isNightTriggerMode(triggerMode)) {
            // Gives today's total, or -1 when nothing is stored for today, so a new day starts the
            // sum from zero.
            long lastPluginNightUsedTime = getLastNightUsedTime();
            String pluginNightUpdateUsageTime;
            if (lastPluginNightUsedTime <= 0) {
                pluginNightUpdateUsageTime = System.currentTimeMillis() + KEY_VALUE_SEPARATOR + takesTime;
            } else {
                // The timestamp is refreshed on every save, so isToday later tests the date of the
                // latest save. For example, a stored total of 120000 today plus takesTime 30000
                // writes "<now>=150000".
                pluginNightUpdateUsageTime = System.currentTimeMillis() + KEY_VALUE_SEPARATOR + (lastPluginNightUsedTime + takesTime);
            }
            LogUtil.logInfo(TAG, "getLastPluginNightUsedTime: lastPluginNightUsedTime = " + lastPluginNightUsedTime +
                    " , pluginNightUpdateUsageTime = " + pluginNightUpdateUsageTime + " , takesTime = " + takesTime);
            PreferenceUtils.putString2("plugin_update_night_consume_power_key", pluginNightUpdateUsageTime);
        }
    }
}
