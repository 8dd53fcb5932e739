/*
 * Called from the download's pool thread: onProgress with 0 to 100 once per chunk, then a single
 * onResult.
 */
package com.hihonor.accessory.model.download;

/**
 * Progress and result of a firmware download.
 */
public interface DownloadListener {
    void onProgress(int progress);

    /**
     * @param isSuccess whether the file was downloaded and matches its hash
     * @param filePath the downloaded file
     */
    void onResult(boolean isSuccess, String filePath);
}
