/*
 * Process-wide singleton holding in-memory resource-update status: a state code, whether a
 * download or install is running, whether an update is available, and a progress value. Nothing
 * here is persisted, so every field returns to its default in a new process.
 */
package com.hihonor.dataupdate.resupdate.utils;

import com.hihonor.basemodule.log.LogUtil;

/**
 * 资源升级是否在下载、安装、是否可以升级、升级进度
 */
public class ResUpdateState {
    private static final String TAG = "RES_OUC";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ResUpdateState INSTANCE = null;

    private int updateState = 0;

    private boolean downloadRunning = false;

    private boolean installRunning = false;

    private boolean updateAvailable = false;

    private int progress;

    private ResUpdateState() {
    }

    public static ResUpdateState getInstance() {
        if (INSTANCE == null) {
            synchronized (ResUpdateState.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ResUpdateState();
                }
            }
        }
        return INSTANCE;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isUpdateReady() {
        // True only when the state code is 1; the code starts at 0, so this is false until
        // setUpdateState(1) is called.
        return updateState == 1;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isDownloadRunning() {
        LogUtil.logInfo(TAG, "isResUpdateDownloadRunning：" + downloadRunning);
        return downloadRunning;
    }

    public void setDownloadRunning(boolean download) {
        downloadRunning = download;
    }

    public boolean isInstallRunning() {
        LogUtil.logInfo(TAG, "isResUpdateInstallRunning：" + installRunning);
        return installRunning;
    }

    public void setInstallRunning(boolean installing) {
        installRunning = installing;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
