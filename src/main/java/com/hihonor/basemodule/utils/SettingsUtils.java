/*
 * Reads and writes the Android Settings Global, Secure and System tables through the content
 * resolver of the application returned by UpdateServiceHelper.getApplication(). That application
 * must be available before any call.
 */
package com.hihonor.basemodule.utils;

import android.provider.Settings;

import ouc.update.UpdateServiceHelper;

public class SettingsUtils {
    /**
     * A missing or non-integer value reads as 0, which looks the same as a stored 0.
     */
    public static int getGlobalInt(String key) {
        return Settings.Global.getInt(UpdateServiceHelper.getApplication().getContentResolver(), key, 0);
    }

    public static long getGlobalLong(String key) {
        return Settings.Global.getLong(UpdateServiceHelper.getApplication().getContentResolver(), key, 0L);
    }

    /**
     * Returns null when the key has no value.
     */
    public static String getGlobalString(String key) {
        return Settings.Global.getString(UpdateServiceHelper.getApplication().getContentResolver(), key);
    }

    public static String getSecureString(String key) {
        return Settings.Secure.getString(UpdateServiceHelper.getApplication().getContentResolver(), key);
    }

    public static int getSystemInt(String key) {
        return Settings.System.getInt(UpdateServiceHelper.getApplication().getContentResolver(), key, 0);
    }

    /**
     * The boolean that Settings returns from the write is dropped, so a failed write is not
     * reported to the caller.
     */
    public static void putGlobalLong(String key, long value) {
        Settings.Global.putLong(UpdateServiceHelper.getApplication().getContentResolver(), key, value);
    }

    public static void putGlobalString(String key, String value) {
        Settings.Global.putString(UpdateServiceHelper.getApplication().getContentResolver(), key, value);
    }

    public static void putSecureString(String key, String value) {
        Settings.Secure.putString(UpdateServiceHelper.getApplication().getContentResolver(), key, value);
    }
}
