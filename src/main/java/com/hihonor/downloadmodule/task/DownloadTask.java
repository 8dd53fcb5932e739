/*
 * Downloads one byte range of a file over OkHttp and writes it at its own offset in the target
 * file, saving progress through TaskDownloadDao and reporting to a DownloadCallback. run calls
 * downloadFragment, which calls startDownload; startDownload loops over attempts, and each attempt
 * runs executeRequest, then handleContinue, isContentLengthOk, readStream and writeBuffer.
 * Failures go through onFail and onPause, which reach the callback only on the last allowed
 * attempt or after five redirects; earlier failures stay silent so the loop can retry. markRetry
 * asks for a jittered delay and, on every third retry, a different URL. cancel sets a flag that
 * the read loop and the attempt loop check.
 */
package com.hihonor.downloadmodule.task;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.log.SensitiveDataMasker;
import com.hihonor.basemodule.net.HttpClientHelper;
import com.hihonor.basemodule.net.NetParament;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.downloadmodule.Constants;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;
import com.hihonor.downloadmodule.bean.DownloadTaskConstants;
import com.hihonor.downloadmodule.db.TaskDownloadDao;
import com.hihonor.downloadmodule.utils.DownloadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Downloads one fragment of a file with range requests, retrying on failure.
 */
public abstract class DownloadTask implements Runnable {

    /**
     * Read iterations between wifi-to-mobile checks in readStream. Because the check needs times >
     * 12, it first runs on the 14th read and then on every 13th read after that.
     */
    private static final int UNCOMPLETE_LEN = 12;

    /**
     * Value of networkType that, together with a live mobile network, lets isWifiToMobile pause
     * the download.
     */
    private static final int MOBILE_TO_MOBILE = 1;

    protected DownloadDataInfo downloadInfo;

    /**
     * Monitor used only to time the wait between retries; a notify on it from elsewhere ends the
     * delay early.
     */
    private final Object lock;

    private DownloadController.DownloadCallback callback;

    private Context context;

    /**
     * Attempts used so far, checked against downloadInfo.getRetryCount(). Setting it equal to that
     * limit has two effects: the next onPause or onFail reaches the callback, and after the loop's
     * increment the loop ends.
     */
    private int retryCount;

    /**
     * Redirects followed in this run. At 5 or more, handleRedirect gives up and onFail reports the
     * failure.
     */
    private int redirectRetryCount;

    /**
     * Current request URL. Redirects, updateSpareDownloadUrl and the too-many-redirects fallback
     * can each replace it.
     */
    private String url = "";

    private String cdnFrom = "";

    /**
     * Read buffer of 40960 bytes, reused for every read. The free-space threshold in
     * isSpaceNotAvailable matches its size.
     */
    private byte[] buffer = new byte[40960];

    private boolean redirected;

    private volatile AtomicBoolean stopped = new AtomicBoolean(false);

    private int statusCode = -1;

    private int networkType = -1;

    private RandomAccessFile outputFile;

    private InputStream inputStream;

    private Response response;

    /**
     * Absolute file offset of the next byte to write, not an offset within the fragment. It sets
     * both the Range start and the seek position.
     */
    private long bytesSoFar;

    /**
     * Exclusive end offset of the fragment; the Range header sends fragmentEnd - 1 because HTTP
     * ranges are inclusive.
     */
    private long fragmentEnd;

    private long fragmentSize;

    private boolean downloadComplete;

    private boolean retryDelayed = false;

    // true if we've received a throttling response from the server for the
    // current download
    private boolean throttled = false;

    private Map<String, String> headers = new HashMap<>();

    private String transferEncoding;

    /**
     * Content-Length of the latest response. It is reset to 0 only when startDownload begins, and
     * a missing or unparsable header leaves the earlier value.
     */
    private long contentLength = 0;

    /**
     * Cached JSON media type, created on first use by getJsonMediaType.
     */
    private MediaType requestBody;

    /**
     * Time of the last throttled progress sync in writeBuffer, which runs at most once per 1200
     * ms.
     */
    private long lastProgressTime;

    /**
     * Time of the last progress log line in syncToStorage, which logs at most once per 20 s.
     */
    private long lastSyncTime;

    /**
     * Bytes written since the last onProgress call. It is passed as the diff argument and then
     * reset.
     */
    private long unreportedBytes;

    /**
     * DownloadTask
     *
     * @param lock
     * @param context
     * @param networkType
     * @param downloadInfo
     * @param callback
     */
    public DownloadTask(Object lock, Context context, int networkType, DownloadDataInfo downloadInfo, DownloadController.DownloadCallback callback) {
        this.callback = callback;
        this.networkType = networkType;
        this.lock = lock;
        this.context = context;
        this.downloadInfo = downloadInfo;
    }

    /**
     * Acts only when retryCount is a non-zero multiple of 3, e.g. on retries 3, 6 and 9. A URL
     * containing /ota/ falls back to the plain download URL, which drops the client parameters
     * appended at start. Any other URL is replaced by what DownloadUtils returns, based on whether
     * the preset network parameters allow auto download on the current PLMN. An empty result keeps
     * the current URL.
     */
    private void updateSpareDownloadUrl() {
        if (callback != null && retryCount != 0 && retryCount % 3 == 0) {
            if (url.contains("/ota/")) {
                url = downloadInfo.getDownloadUrl();
                return;
            }
            boolean isCurrentPlmnSupportAutoDownload = false;
            NetParament netParament = NetworkUtils.getPresetNetParam();
            if (netParament != null) {
                isCurrentPlmnSupportAutoDownload = netParament.isCurrentPlmnSupportAutoDownload();
            }
            String newRequestUrl = DownloadUtils.getNewRequestUrl(downloadInfo, isCurrentPlmnSupportAutoDownload);
            LogUtil.logInfo("DownloadTask", "updateSpareDownloadUrl: newRequestUrl =" + newRequestUrl);
            if (!TextUtils.isEmpty(newRequestUrl)) {
                this.url = newRequestUrl;
            }
        }
    }

    /**
     * Writes len bytes from the buffer and returns true when the read loop must stop, either on
     * completion or on an error already reported. Example: a fragment from 1000 to 5000 has size
     * 4000, so writing 40 bytes at bytesSoFar 4960 gives 5000 - 1000 = 4000 and marks the fragment
     * SUCCESS.
     */
    private boolean writeBuffer(int len) {
        // The file is opened lazily, and again after each abortRequest, because abortRequest
        // closes the file and sets the field to null.
        if (outputFile == null) {
            try {
                String fullFileName = downloadInfo.getFullfileName();
                LogUtil.logInfo("DownloadTask", "write full file name = " + fullFileName + " , FileSize = " + fragmentSize);
                VendorFileUtils.createFileIfAbsent(fullFileName);
                outputFile = new RandomAccessFile(fullFileName, "rw");
            } catch (FileNotFoundException exc) {
                // downloading failure
                onFail(2010, "access fill not found");
                abortRequest();
                return true;
            }
        }
        try {
            // Seeking to the absolute offset on every write keeps data in place even when the file
            // has just been reopened at position 0.
            outputFile.seek(bytesSoFar);
            outputFile.write(buffer, 0, len);
            bytesSoFar += len;
            unreportedBytes += len;
            if (bytesSoFar - downloadInfo.getDownloadStart() == fragmentSize) {
                LogUtil.logInfo("DownloadTask", downloadInfo.getVersionId() +
                    " , index = " + downloadInfo.getChunkIndex() + " download success");
                syncToStorage();
                // Runs only after the sync, so the file is complete on disk when it is opened to
                // its readers; the file stays for verification.
                VendorFileUtils.setFileMode644(downloadInfo.getFullfileName());
                downloadComplete = true;
                downloadInfo.setDownloadStatus(Constants.DownloadStatus.SUCCESS.getValue());
                TaskDownloadDao.updateFragmentData(downloadInfo);
                abortRequest();
                return true;
            }
            // Between completion and errors, progress is synced and reported at most every 1200
            // ms, which bounds fsync and database writes.
            long now = SystemClock.elapsedRealtime();
            if (now - lastProgressTime > 1200L) {
                lastProgressTime = now;
                syncToStorage();
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "writeToFile: write " + e.getMessage());
            syncToStorage();
            // A write error with under 40960 bytes free is reported as a space pause (2009)
            // instead of the generic write pause (2004).
            if (isSpaceNotAvailable()) {
                LogUtil.logError("HnUpdateService", "onPause onFail no sapce");
                onPause(2009, "space not available");
                abortRequest();
                return true;
            }
            onPause(2004, "write access fill exception");
            abortRequest();
            return true;
        }
        return false;
    }

    /**
     * Streams the response body into the file until completion, end of stream, cancellation, an
     * error or a switch to mobile data. Each exit path closes resources through abortRequest or
     * through writeBuffer.
     */
    private void readStream() {
        LogUtil.logInfo("DownloadTask", downloadInfo.getVersionId() + ": writeToFile");
        if (response.body() == null) {
            abortRequest();
            return;
        }
        try {
            // If byteStream() throws, inputStream stays null, so the check below aborts the
            // attempt after the pause is recorded.
            inputStream = response.body().byteStream();
        } catch (IllegalStateException exc) {
            LogUtil.logError("HnUpdateService", "writeToFile:" + exc.getMessage());
            markRetry();
            onPause(2019, "stream request illegalexception");
        }
        if (inputStream == null) {
            abortRequest();
            return;
        }
        unreportedBytes = 0;
        int times = 0;
        int len = 0;
        do {
            try {
                len = inputStream.read(buffer);
                // Cancellation is checked after each read returns, so cancel takes effect within
                // one buffer read.
                if (stopped.get()) {
                    LogUtil.logInfo("DownloadTask", "downloading stop");
                    abortRequest();
                    return;
                }
            } catch (IOException exc) {
                LogUtil.logError("HnUpdateService", "writeToFile: read " + exc.getMessage());
                markRetry();
                syncToStorage();
                onPause(2016, "stream read ioexception");
                abortRequest();
                return;
            }

            // The wifi-to-mobile check runs only every few reads rather than on every buffer.
            if (times > UNCOMPLETE_LEN) {
                if (isWifiToMobile()) {
                    syncToStorage();
                    abortRequest();

                    // Setting stopped ends startDownload's loop, and a later run() returns at
                    // once. Forcing retryCount to the limit lets this onPause reach the callback.
                    cancel();
                    retryCount = downloadInfo.getRetryCount();
                    onPause(2022, "wifi to mobile");
                    return;
                }
                times = 0;
            }

            if (len > -1) {
                boolean isFileWritten = writeBuffer(len);
                // 下载完成或写入出错，跳出循环
                if (isFileWritten) {
                    break;
                }
                // After each successful write, the PowerKit network and CPU resource use is
                // applied for again so the download keeps running.
                PowerKitResourceManager.getInstance().reApplyForNetworkResourceUse("keepAlive download reApply");
                PowerKitResourceManager.getInstance().reApplyForCpuResourceUse("keepAlive download reApply");
            } else {
                // End of stream: progress is flushed first so the stored downloaded size matches
                // the file before success or a retry is chosen.
                syncToStorage();
                // End of stream: check whether the whole fragment arrived
                if (bytesSoFar - downloadInfo.getDownloadStart() == fragmentSize) {
                    LogUtil.logInfo("DownloadTask", downloadInfo.getVersionId() +
                        " , index = " + downloadInfo.getChunkIndex() + " download success");
                    downloadComplete = true;
                    downloadInfo.setDownloadStatus(Constants.DownloadStatus.SUCCESS.getValue());
                    TaskDownloadDao.updateFragmentData(downloadInfo);
                    abortRequest();
                } else {
                    markRetry();
                    onPause(2023, "read service end");
                }
                break;
            }
            times++;
        } while (len > -1);
    }

    /**
     * Releases the file, input stream and response and sets their fields to null. Repeated calls
     * are expected: the attempt loop's finally block calls it after every attempt, and a later
     * writeBuffer reopens the file.
     */
    private void abortRequest() {
        LogUtil.logInfo("DownloadTask", "abortRequest");

        VendorFileUtils.closeAccessFile(outputFile, "DownloadTask");
        outputFile = null;

        LogUtil.logInfo("DownloadTask", "abortRequest abort end");
        SystemInfoUtils.closeStream(inputStream, "DownloadTask");
        if (response != null) {
            SystemInfoUtils.closeStream(response, "DownloadTask");
        }
        this.response = null;
        this.inputStream = null;
    }

    private String appendClientParams(String url) {
        return url +
            "?downloadType=" + downloadInfo.getDownloadType() +
            "&clientType=tallavex" +
            "&clientVersion=" + DeviceInfoUtils.getOucAppVersion();
    }

    /**
     * Without a beta post entity, the request stays a GET and carries the stored headers only for
     * /ota/ URLs. With one, it becomes a POST with a JSON body. The beta header map is merged into
     * the stored headers for /ota/ URLs, so those headers also apply to later attempts and appear
     * in the request log. For other URLs the beta headers are added directly.
     */
    private void addHeaders(Request.Builder requester) {
        boolean isOtaServer = isOtaUrl(url);
        if (TextUtils.isEmpty(downloadInfo.getBetaPostEntity())) {
            if (headers != null && isOtaServer) {
                headers.forEach(requester::addHeader);
            }
        } else {
            requester.post(RequestBody.create(getJsonMediaType(), downloadInfo.getBetaPostEntity()));
            Map<String, String> strStrMap = JsonUtils.fromJsonType(downloadInfo.getBetaBlHeader(), DownloadTaskConstants.STRING_MAP_TYPE.getType());
            if (isOtaServer) {
                if (strStrMap != null) {
                    LogUtil.logInfo("HnUpdateService", "headerParam = " + SensitiveDataMasker.encryptHeaders(strStrMap));
                    headers.putAll(strStrMap);
                }
                if (headers != null) {
                    headers.forEach(requester::addHeader);
                }
            } else {
                if (strStrMap != null) {
                    LogUtil.logInfo("HnUpdateService", "headerParam not null");
                    strStrMap.forEach(requester::addHeader);
                }
            }
        }
    }

    /**
     * Performs one attempt: it builds a Range request from the current offset, runs it through
     * executeCall, parses the headers and dispatches on the status code. Example: with bytesSoFar
     * 2500 and fragmentEnd 5000, the header is "bytes=2500-4999".
     */
    private void executeRequest() {
        LogUtil.logInfo("DownloadTask", "executeRequest");
        OkHttpClient httpClient = HttpClientHelper.getClient(context, url);
        if (httpClient == null) {
            onFail(1003, "request client is null");
        } else {
            Request request;
            Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Range", "bytes=" + bytesSoFar
                    + "-" + (fragmentEnd - 1));
            addHeaders(builder);
            request = builder.build();
            LogUtil.logRequest("DownloadTask", "post:prepareDownloadRequest", request.url() + ":" + url, headers, downloadInfo.getBetaPostEntity());
            try {
                // Network and CPU resources are requested from PowerKit before the call so the
                // transfer can keep running.
                PowerKitResourceManager.getInstance().applyNetworkResource("keepAlive download reApply");
                PowerKitResourceManager.getInstance().applyCpuResource("keepAlive download reApply");
                response = executeCall(httpClient, request);
                parseResponseHeaders();
            } catch (IOException exc) {
                LogUtil.logError("HnUpdateService", "executeRequestAndWriteToFile:" + exc.getMessage());
                markRetry();
                abortRequest();
                onPause(1007, "request IOException");
                return;
            }
            // A null response from executeCall ends the attempt with no report and no retry mark,
            // and the loop moves on to the next attempt.
            if (response == null) {
                return;
            }

            // Check the status code
            statusCode = response.code();
            LogUtil.logInfo("DownloadTask", "executeRequestAndWriteToFile status code : " + statusCode);
            // Reset on each attempt because startDownload and onFail read it to decide whether
            // this attempt counts against the retry budget.
            redirected = false;
            if (isRedirectCode(statusCode)) {
                redirected = true;
                handleRedirect();
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // server is throttling requests: stop retrying this fragment
                throttled = true;
                retryCount = downloadInfo.getRetryCount();
                onPause(2025, "server throttling");
            } else if (isSuccessCode(statusCode)) {
                handleContinue(statusCode);
            } else {
                markRetry();
                onFail(1001, "request not success");
            }
        }
    }

    /**
     * Serialises a NetDescInfo with the current URL, its resolved host IP, protocol, last status
     * code and the dl-from header value into JSON for the callback.
     */
    private String buildErrorInfo(int errorCode, String errorMsg) {
        NetDescInfo errInfo = new NetDescInfo();
        errInfo.setTime(SystemInfoUtils.getCurrentTimeString());
        errInfo.setVersionId(downloadInfo.getVersionId());
        errInfo.setStatusCode(statusCode);
        errInfo.setCdnService(cdnFrom);
        errInfo.setDlDomain(NetworkUtils.getDownloadDomain(url));
        errInfo.setRequestUrl(url);
        errInfo.setProtocol(NetworkUtils.isHttpsUrl(url) ? "https" : "http");
        errInfo.setServerIp(NetworkUtils.resolveHostIp(url));
        errInfo.setErrorCode(errorCode);
        errInfo.setErrorMsg(errorMsg);
        return JsonUtils.toJson(errInfo);
    }

    private MediaType getJsonMediaType() {
        if (requestBody == null) {
            this.requestBody = MediaType.parse("application/json; charset=utf-8");
        }
        return requestBody;
    }

    /**
     * A non-empty dispatch URL takes priority over the regular download URL.
     */
    private String getRequestUrl(DownloadDataInfo mDownloadDataInfo) {
        String requestUrl;
        if (!TextUtils.isEmpty(mDownloadDataInfo.getDispatchDownloadUrl())) {
            requestUrl = mDownloadDataInfo.getDispatchDownloadUrl();
            LogUtil.logDebug("DownloadTask", "getRequestUrl：Start downloading url from dispatchDownloadUrl");
        } else {
            requestUrl = mDownloadDataInfo.getDownloadUrl();
            LogUtil.logDebug("DownloadTask", "getRequestUrl：Start downloading url from downloadUrl");
        }
        return requestUrl;
    }

    private void handleRedirect() {
        if (redirectRetryCount >= 5) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                updateSpareDownloadUrl();
            }
            url = downloadInfo.getSpareDownloadUrl();
            if (url == null) {
                url = downloadInfo.getDownloadUrl();
            }
            abortRequest();
            onFail(1008, "too many redirect");
        } else {

            // Redirect status, retry download with Location
            String location = response.headers().get("Location");
            if (!TextUtils.isEmpty(location)) {
                try {
                    URI uri = new URI(url);
                    URI newUri = uri.resolve(new URI(location));
                    url = newUri.toString();
                    LogUtil.logInfo("HnUpdateService", "handleRedirectStatus->newUri is " + url);
                } catch (URISyntaxException e) {
                    abortRequest();
                    redirectRetryCount = 5;
                    onFail(1005, "redirect url error");
                    return;
                }
                abortRequest();
                onFail(1009, "handleRedirectStatus retry");
                redirectRetryCount++;
            } else {

                // Parse failure, abort process request
                redirectRetryCount = 5;
                onFail(1008, "too many redirect");
            }
        }
    }

    /**
     * Rejects a zero length unless the response is chunked. Otherwise the announced length plus
     * what the fragment already holds must equal the fragment size. Example: a fragment from 1000
     * to 5000 resumed at 2500 needs Content-Length 2500; 2600 fails with 2020 and 2400 fails with
     * 2021.
     */
    private boolean isContentLengthOk() {
        // Check len
        if (contentLength == 0 && (transferEncoding == null || !"chunked".equalsIgnoreCase(transferEncoding))) {
            onFail(1006, "length is unknow");
            return false;
        }
        long sum = (contentLength + bytesSoFar - downloadInfo.getDownloadStart());
        LogUtil.logDebug("DownloadTask", "isContentLengthOk：sum = " + sum +
            " , mHeaderContentLength = " + contentLength + " , mBytesSoFar = " + bytesSoFar + " , mFragmentSize = " + fragmentSize);
        if (sum != fragmentSize) {
            if (sum > fragmentSize) {
                onFail(2020, "length is lager ");
            } else {
                onFail(2021, "length is shorter ");
            }
            abortRequest();
            return false;
        }
        return true;
    }

    private boolean isOtaUrl(String url) {
        return (!TextUtils.isEmpty(url) && url.contains("/ota/"));
    }

    /**
     * Counts the data and external partitions together, and compares the total against one buffer
     * of 40960 bytes.
     */
    private boolean isSpaceNotAvailable() {
        return (StorageUtils.getDataAvailableSize() + StorageUtils.getExternalAvailableSize()) < 40960L;
    }

    /**
     * All three conditions must hold: the fragment opts into pausing on a move to mobile data, the
     * task's network type matches MOBILE_TO_MOBILE, and the device is on mobile data now.
     */
    private boolean isWifiToMobile() {
        return downloadInfo.isNeedWifiToMobilePaused() && networkType == MOBILE_TO_MOBILE && NetworkUtils.isMobileNetworkType();
    }

    /**
     * Without a network, the failure becomes pause 2003. Redirect failures reach the callback only
     * once redirectRetryCount is at least 5. Other failures reach it only when retryCount equals
     * the limit, i.e. on the last attempt. Before the callback, the fragment is saved as FAIL.
     * Earlier failures are only logged, and the loop retries.
     */
    private void onFail(int errorCode, String errorMsg) {
        LogUtil.logError("HnUpdateService", "onFail " + errorMsg + "retryCount =" + retryCount);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.logError("HnUpdateService", "onFail no network");
            onPause(2003, "net not available");
        } else {
            String errorInfo = buildErrorInfo(errorCode, errorMsg);
            if (redirected) {
                LogUtil.logDebug("HnUpdateService", "mRedirectTag onFail mRedirectRetryCount=" + redirectRetryCount);
                if (callback != null && redirectRetryCount >= 5) {
                    downloadInfo.setDownloadStatus(Constants.DownloadStatus.FAIL.getValue());
                    TaskDownloadDao.updateFragmentData(downloadInfo);
                    callback.onFail(errorInfo);
                }
            } else {
                LogUtil.logDebug("HnUpdateService", "onFail mDownloadCallback mRetryCount= " + retryCount);
                if (callback != null && retryCount == downloadInfo.getRetryCount()) {
                    downloadInfo.setDownloadStatus(Constants.DownloadStatus.FAIL.getValue());
                    TaskDownloadDao.updateFragmentData(downloadInfo);
                    callback.onFail(errorInfo);
                }
            }
        }
    }

    /**
     * Acts only on the last allowed attempt. Pause 2022 is passed on without changing the stored
     * status. Without a network, the code is replaced by 2003, also without storing a status. Any
     * other pause is saved as PAUSE before the callback.
     */
    private void onPause(int errorCode, String errorMsg) {
        LogUtil.logError("HnUpdateService", "onPause " + errorMsg + "retryCount =" + retryCount);
        if (callback != null && retryCount == downloadInfo.getRetryCount()) {
            if (errorCode == 2022) {
                callback.onPause(errorCode, errorMsg);
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtil.logError("HnUpdateService", "onPause onFail no network");
                callback.onPause(2003, "net not available");
            } else {
                downloadInfo.setDownloadStatus(Constants.DownloadStatus.PAUSE.getValue());
                TaskDownloadDao.updateFragmentData(downloadInfo);
                callback.onPause(errorCode, errorMsg);
            }
        }
    }

    /**
     * Content-Length is read only when there is no Transfer-Encoding header, and a parse error
     * keeps the previous value. cdnFrom is null when the response has no dl-from header.
     */
    private void parseResponseHeaders() {
        if (response == null) {
            return;
        }

        Headers heads = response.headers();
        transferEncoding = heads.get("Transfer-Encoding");
        String lengthStr = heads.get("Content-Length");
        if (!TextUtils.isEmpty(lengthStr) && transferEncoding == null) {
            LogUtil.logDebug("HnUpdateService", "parseResponseHeaderInfo-- run length is " + lengthStr);
            try {
                contentLength = Long.parseLong(lengthStr);
            } catch (NumberFormatException e) {
                LogUtil.logError("HnUpdateService", "parse length error");
            }
        }
        cdnFrom = heads.get("dl-from");
        LogUtil.logDebug("HnUpdateService", "parseResponseHeaderInfo diFrom is " + cdnFrom);
    }

    private void handleContinue(int statusCode) {
        // 2xx codes other than 200 and 206 count as failures, because the writer needs the
        // requested range or the full body.
        if (statusCode != HttpURLConnection.HTTP_PARTIAL && statusCode != HttpURLConnection.HTTP_OK) {
            markRetry();
            onFail(2018, "continue download code error");
        } else if (isContentLengthOk()) {
            readStream();
        }
    }

    /**
     * Waits 2000 ms between attempts unless the server throttled the task. After markRetry, it
     * adds a random 0 to 8000 ms, because nextInt(10000) % 8001 is at most 8000, so the wait is
     * 2000 to 10000 ms. If no strong random source exists, the exception is thrown before the
     * wait, so there is no delay.
     */
    private void retryDelay() {
        if (retryCount <= downloadInfo.getRetryCount() && !throttled) {
            try {
                int time = 2000;
                if (retryDelayed) {
                    time = time +
                        SecureRandom.getInstanceStrong().nextInt(10000) % 8001;
                    retryDelayed = false;
                }
                LogUtil.logInfo("DownloadTask", "startDownload recount =" + retryCount + " time =" + time);
                synchronized (lock) {
                    lock.wait(time);
                }
            } catch (InterruptedException | NoSuchAlgorithmException exc) {
                // interrupted or no strong random source: only log
                LogUtil.logError("DownloadTask", "retryDelayDownload exception");
            }
        }
    }

    private String normalizeContentType(String contentTypeHdr) {
        if (TextUtils.isEmpty(contentTypeHdr)) {
            return "";
        }
        String contentType = contentTypeHdr.trim();
        if (TextUtils.isEmpty(contentType)) {
            return "";
        }
        String contentTypeStr = contentType.toLowerCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(contentTypeStr)) {
            return "";
        } else {
            int semicolonPos = contentTypeStr.indexOf(';');
            if (semicolonPos != -1) {
                return contentTypeStr.substring(0, semicolonPos);
            }
        }
        return contentTypeStr;
    }

    /**
     * Acts only when a network is available: it asks for the jittered delay and may switch to a
     * spare URL.
     */
    private void markRetry() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            retryDelayed = true;
            updateSpareDownloadUrl();
        }
    }

    /**
     * Runs the attempt loop for the fragment. Each run resets the counters, resumes from the
     * stored progress and saves DOWNLOADING before the first attempt.
     */
    private void startDownload() {
        retryCount = 0;
        redirectRetryCount = 0;
        // Resumes after stored progress, e.g. start 1000 with 1500 bytes already downloaded gives
        // bytesSoFar 2500.
        bytesSoFar = downloadInfo.getDownloadStart() + downloadInfo.getDownloadedSize();
        fragmentEnd = downloadInfo.getDownloadEnd();
        fragmentSize = downloadInfo.getDownloadEnd() - downloadInfo.getDownloadStart();
        downloadComplete = false;
        contentLength = 0;
        LogUtil.logInfo("DownloadTask", "startDownload:versionID=" + downloadInfo.getVersionId() +
            " ,Index=" + downloadInfo.getChunkIndex() +
            " ,downloadType=" + downloadInfo.getDownloadType() +
            " ,mBytesSoFar=" + bytesSoFar +
            " ,FragmentStart=" + downloadInfo.getDownloadStart() +
            " ,fragmentEnd=" + fragmentEnd +
            " ,FragmentDownloadedSize=" + downloadInfo.getDownloadedSize());
        url = getRequestUrl(downloadInfo);
        // For /ota/ URLs, the request headers are fetched and the client parameters appended once
        // per run, not once per attempt.
        if (isOtaUrl(url)) {
            headers = DownloadUtils.getRequestHeaders();
            url = appendClientParams(url);
        }
        downloadInfo.setDownloadStatus(Constants.DownloadStatus.DOWNLOADING.getValue());
        TaskDownloadDao.updateFragmentData(downloadInfo);
        // retryCount runs from 0 to the limit inclusive, so a limit of 3 allows up to 4 counted
        // attempts; redirects are not counted here.
        while (retryCount <= downloadInfo.getRetryCount()) {
            if (downloadComplete || stopped.get()) {
                LogUtil.logInfo("DownloadTask", "startDownload:break,top " + downloadInfo.getVersionId() + " mBytesSoFar = " + bytesSoFar);
                break;
            }

            // Each precondition failure forces retryCount to the limit, so its pause reaches the
            // callback, and then leaves the loop.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                retryCount = downloadInfo.getRetryCount();
                onPause(2003, "net not available");
                LogUtil.logInfo("DownloadTask", "startDownload:net not available , " + downloadInfo.getVersionId() + " mBytesSoFar = " + bytesSoFar);
                break;
            }

            if (isSpaceNotAvailable()) {
                retryCount = downloadInfo.getRetryCount();
                onPause(2009, "space not available");
                LogUtil.logInfo("DownloadTask", "startDownload:space not available, " + downloadInfo.getVersionId() + " mBytesSoFar = " + bytesSoFar);
                break;
            }

            if (isWifiToMobile()) {
                retryCount = downloadInfo.getRetryCount();
                onPause(2022, "wifi to mobile");
                LogUtil.logInfo("DownloadTask", "startDownload:wifi to mobile, " + downloadInfo.getVersionId() + " mBytesSoFar = " + bytesSoFar);
                break;
            }

            try {
                executeRequest();
            } finally {
                // Close the request if it hasn't been already
                abortRequest();
            }
            File file = new File(downloadInfo.getFullfileName());
            if (file.exists()) {
                LogUtil.logInfo("DownloadTask", "versionId= " + downloadInfo.getVersionId() + " ,end fileLength = " + file.length());
            }
            if (downloadComplete || stopped.get() || throttled) {
                LogUtil.logInfo("DownloadTask", "startDownload:break, " + downloadInfo.getVersionId() + " mBytesSoFar = " + bytesSoFar);
                break;
            }
            // Set the retry count
            retryCount++;
            // Undoing the increment after a redirect means redirects spend redirectRetryCount
            // instead of the retry budget.
            if (redirected) {
                retryCount--;
            }
            LogUtil.logInfo("DownloadTask", "startDownload recount =" + retryCount);
            // Wait then continue
            retryDelay();
        }
    }

    /**
     * Flushes the file to disk, stores the downloaded size relative to the fragment start, reports
     * it with the unreported delta and saves it. If the fsync throws, reporting and saving are
     * skipped for this call.
     */
    private void syncToStorage() {
        try {
            if (outputFile != null) {
                outputFile.getFD().sync();
            }
            if (callback != null) {
                downloadInfo.setDownloadedSize(bytesSoFar - downloadInfo.getDownloadStart());
                callback.onProgress(downloadInfo.getDownloadedSize(), unreportedBytes);
                TaskDownloadDao.updateFragmentData(downloadInfo);
                unreportedBytes = 0;
            }
            long now = SystemClock.elapsedRealtime();
            if (now - lastSyncTime > 20000L) {
                lastSyncTime = now;
                LogUtil.logInfo("DownloadTask", downloadInfo.getVersionId() + ": download sync , mBytesSoFar = " + bytesSoFar);
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "syncToStorage->IOException trying to sync failed: ", e);
        }
    }

    /**
     * downloadFragment
     *
     * @return boolean
     */
    protected boolean downloadFragment() {
        try {
            startDownload();
        } catch (Exception exc) {
            LogUtil.logDebug("DownloadTask", "other Exception" + exc.getMessage());
            String errorInfo = buildErrorInfo(1004, "other error");
            callback.onFail(errorInfo);
        }
        return downloadComplete;
    }

    @Override
    public void run() {
        // A task cancelled before it started does not run at all.
        if (stopped.get()) {
            LogUtil.logDebug("DownloadTask", "The thread has been interrupted and is not allowed to run.");
            return;
        }
        downloadFragment();
    }

    /**
     * cancel
     */
    public void cancel() {
        stopped.set(true);
    }

    private boolean isRedirectCode(int code) {
        return code >= 300 && code < 400;
    }

    private boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    /**
     * Supplied by subclasses to perform the HTTP call. An IOException leads to a retry with pause
     * 1007; a null return ends the attempt silently.
     */
    protected abstract Response executeCall(OkHttpClient httpClient, Request request) throws IOException;
}
