/*
 * Holds the outcome of one HTTP download: the body bytes copied from an OkHttp Response up to a
 * byte limit, plus headers and a status code that the caller sets separately. Content is replaced
 * only after a successful copy, and getContent hands out a clone so callers cannot change the
 * stored bytes.
 */
package com.hihonor.basemodule.net;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download response
 */
public class DownloadResponse {
    /**
     * Starts empty rather than null so getContent can always clone, and stays empty if loadContent
     * fails or is never called.
     */
    private byte[] content = new byte[0];

    private Headers headers = null;

    /**
     * Stays -1 until setResponseCode is called.
     */
    private int responseCode = -1;

    public byte[] getContent() {
        return content.clone();
    }

    public Headers getHeaders() {
        return headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * set content
     *
     * @param response response
     * @param contentLength maximum number of bytes to copy
     */
    public void loadContent(Response response, long contentLength) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (response == null) {
            LogUtil.logError("HnUpdateService", "setContent response is null");
            return;
        }

        try {
            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                LogUtil.logError("HnUpdateService", "setContent responseBody is null");
                return;
            }
            inputStream = responseBody.byteStream();
            // When the copy reports failure, content keeps its previous value, so partly copied
            // bytes are never stored.
            if (!IoUtils.copyStreamWithLimit(inputStream, byteArrayOutputStream, contentLength)) {
                LogUtil.logDebug("HnUpdateService", "setContent copyData fail");
                return;
            }
            content = byteArrayOutputStream.toByteArray();
        } finally {
            // Runs on every path, including the early return for a missing body, so both streams
            // are closed however the method exits.
            IoUtils.closeStream(inputStream, "close inputStream");
            IoUtils.closeStream(byteArrayOutputStream, "close byteArrayOutputStream");
        }

        LogUtil.logDebug("HnUpdateService", "setContent already!");
    }

    public void setHeaders(Headers header) {
        headers = header;
    }

    public void setResponseCode(int rspCode) {
        responseCode = rspCode;
    }
}
