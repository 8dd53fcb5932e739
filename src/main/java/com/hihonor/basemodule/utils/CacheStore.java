package com.hihonor.basemodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ouc.update.UpdateServiceHelper;

/**
 * 使用 SharedPreferences 实现的简单存储工具类.
 */
public class CacheStore {
    /**
     * Lazily set once per process on first access and never reset afterwards.
     */
    private static SharedPreferences preferences;

    /**
     * getBoolean
     *
     * @param key String
     * @param def boolean
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean def) {
        // All getters return the caller's default when preferences cannot be obtained.
        return ensurePreferences() ? preferences.getBoolean(key, def) : def;
    }

    /**
     * getInt
     *
     * @param key String
     * @param def int
     * @return int
     */
    public static int getInt(String key, int def) {
        return ensurePreferences() ? preferences.getInt(key, def) : def;
    }

    /**
     * getLong
     *
     * @param key String
     * @param def long
     * @return long
     */
    public static long getLong(String key, long def) {
        return ensurePreferences() ? preferences.getLong(key, def) : def;
    }

    /**
     * getString
     *
     * @param key String
     * @param def String
     * @return String
     */
    public static String getString(String key, String def) {
        return ensurePreferences() ? preferences.getString(key, def) : def;
    }

    /**
     * putBoolean2
     *
     * @param key String
     * @param value boolean
     */
    public static void putBoolean2(String key, boolean value) {
        if (ensurePreferences()) {
            // apply writes asynchronously; a read straight after returns the new value from
            // memory, but the disk write may not be done yet.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * putInt2
     *
     * @param key String
     * @param value int
     */
    public static void putInt2(String key, int value) {
        if (ensurePreferences()) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * putLong2
     *
     * @param key String
     * @param value long
     */
    public static void putLong2(String key, long value) {
        if (ensurePreferences()) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    /**
     * putString2
     *
     * @param key String
     * @param value String
     */
    public static void putString2(String key, String value) {
        if (ensurePreferences()) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Not synchronized, so two threads may both initialise it; both resolve the same file, so the
     * result is the same either way.
     */
    private static boolean ensurePreferences() {
        if (preferences == null) {
            String processName = SystemInfoUtils.getCurrentProcessName();
            // Only the main process uses the default file; every other process gets its own
            // "<processName>_preferences" file, so values are not shared across processes.
            if (TextUtils.equals(processName, "com.hihonor.ouc")) {
                // 主进程中的preferences使用系统的默认SharedPreferences
                preferences = PreferenceManager.getDefaultSharedPreferences(UpdateServiceHelper.getApplication());
            } else {
                // 其他进程中的preferences使用自定义文件名的SharedPreferences
                preferences = UpdateServiceHelper.getApplication()
                        .getSharedPreferences(processName + "_preferences", Context.MODE_PRIVATE);
            }
        }

        return preferences != null;
    }
}
