/*
 * Wraps one private SharedPreferences file, rom_survey, that holds the survey state under fixed
 * keys. Writers use apply, which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a write already sees the new value. Getters return an empty
 * string, false or 0 for keys never written. Nothing here removes a key, so values stay until they
 * are overwritten.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * The ROM survey's stored state: the survey found (id, url, texts, status), whether one is
 * pending and since when, and the survey server of each country.
 */
public final class SurveyPrefs {
    private static final String NAME = "rom_survey";

    private SurveyPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the store so that its values are read from disk before the survey table takes them.
     */
    public static void loadSurveyPreferences(Context context) {
        // getAll forces the file to load now. Its result is not needed.
        prefs(context).getAll();
    }

    /**
     * The server answered: a survey is pending from now on.
     */
    public static void onSurveyResponseSuccess(Context context) {
        // The flag and the start time go in one edit, so they are committed together. Within this
        // class, the start time is always set whenever the flag is.
        prefs(context).edit().putBoolean("survey_flag", true)
                .putLong("survey_start_time", System.currentTimeMillis()).apply();
    }

    public static boolean getSurveyFlag(Context context) {
        return prefs(context).getBoolean("survey_flag", false);
    }

    public static long getSurveyStartTime(Context context) {
        // 0 means no survey has been marked pending yet.
        return prefs(context).getLong("survey_start_time", 0L);
    }

    public static String getSurveyId(Context context) {
        return prefs(context).getString("survey_id", "");
    }

    public static void saveSurveyId(Context context, String id) {
        prefs(context).edit().putString("survey_id", id).apply();
    }

    public static void setSurveyId(Context context, String id) {
        // Writes the same survey_id key as saveSurveyId.
        saveSurveyId(context, id);
    }

    public static String getSurveyUrl(Context context) {
        return prefs(context).getString("survey_url", "");
    }

    public static void setSurveyUrl(Context context, String url) {
        prefs(context).edit().putString("survey_url", url).apply();
    }

    public static void setStartDesc(Context context, String text) {
        prefs(context).edit().putString("start_desc", text).apply();
    }

    public static void setEndDesc(Context context, String text) {
        prefs(context).edit().putString("end_desc", text).apply();
    }

    public static void setTitle(Context context, String text) {
        prefs(context).edit().putString("title", text).apply();
    }

    public static void setStatus(Context context, int status) {
        prefs(context).edit().putInt("status", status).apply();
    }

    /**
     * Country name to survey server address, kept as one JSON object.
     */
    public static void saveCountryServerMap(Context context, Map<String, String> countryMap) {
        // The whole map replaces the previous one as a single JSON string. Example: a map with one
        // entry "A" to "b" is stored as {"A":"b"}.
        prefs(context).edit().putString("country_server_map", new JSONObject(countryMap).toString()).apply();
    }
}
