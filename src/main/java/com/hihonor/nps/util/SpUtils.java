/*
 * Reads and writes key-value data in the app's private SharedPreferences files, opening the named
 * file on each call. Methods that take a file name fall back to "common_file" when it is null or
 * empty, except saveObject, readObject, clearPreferences and saveMap, which use the name as given.
 * Writes go through an Editor and apply(), which updates memory at once and saves to disk in the
 * background; commitBoolean alone uses the blocking commit(). Objects are stored as Base64 text of
 * Java serialization, and saveMap stores each value as a JSON string.
 */
package com.hihonor.nps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SpUtils {
    public static final String VERSION_TAG = "05";
    public static final String NPS_FILE_NAME = "nps_file2";
    /**
     * Fixed file shared by getBooleanFromAppInfo and saveAppInfoBoolean, so the reader and the
     * writer use the same store.
     */
    public static final String APP_INFO_FILE = "APP_INFO";

    /**
     * Writes to a SharedPreferences the caller already holds, which must be non-null.
     */
    public static void saveBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void saveStringSet(Context context, Set<String> set, String preferenceName, String key) {
        // Does nothing unless a context, a non-empty set and a non-empty key are all given. An
        // empty set can therefore never be written to clear an earlier value.
        if (context != null && set != null && !set.isEmpty() && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor;
            if (TextUtils.isEmpty(preferenceName)) {
                editor =
                        context
                                .getSharedPreferences("common_file", Context.MODE_PRIVATE)
                                .edit();
            } else {
                editor =
                        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
            }
            LogUtil.logInfo("NPS_OUC", "saveStringSet dataSet:" + set);
            // A new HashSet is stored, so later changes to the caller's set do not reach this
            // write.
            editor.putStringSet(key, new HashSet<>(set));
            editor.apply();
        }
    }

    /**
     * value must be Serializable. Otherwise writeObject throws, the exception is caught and
     * logged, and nothing is stored. The bytes are Base64-encoded with NO_WRAP so the text has no
     * line breaks, and readObject decodes with the same flag.
     */
    public static void saveObject(Context ctx, String preferenceName, String key, Object value) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ObjectOutputStream obOutput = new ObjectOutputStream(stream);
            obOutput.writeObject(value);
            byte[] bytes = stream.toByteArray();
            String strValue = Base64.encodeToString(bytes, Base64.NO_WRAP);
            ctx.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                    .edit().putString(key, strValue).apply();
        } catch (Exception ex) {
            LogUtil.logError("NPS_OUC", "saveObject error");
        }
    }

    /**
     * Reports only whether the key exists; a key holding a value of any type counts.
     */
    public static boolean containsKey(Context context, String preferenceName, String key) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).contains(key);
    }

    public static void removeKey(Context context, String fileName, String keyName) {
        String targetName = TextUtils.isEmpty(fileName) ? "common_file" : fileName;
        context
                .getSharedPreferences(targetName, Context.MODE_PRIVATE)
                .edit()
                .remove(keyName)
                .apply();
    }

    /**
     * Empties the whole file; an empty name clears "common_file" instead.
     */
    public static void clearFile(Context ctx, String preferenceName) {
        String targetName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        ctx.getSharedPreferences(targetName, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    /**
     * Unlike clearFile, the name is used as given, with no "common_file" fallback.
     */
    public static void clearPreferences(Context context, String preferenceName) {
        SharedPreferences.Editor edit = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
    }

    public static Map<String, ?> getAll(Context context, String preferenceName) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
    }

    public static boolean getBoolean(Context context, String preferenceName, String key, boolean defValue) {
        String defaultName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        return context
                .getSharedPreferences(defaultName, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    /**
     * Any Throwable, such as one from a null context or from a stored non-boolean value, yields
     * defValue instead of propagating.
     */
    public static boolean getBooleanFromAppInfo(Context context, String key, boolean defValue) {
        boolean value;
        try {
            value = context.getSharedPreferences(APP_INFO_FILE, Context.MODE_PRIVATE)
                    .getBoolean(key, defValue);
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", "getBoolean error");
            value = defValue;
        }
        return value;
    }

    public static float getFloat(Context context, String preferenceName, String key, float defValue) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        return context
                .getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .getFloat(key, defValue);
    }

    public static int getInt(Context context, String preferenceName, String key, int defValue) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static long getLong(Context context, String preferenceName, String key, long defValue) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    /**
     * Returns defValue for a null store or an empty key. It also returns defValue when getBoolean
     * throws, for example a ClassCastException because the key holds a string.
     */
    public static boolean getBooleanSafe(SharedPreferences sharedPreferences, String key, boolean defValue) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        try {
            return sharedPreferences.getBoolean(key, defValue);
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", "getSpSettingBoolean error");
            return defValue;
        }
    }

    /**
     * Same guards as getBooleanSafe; a key holding a non-string value returns defaultValue instead
     * of throwing.
     */
    public static String getStringSafe(SharedPreferences sharedPreferences, String key, String defaultValue) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return sharedPreferences.getString(key, defaultValue);
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", "getSpSettingString error");
            return defaultValue;
        }
    }

    public static SharedPreferences getSettingsPreferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * A null context returns defValue without opening any file.
     */
    public static String getString(Context ctx, String preferenceName, String keyName, String defValue) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        if (ctx == null) {
            return defValue;
        }
        SharedPreferences preferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getString(keyName, defValue);
    }

    /**
     * Returns a new empty set for a null context, an empty key or an absent key. A stored set
     * comes back as SharedPreferences holds it, so callers should copy it before changing it.
     */
    public static Set<String> getStringSet(Context context, String preferenceName, String key) {
        String fileName = preferenceName;
        if (context == null || TextUtils.isEmpty(key)) {
            return new HashSet<>();
        }
        return context
                .getSharedPreferences(
                        TextUtils.isEmpty(fileName) ? "common_file" : fileName,
                        Context.MODE_PRIVATE)
                .getStringSet(key, new HashSet<>());
    }

    @Nullable
    public static Object readObject(Context context, String preferenceName, String key) {
        Object objectIn = null;
        try {
            SharedPreferences spref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            // A missing or empty string means nothing was saved, so null is returned without
            // decoding.
            String strValue = spref.getString(key, null);
            if (TextUtils.isEmpty(strValue)) {
                return objectIn;
            }
            // Reverses saveObject: Base64 decoding with the same NO_WRAP flag, then Java
            // deserialization. Bad Base64, a changed or missing class, or corrupt bytes all end in
            // the catch, which logs and returns null. Null therefore means either absent or
            // unreadable.
            byte[] bytes = Base64.decode(strValue, Base64.NO_WRAP);
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(stream);
            objectIn = ois.readObject();
        } catch (Exception ex) {
            LogUtil.logError("NPS_OUC", "readObject error");
        }
        return objectIn;
    }

    public static void saveFloat(Context context, String preferenceName, String key, float value) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void saveInt(Context context, String preferenceName, String key, int value) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveLong(Context context, String preferenceName, String key, long value) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * A null context logs a warning and returns without writing.
     */
    public static void saveString(Context context, String fileName, String keyName, String keyValue) {
        String targetName = TextUtils.isEmpty(fileName) ? "common_file" : fileName;
        if (context == null) {
            LogUtil.logWarn("NPS_OUC", "context is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(targetName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyName, keyValue);
        editor.apply();
    }

    /**
     * A null context is ignored without logging, unlike saveString, which warns.
     */
    public static void saveBooleanInFile(Context context, String preferenceName, String key, boolean value) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * hashMap must be non-null. Each value, whatever its type, is turned into JSON by
     * JsonUtils.toJson and stored with putString. An int entry must therefore be read back as its
     * JSON text through getString, not through getInt. All entries land in one apply().
     */
    public static void saveMap(Context context, String preferenceName, Map<String, ?> hashMap) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        Set<? extends Map.Entry<String, ?>> map = hashMap.entrySet();
        for (Map.Entry<String, ?> entry : map) {
            editor.putString(entry.getKey(), JsonUtils.toJson(entry.getValue()));
        }
        editor.apply();
    }

    /**
     * String counterpart of saveBoolean; the store must be non-null.
     */
    public static void saveStringPref(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Pairs with getBooleanFromAppInfo; unlike that reader, failures here are not caught.
     */
    public static void saveAppInfoBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences(APP_INFO_FILE, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * commit() writes to disk before returning, so the value is stored once this method returns.
     * The success flag from commit() is discarded.
     */
    public static void commitBoolean(Context context, String preferenceName, String key, boolean value) {
        String fileName = TextUtils.isEmpty(preferenceName) ? "common_file" : preferenceName;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void clearValue(Context context, String preferenceName, String key) {
        // SharedPreferences treats putString with a null value as removing the key. This therefore
        // deletes the key through saveString, which keeps its "common_file" fallback and its
        // null-context check.
        saveString(context, preferenceName, key, null);
    }
}
