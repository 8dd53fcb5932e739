/*
 * Stateless static helpers for the accessory update: quiet closing and background deletion of
 * files, SHA-256 hashing of identifiers and of the MAC used in storage paths, category tests, a
 * connectivity check, and reads and writes of the per-device record through AccessoryDao. The DAO
 * helpers do nothing, or return 0, when the context or MAC is missing.
 */
package com.hihonor.accessory.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.EncryptUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Helpers of the accessory update: file places, hashing, device categories, network state and the
 * per-device records in the accessory provider.
 */
public final class AccessoryUtils {
    private static final String TAG = "ACC_OUC";

    private AccessoryUtils() {
    }

    /**
     * A null closeable is ignored; on failure only the caller's message is logged, not the
     * IOException.
     */
    public static void closeQuietly(Closeable closeable, String message) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            OucLog.error(TAG, message);
        }
    }

    /**
     * Deletes a file or directory on a worker thread.
     *
     * @param path file or directory
     * @param isRecursive whether a directory is deleted with its contents
     */
    public static void deleteFileInBackground(String path, boolean isRecursive) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Returns at once and the deletion runs later on the shared thread pool, so the file may
        // still exist when this returns.
        ThreadPoolManager.getInstance().execute(() -> deleteFile(new File(path), isRecursive));
    }

    /**
     * Children are deleted before their directory because a directory must be empty to be deleted.
     * Without isRecursive, a non-empty directory stays and only the warning is logged. listFiles
     * gives null for a plain file, which ends the recursion.
     */
    private static void deleteFile(File file, boolean isRecursive) {
        File[] children = file.listFiles();
        if (isRecursive && children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        if (file.exists() && !file.delete()) {
            OucLog.warn(TAG, "deleteFile failed");
        }
    }

    public static String encryptSha256(String value) {
        // Null or empty input gives an empty string instead of a hash.
        return TextUtils.isEmpty(value) ? "" : EncryptUtils.sha256(value);
    }

    /**
     * Hashes an identifier (device id, udid) before it is stored.
     */
    public static String encryptValue(String value) {
        return encryptSha256(value);
    }

    /**
     * Directory of one firmware version of one accessory: files/accessory/<mac hash>/<version id>.
     */
    public static String getAccessoryFilePath(String deviceMac, String versionId) {
        File base = new File(com.hihonor.android.tallavex.TallaVexApplication.getInstance().getFilesDir(), "accessory");
        // The MAC is hashed, so the raw address never appears in the path, and the same MAC always
        // maps to the same directory.
        return new File(new File(base, encryptSha256(deviceMac)), versionId).getPath();
    }

    /**
     * Which accessory service connects the category: 2 the pencil manager (pens, keyboards), 3
     * the system server (pogo-pin keyboards), 1 iConnect (all others).
     */
    public static int getConnectType(String category) {
        // Pogo-pin categories are tested first, so they get 3 before the pen and keyboard
        // comparisons are reached.
        if (AccessoryCategory.isPogopinDevice(category)) {
            return 3;
        }
        // equals is called on the constant's name, so a null category here compares false instead
        // of throwing.
        if (AccessoryCategory.EXTERNAL_DEVICE_TYPE_PEN.getTypeName().equals(category)
                || AccessoryCategory.EXTERNAL_DEVICE_TYPE_KEYBOARD.getTypeName().equals(category)) {
            return 2;
        }
        return 1;
    }

    /**
     * The time of the device's next version check, 0 when it is unknown.
     */
    public static long getNextPollingTime(Context context, String deviceMac) {
        if (context == null || TextUtils.isEmpty(deviceMac)) {
            return 0L;
        }
        return AccessoryDao.getInstance().queryDeviceByMac(context, deviceMac).getPollingTime();
    }

    /**
     * Name of the notification text file for a device model.
     */
    public static String getNotifyConfigFileName(String model) {
        // The model is joined as given; a null model yields "accessory_notify_null.xml".
        return "accessory_notify_" + model + ".xml";
    }

    public static boolean isEarphoneCategory(String category) {
        return AccessoryCategory.isEarphoneDevice(category);
    }

    public static boolean isKeyboardCategory(String category) {
        // Pogo-pin devices count as keyboards here, just as getConnectType groups them apart from
        // other devices.
        return AccessoryCategory.EXTERNAL_DEVICE_TYPE_KEYBOARD.getTypeName().equals(category)
                || AccessoryCategory.isPogopinDevice(category);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // True only when the active network reports the internet capability; a connected network
        // without it counts as unavailable.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * A device address or id: letters, digits, '-' and ':' only.
     */
    public static boolean isValidName(String name) {
        return EncryptUtils.isAlphanumeric(name);
    }

    /**
     * Counts one more new-version reminder for the device and stores when it was shown.
     */
    public static void recordRemindShown(Context context, String deviceMac) {
        if (context == null || TextUtils.isEmpty(deviceMac)) {
            return;
        }
        AccessoryDao dao = AccessoryDao.getInstance();
        DeviceFirmwareRecord record = dao.queryDeviceByMac(context, deviceMac);
        // The stored count is read, raised by one and written back before the time is stored, for
        // example a count of 2 becomes 3.
        dao.updateDialogRemindTimes(context, deviceMac, record.getDialogRemindTimes() + 1);
        dao.updateDialogRemindTime(context, deviceMac, System.currentTimeMillis());
    }

    /**
     * Sets the permissions of a file or, recursively, a directory for owner and others alike.
     */
    public static void setFilePermission(File file, boolean readable, boolean writable, boolean executable) {
        if (file == null || !file.exists()) {
            return;
        }
        // The non-short-circuit & makes all three setters run even when one fails. The false
        // ownerOnly argument applies each permission to every user, not just the owner.
        boolean isSet = file.setReadable(readable, false) & file.setWritable(writable, false)
                & file.setExecutable(executable, false);
        if (!isSet) {
            OucLog.warn(TAG, "setFilePermission incomplete");
        }
        // Children are handled after the parent's own bits are set; for a plain file listFiles
        // gives null and the recursion stops.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                setFilePermission(child, readable, writable, executable);
            }
        }
    }
}
