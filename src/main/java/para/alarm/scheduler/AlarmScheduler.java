/*
 * Schedules the parameter-package alarms through AlarmManager, one PendingIntent per action, all
 * aimed at AlarmService. Before arming, it always writes the trigger time to ParaPreferences, and
 * cancelling writes INVALID_TIME. As a result the stored times match what is armed, and
 * resetAlarms can read them back to re-arm after the system drops alarms. The polling interval
 * comes from the stored cycle in hours; the remind interval is a fixed day.
 */
package para.alarm.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.security.SecureRandom;
import java.util.Date;

/**
 * Sets, cancels and re-arms the parameter-package alarms (polling, update, remind, rollback). Each
 * alarm starts AlarmService with its action; its trigger time is kept in ParaPreferences so it can
 * be re-armed after a reboot or a clock change.
 */
public class AlarmScheduler {
    /** Polling alarm action */
    public static final String POLLING_ALARM = "com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM";

    /** Check alarm after an update */
    public static final String UPDATE_ALARM = "com.hihonor.android.tallavex.action.ACTION_UPDATE_ALARM";

    /** Remind alarm action */
    public static final String REMIND_ALARM = "com.hihonor.android.tallavex.action.ACTION_REMIND_ALARM";

    /** Rollback alarm action */
    public static final String ROLLBACK_ALARM = "com.hihonor.android.tallavex.action.ACTION_ROLLBACK";

    /**
     * One hour in milliseconds. The long factor makes later products long, so intervals of many
     * days do not overflow int.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    /** Polling cycle, in hours, while the server has sent none */
    private static final int DEFAULT_POLLING_HOURS = 7 * 24;

    /** A reminder (rollback, remind) comes back after a day */
    private static final long REMIND_INTERVAL = 24 * HOUR_MILLIS;

    /**
     * volatile lets the double-checked getInstance see a fully built instance without locking on
     * every call.
     */
    private static volatile AlarmScheduler instance;

    private final SecureRandom random = new SecureRandom();

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * The polling interval in milliseconds, from the stored cycle in hours.
     */
    public long getPollingInterval() {
        int hours = ParaPreferences.getInstance().getPollingCycle();
        // A missing or non-positive cycle uses the default. Example: 168 hours gives 168 *
        // 3,600,000 = 604,800,000 ms.
        return (hours > 0 ? hours : DEFAULT_POLLING_HOURS) * HOUR_MILLIS;
    }

    /**
     * Arms the alarm of an action from now on.
     *
     * @param action alarm action
     * @param isRemind true: comes back after the remind interval (a day) instead of the polling interval
     */
    public void setAlarm(String action, boolean isRemind) {
        long now = System.currentTimeMillis();
        // Both intervals are counted from now, not from the previous trigger, so a late alarm
        // shifts every later one.
        long next = now + (isRemind ? REMIND_INTERVAL : getPollingInterval());
        ParaPreferences prefs = ParaPreferences.getInstance();
        if (POLLING_ALARM.equals(action) && prefs.isPollingRandomOneHour()) {
            // After a missed poll the next one is spread over an hour.
            next += random.nextInt(60) * 60 * 1000L;
            // The one-hour spread is used once. Clearing the flag makes the following polls exact
            // again.
            prefs.setPollingRandomOneHour(false);
        }
        // The time is saved before arming so resetAlarms can restore it. An action with no stored
        // slot is still armed, but resetAlarms never re-arms it.
        saveTime(action, next);
        arm(action, next);
    }

    /**
     * Arms the remind alarm in the given number of hours (0: now).
     */
    public void setRemindAlarm(int hours) {
        // Negative hours are clamped to 0, so the alarm fires as soon as possible. Example: 3
        // gives now + 10,800,000 ms.
        long next = System.currentTimeMillis() + Math.max(hours, 0) * HOUR_MILLIS;
        saveTime(REMIND_ALARM, next);
        arm(REMIND_ALARM, next);
    }

    public void cancelAlarm(String action) {
        // Storing INVALID_TIME makes resetAlarms skip this action, so a cancelled alarm is not
        // brought back after a reboot.
        saveTime(action, ParaPreferences.INVALID_TIME);
        AlarmManager alarmManager = getAlarmManager();
        if (alarmManager != null) {
            // This PendingIntent matches the armed one because it has the same action, target and
            // request code.
            alarmManager.cancel(buildPendingIntent(action));
        }
        OucLog.info("PARA_OUC", "cancelAlarm " + action);
    }

    /**
     * Re-arms every stored alarm, e.g. after boot (alarms do not survive it) or a clock change.
     * A time still ahead is kept; one already passed fires after a random 5 to 30 minutes.
     */
    public void resetAlarms(Context context, String triggerAction) {
        ParaPreferences prefs = ParaPreferences.getInstance();
        String[] actions = {POLLING_ALARM, UPDATE_ALARM, REMIND_ALARM, ROLLBACK_ALARM};
        long[] times = {prefs.getPollingCheckTime(), prefs.getUpdatePollingTime(), prefs.getRemindPollingTime(),
            prefs.getRollbackRemindTime()};
        long now = System.currentTimeMillis();
        for (int i = 0; i < actions.length; i++) {
            if (times[i] == ParaPreferences.INVALID_TIME) {
                continue;
            }
            // nextInt(1500) + 300 seconds gives 300 to 1,799 s. An overdue alarm therefore fires 5
            // to just under 30 minutes from now, and several overdue alarms seldom fire together.
            long next = times[i] > now ? times[i] : now + (random.nextInt(1500) + 300) * 1000L;
            saveTime(actions[i], next);
            arm(actions[i], next);
        }
        OucLog.info("PARA_OUC", "resetAlarms by " + triggerAction);
    }

    private void saveTime(String action, long time) {
        ParaPreferences prefs = ParaPreferences.getInstance();
        if (POLLING_ALARM.equals(action)) {
            prefs.setPollingCheckTime(time);
        } else if (UPDATE_ALARM.equals(action)) {
            prefs.setUpdatePollingTime(time);
        } else if (REMIND_ALARM.equals(action)) {
            prefs.setRemindPollingTime(time);
        } else if (ROLLBACK_ALARM.equals(action)) {
            prefs.setRollbackRemindTime(time);
        } else {
            OucLog.warn("PARA_OUC", "no stored time for " + action);
        }
    }

    private void arm(String action, long time) {
        AlarmManager alarmManager = getAlarmManager();
        if (alarmManager == null) {
            OucLog.warn("PARA_OUC", "alarmManager is null");
            return;
        }
        // RTC_WAKEUP wakes the device at the wall-clock time. set may be delivered somewhat late
        // because the system batches alarms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, buildPendingIntent(action));
        OucLog.info("PARA_OUC", "setAlarm " + action + " at " + new Date(time));
    }

    private static AlarmManager getAlarmManager() {
        return TallaVexApplication.getInstance().getSystemService(AlarmManager.class);
    }

    private static PendingIntent buildPendingIntent(String action) {
        Context context = TallaVexApplication.getInstance();
        Intent intent = new Intent(context, AlarmService.class).setAction(action);
        // All actions share request code 0, and their action strings keep the PendingIntents
        // apart. FLAG_UPDATE_CURRENT reuses an existing PendingIntent, so arming an action again
        // replaces its earlier alarm.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
