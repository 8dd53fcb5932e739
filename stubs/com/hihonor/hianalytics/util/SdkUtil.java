// Stand-in for the vendor analytics SDK's storage helper com.hihonor.hianalytics.util.SdkUtil: the
// SDK's small stores are private preference files of the app ("hianalytics_" plus the name).
package com.hihonor.hianalytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.hianalytics.AppInfoDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SdkUtil {
    private static final String PREFIX = "hianalytics_";

    private static final String GLOBAL = "global";

    private SdkUtil() {
    }

    private static SharedPreferences prefs(String name) {
        return AppInfoDelegate.getContext().getSharedPreferences(PREFIX + name, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static String getString(String key) {
        return getString(GLOBAL, key, "");
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static void remove(String file, String key) {
        prefs(file).edit().remove(key).apply();
    }

    public static void clear(String file) {
        prefs(file).edit().clear().apply();
    }

    /** The file that holds a store. */
    public static File getFile(Context context, String name) {
        return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), PREFIX + name + ".xml");
    }

    /** Whether a report sends the events of every tag at once (the stored "report_all" flag). */
    public static boolean isReportAll() {
        return "true".equals(getString("report_all"));
    }

    /** A JSON object of strings as a map; empty for no or bad JSON. */
    public static Map<String, String> parseMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            return map;
        }
        return map;
    }

    /** Records when a service's events were last reported. */
    public static void markReported(String service, boolean isAll) {
        putString(GLOBAL, "last_report_" + (isAll ? "all" : service), String.valueOf(System.currentTimeMillis()));
    }
}
