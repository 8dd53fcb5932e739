/*
 * Fetches a chunk over the network by running the prepared request synchronously on the given
 * client, logging the version and chunk index first.
 */
package com.hihonor.downloadmodule.task;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

public class NetDownloadTask extends DownloadTask {

    public NetDownloadTask(Object lock, Context context,
                           int networkType, DownloadDataInfo info,
                           DownloadController.DownloadCallback callback) {
        super(lock, context, networkType, info, callback);
    }

    @Override
    protected Response executeCall(OkHttpClient mClient, Request mRequest)
            throws IOException {
        LogUtil.logInfo("HnUpdateService", "netExecute:versionID=" +
                downloadInfo.getVersionId() + " ,Index=" + downloadInfo.getChunkIndex());
        // execute() blocks this thread until headers arrive and throws IOException on network
        // failure; the caller must close the returned response.
        return mClient.newCall(mRequest).execute();
    }
}
