/*
 * Answers a chunk request from a local upgrade file rather than the network, returning a synthetic
 * 206 response through the inherited executeCall hook. buildLocalResponse locates the file from
 * the download URL, and parseRange turns the request's Range header into an inclusive byte pair
 * clamped to the file. That same pair drives both the Content-Length header and a body that
 * streams only those bytes via RangedFileSource. A missing file surfaces as
 * Resources.NotFoundException, an unchecked exception, not IOException.
 */
package com.hihonor.downloadmodule.task;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;
import com.hihonor.downloadmodule.utils.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import okio.BufferedSource;
import okio.Okio;

public class LocalDownloadTask extends DownloadTask {

    public LocalDownloadTask(Object lock, Context context, int networkType,
            DownloadDataInfo info, DownloadController.DownloadCallback callback) {
        super(lock, context, networkType, info, callback);
    }

    private String getMimeType(File file) {
        String fileName = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension;
        // "update.zip" yields "zip".
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    private ResponseBody createRangeBody(File file, Pair<Long, Long> range) {
        long start = range.first;
        long end = range.second;

        // The body's content type is fixed to application/zip, independent of the Content-Type
        // header computed from the file extension.
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/zip");
            }

            @Override
            public long contentLength() {
                LogUtil.logInfo("HnUpdateService",
                    "parseRangeHeaderFormRequest, length " + (end - start + 1));
                // Range bounds are inclusive, so (0, 1023) gives 1024; an empty file with no Range
                // header gives (0, -1) and a length of 0.
                return end - start + 1;
            }

            private BufferedSource cachedSource;

            @NonNull
            @Override
            public BufferedSource source() {
                // Caching keeps the file opened once however many times the body is read; the file
                // is only opened on this first call, not when the response is built.
                if (cachedSource != null) {
                    return cachedSource;
                }
                try {
                    // 使用自定义的 RangedFileSource 来读取指定的字节范围
                    cachedSource = Okio.buffer(new RangedFileSource(file, start, end));
                    return cachedSource;
                } catch (IOException e) {
                    // source() cannot throw a checked exception, so a failure to open the file or
                    // skip to start is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    private Headers createResponseHeaders(File file, Pair<Long, Long> range) {
        if (file == null) {
            return new Headers.Builder().build();
        }

        String contentLength = String.valueOf(range.second - range.first + 1);
        LogUtil.logInfo("HnUpdateService", "parseRangeHeaderFormRequest, contentLength = "
            + contentLength);
        return new Headers.Builder()
                .add("Content-Type", getMimeType(file))
                .add("Content-Length", contentLength)
                .add("Accept-Ranges", "bytes")
                .add("dl-from", "")
                .build();
    }

    private Response buildLocalResponse(Request request) {
        String downUrl = downloadInfo.getDownloadUrl();
        File file = DownloadUtils.getLocalUpgradeFile(downUrl);

        LogUtil.logInfo("HnUpdateService", "localeDownloadExecute:versionID="
            + downloadInfo.getVersionId() + " ,Index=" + downloadInfo.getChunkIndex());
        if (!file.exists()) {
            LogUtil.logError("HnUpdateService","localeDownloadExecute:Local file not found.");
            throw new Resources.NotFoundException("local file not found");
        }

        Response.Builder responseBuilder = new Response.Builder();
        // The pair is computed once and shared by headers and body, so the Content-Length header
        // and the body's contentLength agree.
        Pair<Long, Long> range = parseRange(request.headers(), file.length());
        Headers headers = createResponseHeaders(file, range);
        ResponseBody body = createRangeBody(file, range);

        // The status is 206 even when the request had no Range header and the whole file is
        // returned.
        return responseBuilder
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(206)
                .message("OK")
                .headers(headers)
                .body(body)
                .build();
    }

    private Pair<Long, Long> parseRange(Headers headers, long fileSize) {
        String rangeHeader = headers.get("Range");
        Long start = 0L;
        Long end;
        // 如果没有 range 头部，则默认返回整个文件的内容
        if (rangeHeader == null) {
            return new Pair<>(start, fileSize - 1);
        }

        // 使用正则表达式解析 Range 头部
        Matcher matcher = DownloadUtils.BYTES_RANGE_PATTERN.matcher(rangeHeader);
        // Only the first match is used; group 1 is the start and group 2 the optional end. When
        // the header matches, a 1000-byte file gives (100, 999) for "bytes=100-", is clamped to
        // (0, 999) for "bytes=0-5000", and becomes (100, 100) for "bytes=100-50".
        if (matcher.find()) {
            start = Long.parseLong(Objects.requireNonNull(matcher.group(1)));
            if (matcher.group(2) != null) {
                end = Long.parseLong(Objects.requireNonNull(matcher.group(2)));
            } else {
                end = fileSize - 1;
            }
            // 确保 end 不小于 start，且不超过文件末尾
            end = Math.min(Math.max(start, end), fileSize - 1);
            return new Pair<>(start, end);
        }

        // 默认返回整个文件的内容
        return new Pair<>(start, fileSize - 1);
    }

    @Override
    protected Response executeCall(OkHttpClient okHttpClient, Request okHttpRequest)
            throws IOException {
        return buildLocalResponse(okHttpRequest);
    }
}
