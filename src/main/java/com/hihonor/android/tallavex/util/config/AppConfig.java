/*
 * Holds process-wide flags that the check, download and install flows set and read across threads,
 * which is why the fields are volatile. The foreground test asks the activity stack each time
 * instead of storing the answer. The receiver list and version config are single objects handed
 * out by reference, so changes made through them are seen by every caller.
 */
package com.hihonor.android.tallavex.util.config;

import com.hihonor.uimodule.ActivityStackManager;

import java.util.ArrayList;

/**
 * The updater's runtime state for this process: what is on screen and the flags that the check,
 * download and install flows hand to each other. Nothing here is stored.
 */
public class AppConfig {
    private volatile boolean isFusionUpdate;

    private volatile boolean isDownloading;

    private final ArrayList<String> cotaReceiverList = new ArrayList<>();

    /**
     * Whether one of the updater's screens is in front.
     */
    public boolean isForeground() {
        return ActivityStackManager.hasResumedActivity();
    }

    public boolean isFusionUpdate() {
        return isFusionUpdate;
    }

    public void setFusionUpdate(boolean fusionUpdate) {
        isFusionUpdate = fusionUpdate;
    }

    public void setDownloadFlag(boolean downloading) {
        isDownloading = downloading;
    }

    public ArrayList<String> getCotaReceiverList() {
        return cotaReceiverList;
    }

    private final VersionConfig versionConfig = new VersionConfig();

    private volatile boolean isFusionPackageUpdate;

    public VersionConfig getVersionConfig() {
        return versionConfig;
    }

    /**
     * The update being installed carries a fusion package.
     */
    public boolean isFusionPackageUpdate() {
        return isFusionPackageUpdate;
    }

    private volatile int autoDownloadMode;

    /**
     * How the running download was started (3: started by the app itself).
     */
    public void setAutoDownloadMode(int mode) {
        // The mode is stored as given, with no range check.
        autoDownloadMode = mode;
    }
}
