package com.hihonor.downloadmodule.task;

import android.content.Context;

/**
 * 描述：下载中动态操作接口
 *
 */
public interface DownloadController {
    /**
     * callback
     *
     */
    interface DownloadCallback {

        /**
         * onProgress
         *
         * @param downloadedSize
         * @param diff
         */
        void onProgress(long downloadedSize, long diff);

        /**
         * onFail
         *
         * @param errorInfo
         */
        void onFail(String errorInfo);

        /**
         * onPause
         *
         * @param errorCode
         * @param errorInfo
         */
        void onPause(int errorCode, String errorInfo);
    }

    /**
     * start
     */
    void start();

    /**
     * canDownload
     *
     * @param context context
     * @param callback callback
     * @return boolean
     */
    boolean canDownload(Context context, DownloadCallback callback);

    /**
     * stop
     */
    void stop();
}
