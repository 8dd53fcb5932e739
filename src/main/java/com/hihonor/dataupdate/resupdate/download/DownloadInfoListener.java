package com.hihonor.dataupdate.resupdate.download;

/**
 * Receives download progress and results.
 */
public interface DownloadInfoListener {
    /**
     * Called with the current state of a download task.
     *
     * @param downloadTaskInfo the task state
     */
    void onInfo(DownloadTaskInfo downloadTaskInfo);
}
