/*
 * Exposes the CacheStore put methods under names without the "2" suffix. Each one only forwards
 * its key and value, so both spellings write the same entry.
 */
package com.hihonor.basemodule.utils;

/**
 * The preference store under the name most callers use; CacheStore does the work. The put forms
 * without the "2" are the same writes.
 */
public class PreferenceUtils extends CacheStore {
    public static void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    public static void putInt(String key, int value) {
        putInt2(key, value);
    }

    public static void putLong(String key, long value) {
        putLong2(key, value);
    }

    public static void putString(String key, String value) {
        putString2(key, value);
    }
}
