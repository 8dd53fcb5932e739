/*
 * Package-private helpers that read two device facts straight from the platform on each call, with
 * nothing cached.
 */
package com.hihonor.tallavex.tv.util;

import android.os.Build;
import android.os.Environment;

/**
 * Device facts of the TV update constants: the cache partition the update packages use, and the
 * device model.
 */
final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    /**
     * The partition the update package is kept on, whose free space is checked.
     */
    static String getChannelVersion() {
        // The value is the path of the platform's download cache directory, not a version string.
        return Environment.getDownloadCacheDirectory().getPath();
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }
}
