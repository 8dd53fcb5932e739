package com.hihonor.accessory.controller;

/**
 * Accessory Progress callback
 */
public interface ProgressCallback {
    /**
     * Reports the result.
     *
     * @param errorCode result code
     */
    void onResult(int errorCode);

    /**
     * Reports the progress.
     *
     * @param progress current progress
     */
    void onProgress(int progress);
}
