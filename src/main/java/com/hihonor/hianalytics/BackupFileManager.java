package com.hihonor.hianalytics;

import com.hihonor.hianalytics.util.SdkUtil;

/**
 * BackupFileManager
 */
public class BackupFileManager {
    private static BackupFileManager INSTANCE = new BackupFileManager();
    private boolean initialized = false;
    private volatile long totalBytes = 0L;

    private BackupFileManager() {
    }

    /**
     * Get unique instance
     * 
     * @return BackupFileManager
     */
    public static BackupFileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void removeEvent(String id) {
        String content = SdkUtil.getString("backup_event", id, "");
        SdkUtil.remove("backup_event", id);
        // A missing id yields an empty string, so the total drops by zero.
        this.totalBytes -= (long) content.length();
    }

    /**
     * Stores the event under the given id and adds its length to the tracked size.
     */
    public synchronized void appendEvent(String evt, String id) {
        SdkUtil.putString("backup_event", id, evt);
        // Overwriting an existing id adds the new length without subtracting the old one.
        this.totalBytes += (long) evt.length();
    }

    /**
     * Whether the tracked backup data is below 5M. On the first call, leftover
     * backup data is cleared.
     * 
     * @return boolean
     */
    public synchronized boolean hasSpace() {
        if (initialized) {
            // Limit is 5 * 1024 * 1024 = 5242880 characters, counted by String length rather than
            // encoded bytes.
            return totalBytes < 5L * 1024L * 1024L;
        }
        // First call only: a backup file over 1024 bytes while nothing is tracked in memory means
        // data left from an earlier run, so it is cleared.
        long length = SdkUtil.getFile(SettingsAccessor.getContext(), "backup_event").length();
        if (totalBytes == 0L && length > 1024L) {
            HaLog.info("BackupFileManager", "have some data in the backup file, begin clear it");
            SdkUtil.clear("backup_event");
        }
        initialized = true;
        return true;
    }
}
