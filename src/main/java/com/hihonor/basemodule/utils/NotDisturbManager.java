/*
 * Decides whether the current time falls in a quiet period for a reminder type, using the cloud
 * config "notDisturb" or built-in defaults. getNotDisturb loads the config once and caches it
 * until reload clears it. isNotDisturb picks the dialog or notification period from it.
 * isWithinQuietPeriod swaps an empty period for the type's default, returns early for the all-day
 * text, then parses "H:mm-H:mm" and compares it with the local time. Any malformed or unparsable
 * period falls back to the default for its type.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import cloudconfig.CloudConfigStore;

import com.hihonor.basemodule.cloudpara.bean.NotDisturb;
import com.hihonor.basemodule.log.LogUtil;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * One shared instance, created on first access through SingletonHolder.
 */
public class NotDisturbManager {
    private static final String CONFIG_KEY = "notDisturb";

    private static final String DEFAULT_NOTIFICATION_PERIOD = "21:00-09:00";

    private static final String DEFAULT_DIALOG_PERIOD = "00:00-09:00";

    /**
     * H accepts one- or two-digit hours, so "9:00" and "09:00" both parse. Minutes need two
     * digits.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("H:mm");

    /**
     * Compared as exact text before any parsing, so only this spelling counts as all day.
     */
    private static final String ALL_DAY_PERIOD = "00:00-24:00";

    /**
     * Null means "not loaded"; reload clears it so the next getNotDisturb reads the cloud config
     * again.
     */
    private volatile NotDisturb cachedConfig = null;

    private NotDisturbManager() {
    }

    public static NotDisturbManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Only null or empty text is replaced. A non-empty malformed period is passed on, and
     * isWithinQuietPeriod handles it through its own fallback.
     */
    private String resolvePeriod(String period, int remindType) {
        if (TextUtils.isEmpty(period)) {
            LogUtil.logWarn("HnUpdateService", "Using default time period");
            // Type 0 (dialog) defaults to midnight to 09:00; any other type uses 21:00 to 09:00.
            return remindType == 0 ? DEFAULT_DIALOG_PERIOD : DEFAULT_NOTIFICATION_PERIOD;
        }
        return period;
    }

    private boolean isWithinQuietPeriod(String rawPeriod, int remindType) {
        String period = resolvePeriod(rawPeriod, remindType);
        LogUtil.logInfo("HnUpdateService", "Checking time period: " + period);

        // Fast return for all-day period
        if (TextUtils.equals(period, ALL_DAY_PERIOD)) {
            return true;
        }

        // Split period string
        String[] timeRanges = period.split("-");
        // "21:00" splits into one part and "21:00-09:00-10:00" into three. Both fall back to the
        // default.
        if (timeRanges.length != 2) {
            LogUtil.logWarn("HnUpdateService", "Invalid time period format");
            // A malformed period falls back to the default for its type; the default is always
            // well formed, so this recursion stops after one step.
            return isWithinQuietPeriod("", remindType);
        }

        try {
            LocalTime startTime = LocalTime.parse(timeRanges[0], TIME_FORMATTER);
            LocalTime endTime = LocalTime.parse(timeRanges[1], TIME_FORMATTER);
            // The time is read once, so every comparison below uses the same instant. When start
            // is after end, quiet means not strictly between end and start, so both bounds count
            // as quiet. For 21:00-09:00, 23:00 and exactly 09:00 are quiet and 12:00 is not.
            LocalTime currentTime = LocalTime.now();

            LogUtil.logDebug("HnUpdateService", String.format("Current time: %s, Period: %s-%s",
                    currentTime.format(TIME_FORMATTER), startTime, endTime));

            // Both bounds are exclusive, so at exactly the start or end time this reports not
            // quiet.
            if (startTime.isBefore(endTime)) {
                // For the dialog default 00:00-09:00, 08:59 is quiet. At exactly 00:00 isAfter
                // fails, so that minute is not.
                return currentTime.isAfter(startTime) && currentTime.isBefore(endTime);
            } else if (startTime.isAfter(endTime)) {
                // Period crosses midnight
                return !(currentTime.isAfter(endTime) && currentTime.isBefore(startTime));
            }
            // Equal start and end, e.g. "10:00-10:00", means no quiet time at all.
            return false;
        } catch (DateTimeParseException e) {
            // A part such as "25:00" or "9" lands here and is retried with the type's default.
            LogUtil.logError("HnUpdateService", "Time parse error", e);
            return isWithinQuietPeriod("", remindType);
        }
    }

    private static NotDisturb createDefaultConfig() {
        LogUtil.logWarn("HnUpdateService", "Using default not disturb config");
        NotDisturb notDisturb = new NotDisturb();
        notDisturb.setDialogTimePeriod(DEFAULT_DIALOG_PERIOD);
        notDisturb.setNotificationTimePeriod(DEFAULT_NOTIFICATION_PERIOD);
        return notDisturb;
    }

    private void loadConfig() {
        // A missing config caches the defaults. Either way a later cloud change is picked up only
        // after reload. The value stored here is never null.
        cachedConfig = CloudConfigStore.getInstance()
                .getConfig(CONFIG_KEY, NotDisturb.class)
                .orElseGet(NotDisturbManager::createDefaultConfig);
    }

    /**
     * Get cached not disturb configuration
     *
     * @return NotDisturb configuration instance
     */
    synchronized public NotDisturb getNotDisturb() {
        // Shares a lock with reload, so a load and a clear never interleave. After the first call
        // the cached value is reused.
        if (cachedConfig == null) {
            loadConfig();
        }
        return cachedConfig;
    }

    /**
     * Check if it's in not disturb time period
     *
     * @param remindType Type of reminder (0 dialog, 1 notification)
     * @return true if in not disturb period, false otherwise
     */
    public boolean isNotDisturb(int remindType) {
        // Reads through the synchronized getter. The period checks after it run without holding
        // the lock.
        NotDisturb notDisturb = getNotDisturb();
        if (notDisturb == null) {
            return isWithinQuietPeriod("", remindType);
        }

        String timePeriod;
        switch (remindType) {
            case 0:
                timePeriod = notDisturb.getDialogTimePeriod();
                break;
            case 1:
                timePeriod = notDisturb.getNotificationTimePeriod();
                break;
            // Unknown reminder types are never treated as quiet.
            default:
                return false;
        }
        LogUtil.logInfo("HnUpdateService",
            "isNotDisturb: remindType = " + remindType + " , timePeriod = " + timePeriod);
        // The period from the config may be null or empty, and isWithinQuietPeriod replaces that
        // with this type's default.
        return isWithinQuietPeriod(timePeriod, remindType);
    }

    /**
     * Reload not disturb configuration
     */
    synchronized public void reload() {
        LogUtil.logInfo("HnUpdateService", "Reloading not disturb config");
        // Only clears the cache. The cloud config is read again on the next getNotDisturb, not
        // here.
        cachedConfig = null;
    }

    private static class SingletonHolder {
        /**
         * The class loader creates this once, when getInstance first touches SingletonHolder, so
         * concurrent first calls still share one instance without locking.
         */
        private static final NotDisturbManager INSTANCE = new NotDisturbManager();

        static NotDisturbManager getInstance() {
            return INSTANCE;
        }
    }
}
