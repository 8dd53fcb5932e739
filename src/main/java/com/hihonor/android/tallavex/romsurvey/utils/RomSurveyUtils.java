/*
 * Static helpers for the survey feature: the survey base url built from the app's server setting,
 * a system-property switch, the app's own version code, a stored uuid, a configured reminder
 * interval and a fixed time format. Every call reads its source again; nothing is cached here.
 */
package com.hihonor.android.tallavex.romsurvey.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ROM survey settings: the survey server, the reminder interval, the region config and the
 * uuid the survey requests carry.
 */
public final class RomSurveyUtils {
    /**
     * Path of the survey service on the update server.
     */
    private static final String SURVEY_PATH = "/survey";

    private RomSurveyUtils() {
    }

    public static String getBaseUrl() {
        // Joined as is: no slash is added or removed between the server url and "/survey".
        return TallaVexApplication.getSettings().getServerUrl() + SURVEY_PATH;
    }

    /**
     * Regions with their own survey rules send the device ids instead of the uuids.
     */
    public static boolean isSpecialConfig() {
        // Unset or unrecognised property values give false.
        return SystemProperties.getBoolean("ro.config.tallavex.survey_special", false);
    }

    public static String getVersionCode(Context context) {
        try {
            // getLongVersionCode puts versionCodeMajor in the upper 32 bits, so the string can
            // exceed int range. A NameNotFoundException gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setRomUuid(String uuid) {
        PreferenceUtils.putString("rom_uuid", uuid);
    }

    /**
     * How long a pending survey waits before it is offered again, in ms (0: the default week).
     */
    public static long getReminderIntervalMillis() {
        // Returns 0 when the key is absent, so callers must treat 0 as the default interval.
        return TallaVexApplication.getConfig().getLong("rom_survey_reminder_interval", 0L);
    }

    public static String formatTime(long timeMillis) {
        // A new SimpleDateFormat is made per call because instances must not be shared across
        // threads. It uses the default time zone, so 0 gives "1970-01-01 00:00:00" only in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(timeMillis));
    }
}
