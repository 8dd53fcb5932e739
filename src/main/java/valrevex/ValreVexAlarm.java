/*
 * Schedules and restores two alarms that start ResUpdateAlarmService with an action string: a
 * normal retry and a temporary retry. scheduleAlarm arms one an hour or half an hour ahead and
 * saves its trigger time in preferences. resetAlarms reads those times back; through resetAlarm it
 * keeps a still-future time or moves an overdue one to now plus a random 5-to-10-minute delay,
 * then saves the result. Each alarm is cancelled through a PendingIntent rebuilt from its action
 * before it is set again.
 */
package valrevex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import ouc.update.UpdateServiceHelper;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.resupdate.alarm.ResUpdateAlarmService;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;

import java.security.SecureRandom;
import java.util.Date;

public class ValreVexAlarm {
    public static final String RETRY_TRIGGER_TIME_KEY = "RES_AUTO_RETRY_ALARM_TRIGGERT_TIME";
    public static final String TEMP_RETRY_TRIGGER_TIME_KEY =
        "RES_AUTO_TEMP_RETRY_ALARM_TRIGGER_TIME";
    public static final String RETRY_TIMES_KEY = "RES_AUTO_RETRY_ALARM_TIMES";
    public static final String TEMP_RETRY_TIMES_KEY = "RES_TEMP_RETRY_ALARM_TIMES";
    /**
     * Marks "no saved trigger time"; resetAlarms skips any alarm whose stored time equals it.
     */
    public static final long INVALID_TIME = -1;
    public static final int RETRY_NONE = 0;
    public static final int MAX_RETRIES = 4;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ValreVexAlarm instance;

    private ValreVexAlarm() {
    }

    public static ValreVexAlarm getInstance() {
        if (instance == null) {
            synchronized (ValreVexAlarm.class) {
                if (instance == null) {
                    instance = new ValreVexAlarm();
                }
            }
        }
        return instance;
    }

    /**
     * Returns milliseconds from at least 300 seconds up to, but not including, maxWindowInSecond.
     * For example, 600 gives nextInt(300) + 300, which is 300 to 599 seconds. The window must
     * exceed 300, or nextInt gets a bound of zero or less and throws.
     */
    private long randomDelay(int maxWindowInSecond) {
        LogUtil.logInfo("RES_OUC", "random time:" + maxWindowInSecond);
        SecureRandom rand = new SecureRandom();
        int minInSeconds = 60 * 5;
        int waitInSeconds = rand.nextInt(maxWindowInSecond - minInSeconds) + minInSeconds;
        return waitInSeconds * 1000L;
    }

    /**
     * Returns the trigger time now in force, or INVALID_TIME when there is no alarm manager.
     * Because resetAlarms stores this value, INVALID_TIME also stops later resets of that alarm.
     */
    private long resetAlarm(String action, long lastTime, int maxWindowInSecond, String triggerAction) {
        if (ResUpdateUtils.ALARM_MANAGER == null) {
            LogUtil.logWarn("RES_OUC", "resetAlarms alarmManager is null");
            return INVALID_TIME;
        }

        long currentTime = System.currentTimeMillis();
        long pollingTime;
        // A still-future time is kept. It is registered again only after a boot, because the
        // system drops registered alarms on reboot.
        if (currentTime < lastTime) {
            // 尚未到达上次设定的触发时间，开机时重新设置定时器
            pollingTime = lastTime;
            if (Intent.ACTION_BOOT_COMPLETED.equals(triggerAction)) {
                cancelAlarm(action);
                ResUpdateUtils.scheduleExactAlarm(pollingTime, buildPendingIntent(action));
            }
        } else {
            // 如果超过了上次触发时间，则在当前时间加上随机延迟
            pollingTime = currentTime + randomDelay(maxWindowInSecond);
            cancelAlarm(action);
            ResUpdateUtils.scheduleExactAlarm(pollingTime, buildPendingIntent(action));
        }
        LogUtil.logInfo("RES_OUC", "action: " + action + " currentTime:" + new Date(currentTime) +
            " lastTime:" + new Date(lastTime) + " triggerAction:" + triggerAction +
            " pollingTime:" + new Date(pollingTime));
        return pollingTime;
    }

    public void cancelAlarm(String action) {
        if (action == null) {
            LogUtil.logError("RES_OUC", "action is null");
            return;
        }
        ResUpdateUtils.cancelAlarm(buildPendingIntent(action));
    }

    /**
     * Request code 0 and an intent identified by service and action mean the same action always
     * yields a matching PendingIntent. That match is what lets cancelAlarm remove an alarm set
     * earlier.
     */
    public PendingIntent buildPendingIntent(String action) {
        Intent intent =
            new Intent(UpdateServiceHelper.getApplication(), ResUpdateAlarmService.class);
        intent.setAction(action);
        return PendingIntent.getService(UpdateServiceHelper.getApplication(), 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 定时任务
     *
     * @param action 定时任务ACTION
     */
    public void scheduleAlarm(String action) {
        long intervalTime;
        long retryTime;
        long currentTime = System.currentTimeMillis();
        cancelAlarm(action);
        // Example: at time T the temporary-retry action saves and schedules T + 3600000 ms, and
        // the retry action T + 1800000 ms.
        switch (action) {
            case "com.hihonor.android.tallavex.action.ACTION_AUTO_TEMP_RETRY_ALARM":
                intervalTime = AlarmManager.INTERVAL_HOUR;
                retryTime = currentTime + intervalTime;
                PreferenceUtils.putLong2(ValreVexAlarm.TEMP_RETRY_TRIGGER_TIME_KEY, retryTime);
                break;
            case "com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM":
                intervalTime = AlarmManager.INTERVAL_HALF_HOUR;
                retryTime = currentTime + intervalTime;
                PreferenceUtils.putLong2(ValreVexAlarm.RETRY_TRIGGER_TIME_KEY, retryTime);
                break;
            default:
                retryTime = ValreVexAlarm.INVALID_TIME;
                break;
        }
        LogUtil.logInfo("RES_OUC", "ACTION:" + action + ",currentTime:" + new Date(currentTime) +
            ",nextTime:" + new Date(retryTime));
        ResUpdateUtils.scheduleExactAlarm(retryTime, buildPendingIntent(action));
    }

    public void resetAlarms(@NonNull Context context, String triggerAction) {
        long retryTriggerTime =
            PreferenceUtils.getLong(ValreVexAlarm.RETRY_TRIGGER_TIME_KEY,
                ValreVexAlarm.INVALID_TIME);
        // Restores only when a time was saved, using a 600-second window. The returned time is
        // written back so that the next reset compares against it.
        if (triggerAction != null && retryTriggerTime != ValreVexAlarm.INVALID_TIME) {
            PreferenceUtils.putLong2(ValreVexAlarm.RETRY_TRIGGER_TIME_KEY,
                resetAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM", retryTriggerTime, 600, triggerAction));
        }

        long tempTriggerTime =
            PreferenceUtils.getLong(ValreVexAlarm.TEMP_RETRY_TRIGGER_TIME_KEY,
                ValreVexAlarm.INVALID_TIME);
        if (triggerAction != null && tempTriggerTime != ValreVexAlarm.INVALID_TIME) {
            PreferenceUtils.putLong2(ValreVexAlarm.TEMP_RETRY_TRIGGER_TIME_KEY,
                resetAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_TEMP_RETRY_ALARM", tempTriggerTime, 600, triggerAction));
        }
    }
}
