/*
 * Schedules, cancels and re-arms exact alarms for the three push check actions, and keeps each
 * alarm's target time in ParaPreferences. setAlarm clears the old alarm, stores now plus the
 * delay, and arms an exact alarm whose PendingIntent starts AlarmService with that action.
 * cancelAlarm writes -1 for the action and cancels the matching PendingIntent. resetAlarms later
 * reads each stored time that is not -1 and hands it to resolveNextAlarmTime. That method keeps
 * the time, re-arms it unchanged after boot, or moves an overdue time to now plus 300 to 1799
 * seconds.
 */
package com.hihonor.android.tallavex.para.push;

import android.app.PendingIntent;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.security.SecureRandom;
import java.util.Date;

/**
 * 【push定时器触发功能】
 * 作用：负责设置/重置定时器
*/
public class PushAlarmManager {

    /**
     * volatile is needed so the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile PushAlarmManager instance;

    public static PushAlarmManager getInstance() {
        if (instance == null) {
            synchronized (PushAlarmManager.class) {
                if (instance == null) {
                    instance = new PushAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回[300, 1800)秒内的随机时延（单位毫秒）。
     */
    private long randomDelay() {
        // nextInt(1500) yields 0 to 1499, so the delay is 300 to 1799 seconds. Multiplying by the
        // long 1000L gives milliseconds; for example a draw of 1499 gives 1799 * 1000 = 1,799,000
        // ms.
        return (new SecureRandom().nextInt(1500) + 300) * 1000L;
    }

    /**
     * 依据当前时间决定要设置的时间。
     *
     * <ol>
     * <li> 如果 当前时间 未超过 目标时间，且触发类型是开机引导完成，则按目标时间重新设置定时器；
     * <li> 如果 当前时间 未超过 目标时间，且触发类型不属于以上场景，则保持原定时器；
     * <li> 如果 当前时间 已超过 目标时间，则按当前时间加随机时延重新设置定时器。
     * </ol>
     *
     * @param action 定时器类型
     * @param lastTime 上一次设置的时间
     * @param triggerType 触发设置的时机
     * @return 下一次设置的时间，alarmManager为空时返回-1
     */
    private long resolveNextAlarmTime(String action, long lastTime, String triggerType) {
        // Returning -1 makes resetAlarms store -1, so this alarm then counts as unset and later
        // resets skip it.
        if (CommonUtils.alarmManager == null) {
            OucLog.warn("PARA_OUC", "resetAlarms alarmManager is null");
            return -1L;
        }
        long resolveTime;

        long currentTime = System.currentTimeMillis();
        // The comparison is strict, so a stored time equal to the current time is treated as
        // overdue.
        if (currentTime < lastTime) {
            // 当前时间 未超过 目标时间，且触发类型是开机引导完成，则重新设置定时器；
            // 否则，保持原定时器。
            if (Intent.ACTION_BOOT_COMPLETED.equals(triggerType)) {
                // Alarms do not survive a reboot, so on BOOT_COMPLETED the stored time is armed
                // again. cancelAlarm also writes -1 to the preference here, and resetAlarms
                // restores it from the returned value.
                cancelAlarm(action);
                CommonUtils.setExactAlarm(lastTime, buildPendingIntent(action));
            }
            // The stored time is returned whether or not it was re-armed, so resetAlarms writes
            // back the same target.
            resolveTime = lastTime;
        } else {
            // 当前时间 已超过 目标时间，按随机时延重新设置定时器。
            resolveTime = currentTime + randomDelay();
            cancelAlarm(action);
            CommonUtils.setExactAlarm(resolveTime, buildPendingIntent(action));
        }

        OucLog.info("PUSH_OUC", "action: " + action
                + " currentTime:" + new Date(currentTime)
                + " lastTime:" + new Date(lastTime)
                + " triggerAction:" + triggerType
                + " alarmTime:" + new Date(resolveTime));

        return resolveTime;
    }

    /**
     * 取消定时器
     *
     * @param action 定时器类型
     */
    public void cancelAlarm(String action) {
        // The switch below would throw on a null string, so a null action returns before anything
        // is cancelled.
        if (action == null) {
            OucLog.error("PUSH_OUC", "action is null");
            return;
        }

        ParaPreferences prefs = ParaPreferences.getInstance();
        // An unknown action clears no preference, but the pending alarm built for it is still
        // cancelled.
        switch (action) {
            case PushActionConstants.AlarmAction.HOTA_ALARM:
                prefs.setPushHotaAlarmTime(-1L);
                break;
            case PushActionConstants.AlarmAction.PARA_ALARM:
                prefs.setPushParaAlarmTime(-1L);
                break;
            case PushActionConstants.AlarmAction.RESOURCE_ALARM:
                prefs.setPushResourceAlarmTime(-1L);
                break;
            default:
                break;
        }

        OucLog.info("PUSH_OUC", "cancelAlarm " + action);
        // The PendingIntent is rebuilt with the same component, action and request code, so it
        // matches the armed one under Intent.filterEquals, and the cancel takes effect.
        CommonUtils.cancelPendingAlarm(buildPendingIntent(action));
    }

    /**
     * All three alarms share request code 0 and the AlarmService component, so only the action
     * string keeps their PendingIntents apart.
     */
    public PendingIntent buildPendingIntent(String action) {
        Intent intent = new Intent(TallaVexApplication.getInstance(), AlarmService.class);
        intent.setAction(action);
        return PendingIntent.getService(TallaVexApplication.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 设置定时器
     *
     * @param actionToEvent 定时器类型
     * @param timeInMinutes 延时时间
     */
    public void setAlarm(String actionToEvent, int timeInMinutes) {
        ParaPreferences prefs = ParaPreferences.getInstance();
        long currentTime = System.currentTimeMillis();
        // The 60000L literal keeps the product in long arithmetic; for example 5 minutes gives now
        // + 300,000 ms.
        long nextTime = currentTime + (timeInMinutes * 60000L);
        // Cancelling first replaces any earlier alarm for this action rather than adding a second
        // one. actionToEvent must be non-null, because the switch below throws on null.
        cancelAlarm(actionToEvent);
        // For an action outside the three constants no time is stored, yet the exact alarm below
        // is still armed.
        switch (actionToEvent) {
            case PushActionConstants.AlarmAction.HOTA_ALARM:
                prefs.setPushHotaAlarmTime(nextTime);
                break;
            case PushActionConstants.AlarmAction.PARA_ALARM:
                prefs.setPushParaAlarmTime(nextTime);
                break;
            case PushActionConstants.AlarmAction.RESOURCE_ALARM:
                prefs.setPushResourceAlarmTime(nextTime);
                break;
            default:
                break;
        }

        OucLog.info("PUSH_OUC",
                "ACTION:" + actionToEvent
                        + ",currentTime:" + new Date(currentTime)
                        + ",nextTime:" + new Date(nextTime));
        CommonUtils.setExactAlarm(nextTime, buildPendingIntent(actionToEvent));
    }

    /**
     * 重新设置定时器
     *
     * @param action 触发重置的广播action
     */
    public void resetAlarms(String action) {
        // action is the broadcast that caused the reset; a null action leaves every alarm
        // untouched. Each of the three alarms is handled on its own, and any alarm whose stored
        // time is -1 is skipped.
        ParaPreferences pref = ParaPreferences.getInstance();

        if (action != null && (pref.getPushHotaAlarmTime() != -1L)) {
            long newHotaNextTime = resolveNextAlarmTime(PushActionConstants.AlarmAction.HOTA_ALARM, pref.getPushHotaAlarmTime(),
                    action);
            // Writing the result back restores the time that cancelAlarm cleared inside
            // resolveNextAlarmTime, or stores -1 when there is no alarm manager.
            pref.setPushHotaAlarmTime(newHotaNextTime);
        }
        if (action != null && (pref.getPushParaAlarmTime() != -1L)) {
            long newParaNextTime = resolveNextAlarmTime(PushActionConstants.AlarmAction.PARA_ALARM, pref.getPushParaAlarmTime(),
                    action);
            pref.setPushParaAlarmTime(newParaNextTime);
        }
        if (action != null && (pref.getPushResourceAlarmTime() != -1L)) {
            long newResourceNextTime = resolveNextAlarmTime(PushActionConstants.AlarmAction.RESOURCE_ALARM,
                    pref.getPushResourceAlarmTime(), action);
            pref.setPushResourceAlarmTime(newResourceNextTime);
        }
    }
}
