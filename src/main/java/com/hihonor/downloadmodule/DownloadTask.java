/*
 * Runs one keyed download job: it merges the items the callback supplies with the rows stored for
 * the key, downloads each unfinished item in order on the thread pool, then verifies file
 * checksums. startDownload builds one Callable per item, and each Callable runs downloadFile.
 * downloadFile may refresh the item's URL, then hands the item to a FragmentDownloadController and
 * records progress, failure and pauses in TaskDownloadDao. taskCount keeps a second run from
 * starting while one is active, and downloadStatus lets pauseDownload and cancelDownload stop the
 * job between items. When every item has succeeded, verifyCheckPrepare hashes the files on a pool
 * thread and reports the result on the main thread.
 */
package com.hihonor.downloadmodule;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.log.SensitiveDataMasker;
import com.hihonor.basemodule.net.DownloadResponse;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.Callback;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.EncryptUtils;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;
import com.hihonor.downloadmodule.db.TaskDownloadDao;
import com.hihonor.downloadmodule.refreshurl.RefreshUrlResponse;
import com.hihonor.downloadmodule.refreshurl.RefreshUrlResponseData;
import com.hihonor.downloadmodule.task.DownloadController;
import com.hihonor.downloadmodule.task.FragmentDownloadController;
import com.hihonor.downloadmodule.utils.DownloadUtils;
import ouc.update.UpdateServiceHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask {
    private static final String TAG = "DownloadTask";
    /**
     * Acts as a run guard: startDownload only proceeds when it is 0 and raises it to 1. It is
     * lowered again when there is nothing to download, when the sequential run fails, or when
     * verification posts its result.
     */
    private final AtomicInteger taskCount;

    /**
     * 下载管理；
     */
    private volatile DownloadController worker;
    /**
     * Holds a lock only while a download started on Wi-Fi is running; releaseWifiLock sets it back
     * to null.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Version of the item currently being downloaded; the progress, pause and fail handlers write
     * their database updates under this id.
     */
    private String versionId;
    private String taskKey;
    /**
     * Byte totals and a whole percentage for all items of the task, seeded from the stored
     * progress in startDownload and advanced by the worker's progress callback.
     */
    private long totalSize = 0L;
    private long currentSize = 0L;
    private int progress = 0;
    private int pauseCode;
    private Context context;
    private TaskDownloadDao dbManager;

    /**
     * Items this run will process, filled by insertDownloadData; only the first run of an instance
     * fills it from the database, later runs reuse its contents.
     */
    private List<DownloadData> dataList = new LinkedList<>();
    private List<Callable<Boolean>> taskList = new LinkedList<>();
    private DownloadCallback callback;
    /**
     * Set while a verification pass is queued or running so that verifyCheckPrepare schedules it
     * only once; cleared in the main-thread runnables that report the verification result.
     */
    private AtomicBoolean verifyPrepared;
    /**
     * 0 means the run may proceed; pauseDownload and cancelDownload store their status value here,
     * and downloadFile treats any positive value as a request to stop.
     */
    private AtomicInteger downloadStatus;
    private String pauseReason;

    /**
     * Binds the instance to one task key, so every database query and update below is scoped to
     * that key; the raw callback is always wrapped in DownloadCallback.
     */
    public DownloadTask(String task_key, IDownloadCallback rawCallback) {
        taskCount = new AtomicInteger();
        verifyPrepared = new AtomicBoolean();
        downloadStatus = new AtomicInteger();
        pauseReason = null;
        LogUtil.logInfo(TAG, "startDownload :DownloadTask init ");
        context = UpdateServiceHelper.getApplication();
        taskKey = task_key;
        dbManager = new TaskDownloadDao(taskKey);
        callback = new DownloadCallback(rawCallback);
    }

    public void start() {
        // Work started from the main thread is moved to the pool so that database queries and
        // network transfers never run on the UI thread; calls from other threads download directly
        // on the calling thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    startDownload();
                }
            });
        } else {
            startDownload();
        }
    }

    private static boolean isSameVersion(DownloadData newData, DownloadData exist) {
        return exist.getVersionId().equals(newData.getVersionId());
    }

    /**
     * An item counts as new when no stored row for the task has the same version id, so a repeated
     * version is never inserted twice.
     */
    private static boolean isNewData(List<DownloadData> current_daList, DownloadData newData) {
        //本次任务有数据，且下载状态涵盖；判定相同的版本包不再记录
        return current_daList.parallelStream().noneMatch((exist) -> isSameVersion(newData, exist));
    }

    private void updateWifiPausedState(DownloadData downloadData) {
        dbManager.setWifiToMobilePaused(downloadData.getVersionId(), downloadData.isNeedWifiToMobilePaused());
    }

    private static void setDownloadType(int downloadType, DownloadData it) {
        it.setDownloadType(downloadType);
    }

    /**
     * Picks one of three cases. Example: stored A,B and supplied A,B gives no new items, so only
     * the Wi-Fi pause flags and download type are refreshed. Stored A,B and supplied A,C adds only
     * C. No stored rows replaces everything with the supplied list.
     */
    private void insertDownloadData() {
        List<DownloadData> downloadData = callback.getDownloadDataList();
        if (!IoUtils.isListNotEmpty(downloadData)) {
            LogUtil.logInfo(TAG, "insertDownloadData, downloadData is null");
            return;
        }

        List<DownloadData> current_daList = TaskDownloadDao.queryDownloadData(context, taskKey);
        List<DownloadData> diffDataList = downloadData.parallelStream().filter(item -> isNewData(current_daList, item)).collect(Collectors.toList());
        // All supplied versions already exist, so the stored rows are reused. The Wi-Fi-to-mobile
        // flag is copied from the new data, and every item takes the download type of the first
        // supplied item.
        if (current_daList.size() > 0 && diffDataList.size() == 0) {
            downloadData.forEach(this::updateWifiPausedState);
            LogUtil.logInfo(TAG, "has download item");
            if (dataList.isEmpty()) {
                dataList.addAll(TaskDownloadDao.queryDownloadData(context, taskKey));
            }
            if (IoUtils.isListNotEmpty(dataList)) {
                int downloadType = downloadData.get(0).getDownloadType();
                dataList.forEach(it -> setDownloadType(downloadType, it));
            }
        } else if (current_daList.size() > 0 && diffDataList.size() > 0) {
            LogUtil.logInfo("DownloadTask", "insertDownloadData: add data; downloadData size = " + downloadData.size()
                    + " , currentDownloadData size = " + current_daList.size()
                    + " , diffDataList size = " + diffDataList.size());
            dataList.addAll(diffDataList);
            dbManager.insertDownloadData(diffDataList);
        } else {//本地计划包数量为0则清空
            dataList.clear();
            dataList.addAll(downloadData);
            TaskDownloadDao.clearDownloadItems(context, taskKey);
            dbManager.insertDownloadData(downloadData);
        }
    }

    private Callable<Boolean> createCallable(DownloadData data) {
        return () -> downloadFile(data);
    }

    private static String getFirstUri(RefreshUrlResponseData data) {
        List<String> uriList = data.getUriList();
        if (IoUtils.isListNotEmpty(uriList)) {
            return uriList.get(0);
        }
        return null;
    }

    /**
     * The check and increment of taskCount happen under the monitor, so two concurrent calls
     * cannot both see 0 and start two runs. Resetting downloadStatus to 0 clears a pause or cancel
     * left over from an earlier run.
     */
    private void startDownload() {
        synchronized (this) {
            int downloadTaskCount = taskCount.get();
            LogUtil.logInfo(TAG, "download task count =" + downloadTaskCount);
            if (downloadTaskCount > 0) {
                notifyAll();
                return;
            } else {
                taskCount.incrementAndGet();
                downloadStatus.set(0);
            }
        }

        insertDownloadData();
        // No items means no run: the guard count is given back so a later start() can proceed.
        if (!IoUtils.isListNotEmpty(dataList)) {
            taskCount.decrementAndGet();
            LogUtil.logInfo(TAG, "mDataList is null or empty");
            return;
        }

        LogUtil.logInfo(TAG, "startDownload:currentStatus = " + this.dbManager.getDownloadStatus(context, taskKey)
                + ",Tasks_size =  " + this.taskList.size() + " , count =" + taskCount.get());
        PowerKitResourceManager.getInstance().applyCpuResource("keepAlive download");
        taskList.clear();
        int successfulCount = 0;
        // Items whose stored status is SUCCESS are counted and skipped, so a resumed task only
        // queues the unfinished versions.
        for (DownloadData data : dataList) {
            if (data == null) {
                continue;
            }

            int currentItemStatus = this.dbManager.getDownloadStatusOfVersion(context, taskKey, data.getVersionId());
            if (currentItemStatus == Constants.DownloadStatus.SUCCESS.getValue()) {
                successfulCount++;
                continue;
            }

            LogUtil.logInfo(TAG, "startDownload currentItemStatus =" + currentItemStatus);
            Callable<Boolean> callable = this.createCallable(data);
            this.taskList.add(callable);
        }

        // The stored progress holds the downloaded size at index 0 and the total size at index 1.
        // For 250 of 1000 bytes, progress is (250 / 1000f) * 100 = 25. With a total of 0, float
        // division gives NaN for 0/0, which casts to 0.
        long[] processArray = this.dbManager.getDownloadProgress(context, taskKey);
        currentSize = processArray[0];
        totalSize = processArray[1];
        progress = (int) ((currentSize / (float) totalSize) * 100);

        callback.onStart();
        LogUtil.logInfo(TAG, "startDownload:mCurrentDownloadSize "
                + currentSize + ",mTotalSize =  " + totalSize);
        // Every item was already downloaded, so verification starts at once without taking the
        // Wi-Fi lock or network resource. taskCount stays raised until the verification result is
        // posted.
        if (successfulCount > 0 && successfulCount == dataList.size()) {
            LogUtil.logInfo(TAG, "download successful");
            callback.onDownloadFinished();
            verifyCheckPrepare("");
            taskList.clear();
            return;
        }

        acquireWifiLock();
        PowerKitResourceManager.getInstance().applyNetworkResource("keepAlive download");
        // The queued callables run one after another, and onResult receives their combined
        // Boolean. The network resource and Wi-Fi lock are released in every case; the CPU
        // resource is released here only on failure, because on success the verification runnable
        // releases it.
        ThreadPoolManager.getInstance().executeSequential(taskList, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                LogUtil.logInfo(TAG, "download mainThreadCallback =" + result + " " + taskKey);
                PowerKitResourceManager.getInstance().unapplyNetworkResource();
                releaseWifiLock();

                if (result) {
                    callback.onDownloadFinished();
                    verifyCheckPrepare("");
                } else {
                    PowerKitResourceManager.getInstance().unapplyCpuResource();
                }

                taskList.clear();
                // On success the guard count is not lowered here; verifyCheck lowers it when it
                // posts its result, so no new run can start before verification ends.
                if (!result) {
                    taskCount.decrementAndGet();
                }
                worker = null;
                downloadStatus.set(0);
            }
        });
    }

    /**
     * Called on a pool thread for one item. downloadStatus is checked before any work and again
     * after the worker is built, so a pause or cancel that arrives in between still stops the
     * item. Returns true only when the worker reports the whole item downloaded.
     */
    private Boolean downloadFile(final DownloadData data) throws Exception {
        int currentDownloadStatus = downloadStatus.get();
        if (currentDownloadStatus > 0) {
            LogUtil.logInfo(TAG, "Not Init Download process terminated;"
                    + " no download thread required. currentDownloadStatus = " + currentDownloadStatus);
            stopProcess(currentDownloadStatus, data, false);
            return false;
        }

        versionId = data.getVersionId();
        // Marked DOWNLOADING before the URL refresh, so a refresh failure leaves it to
        // pauseDownload, called inside refreshDownloadUrl, to overwrite this status with PAUSE.
        dbManager.setDownloadStatus(this.versionId, Constants.DownloadStatus.DOWNLOADING);
        DownloadDataExt extInfo;
        //获取扩展信息，需要时刷新下载url
        extInfo = this.callback.getDownloadDataExt(data.getVersionType(), this.versionId);
        if (extInfo != null) {
            RefreshDownloadUrlParams refreshParams = extInfo.refreshDownloadUrlParams;
            if (refreshParams != null && !this.refreshDownloadUrl(data, refreshParams)) {
                return false;
            }
        }

        // Reports the stored percentage once before any bytes arrive for this item.
        callback.onProgress(this.versionId, this.progress);//for start
        // The byte count already stored for this version is passed to both DownloadUtils and the
        // controller, so an interrupted item continues where it stopped.
        long mCurrentDownloadSize = dbManager.getDownloadSize(this.versionId);
        List<DownloadDataInfo> downloadData;

        downloadData = DownloadUtils.getDownloadInfos(mCurrentDownloadSize, data);
        //下载引擎
        this.worker = new FragmentDownloadController(mCurrentDownloadSize, downloadData, this);
        currentDownloadStatus = downloadStatus.get();
        if (currentDownloadStatus > 0) {
            LogUtil.logInfo(TAG, "Init Download process terminated;"
                    + " no download thread required. currentDownloadStatus = " + currentDownloadStatus);
            stopProcess(currentDownloadStatus, data, true);
            return false;
        }
        boolean downLoadResult = this.worker.canDownload(context, new DownloadController.DownloadCallback() {
            @Override
            public void onProgress(long currentSize, long pauseResumeDownloadCurrentSize) {
                DownloadTask.this.dbManager.setDownloadSize(DownloadTask.this.versionId, currentSize);
                //计算补充
                DownloadTask.this.currentSize += pauseResumeDownloadCurrentSize;
                DownloadTask.this.progress = (int) (((float) DownloadTask.this.currentSize / DownloadTask.this.totalSize) * 100);
                //更新下载进度
                String builder = "updateDownloadSize =" +
                        currentSize +
                        ", downloadSize = " +
                        currentSize +
                        ",stepSize= " +
                        pauseResumeDownloadCurrentSize +
                        " ,mTotalSize = " +
                        DownloadTask.this.totalSize +
                        ",mProgress = " +
                        DownloadTask.this.progress;
                LogUtil.logDebug(TAG, builder);
                if (DownloadTask.this.progress > 100) {
                    DownloadTask.this.progress = 100;
                }
                callback.onProgress(versionId, progress);
            }

            @Override
            public void onFail(String failReason) {
                DownloadTask.this.dbManager.setFailReason(DownloadTask.this.versionId, failReason);
                DownloadTask.this.dbManager.setDownloadStatus(DownloadTask.this.versionId, Constants.DownloadStatus.FAIL);
                DownloadTask.this.callback.onFail(failReason);
                DownloadTask.this.cancelDownload();
            }

            @Override
            public void onPause(int code, String message) {
                DownloadTask.this.pauseDownload(code, message);
            }
        });
        LogUtil.logInfo(TAG, "download result =" + downLoadResult);
        //更新状态；
        if (downLoadResult) {
            dbManager.setDownloadStatus(this.versionId, Constants.DownloadStatus.SUCCESS);
            if (callback != null) {
                callback.onItemDownloaded();
            }
        }
        return downLoadResult;
    }

    /**
     * An empty mode falls back to SHA-256. Items without a checksum count as passed. The first
     * mismatch reports onVerifyFail and stops the loop, and i then stays below the list size.
     * Every outcome posts its callback on the main thread and lowers taskCount there.
     */
    private void verifyCheck(String hashCode) {
        if (TextUtils.isEmpty(hashCode)) {
            hashCode = EncryptUtils.EncryptMode.SHA256.name();
        }

        List<DownloadData> verifyList = TaskDownloadDao.queryDownloadData(this.context, taskKey);
        if (!IoUtils.isListNotEmpty(verifyList)) {
            ThreadPoolManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFail("download data is null");
                    taskCount.decrementAndGet();
                    verifyPrepared.set(false);
                }
            });
        } else {
            int i = 0;
            for (final DownloadData item : verifyList) {
                if (item == null) {
                    continue;
                }

                String checkSumGet = item.getCheckSum();
                if (TextUtils.isEmpty(checkSumGet)) {
                    i++;
                    continue;
                }

                final String sha = EncryptUtils.encryptFile(item.getFullfileName(), hashCode);
                if (!checkSumGet.equalsIgnoreCase(sha)) {
                    LogUtil.logInfo(TAG, "verifyCheck: versionid = " + item.getVersionId() + " ,verify fail"
                            + " hash = " + checkSumGet + " , shaInfo = " + sha);
                    ThreadPoolManager.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onVerifyFail(item.getVersionType(), item.getVersionId(), sha);
                            taskCount.decrementAndGet();
                            verifyPrepared.set(false);
                        }
                    });
                    break;
                }
                LogUtil.logInfo(TAG, "verifyCheck OK");
                i++;
            }

            // Files are deleted only when verification did not pass. The stored rows for the key
            // are cleared in both cases, so the next run starts from the supplied data.
            if (i == verifyList.size()) {
                ThreadPoolManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVerifySuccess();
                        taskCount.decrementAndGet();
                        verifyPrepared.set(false);
                    }
                });
            } else {
                for (DownloadData item : verifyList) {
                    FileUtils.deleteFile(item.getFullfileName());
                }
            }
            TaskDownloadDao.clearDownloadItems(this.context, taskKey);
        }
    }

    private void acquireWifiLock() {
        if (NetworkUtils.isWifiNetwork(this.context)) {
            LogUtil.logInfo(TAG, "run acquire WifiLock when download under wifi");
            // The context's Wi-Fi service is requested and checked with instanceof before the
            // cast, so a missing service simply skips the lock.
            Object obj = context.getSystemService("wifi");
            if (obj instanceof WifiManager) {
                wifiLock = ((WifiManager) obj).createWifiLock(TAG);
                wifiLock.acquire();
            }
        }
    }

    private void releaseWifiLock() {
        if (wifiLock != null) {
            LogUtil.logInfo(TAG, "run release WifiLock when download over");
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * Reports why downloadFile stopped early. isInit false means the stop came before the worker
     * was built; in that case a pause first calls getDownloadDataExt and ignores its result. A
     * cancel is reported only when isInit is true, and any other status reports nothing.
     */
    private void stopProcess(int downloadState, DownloadData data, boolean isInit) {
        if (callback == null) {
            LogUtil.logWarn(TAG, "downloadTaskStopProcess: mCurrentCallback is null");
            return;
        }

        if (downloadState == Constants.DownloadStatus.PAUSE.getValue()) {
            if (!isInit) {
                callback.getDownloadDataExt(data.getVersionType(), this.versionId);
            }
            callback.onPause(pauseCode, pauseReason);
        } else if (downloadState == Constants.DownloadStatus.CANCEL.getValue() && isInit) {
            callback.onCancel();
        }
    }

    /**
     * Sets the stop status before stopping the worker, so downloadFile calls for the remaining
     * queued items return false at once. The pause code and reason are kept for stopProcess, and
     * the reason is stored under the current version id.
     */
    public void pauseDownload(int code, String cause) {
        LogUtil.logInfo(TAG, "pauseDownload =" + cause);
        downloadStatus.set(Constants.DownloadStatus.PAUSE.getValue());
        pauseReason = cause;
        pauseCode = code;
        //直接停止整个worker
        if (this.worker != null) {
            this.worker.stop();
        }

        if (this.dbManager != null) {
            LogUtil.logInfo(TAG, "pauseDownload mInfoManager start updateDownloadStatus");
            this.dbManager.setDownloadStatus(this.versionId, Constants.DownloadStatus.PAUSE);
            this.dbManager.setPauseReason(this.versionId, cause);
            LogUtil.logInfo(TAG, "pauseDownload mInfoManager end updateDownloadStatus");
        }

        if (this.callback != null) {
            LogUtil.logInfo(TAG, "pauseDownload mCurrentCallback");
            this.callback.onPause(code, cause);
        }
    }

    /**
     * 刷新下载地址，失败时暂停下载
     *
     * @param data
     * @return 是否刷新成功
     */
    public boolean refreshDownloadUrl(DownloadData data, RefreshDownloadUrlParams params) {
        Map<String, String> headerParam = JsonUtils.fromJsonType(params.headerParam, new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (headerParam != null) {
            String url = params.url;
            if (!TextUtils.isEmpty(url)) {
                String actionType = params.actionType;
                String requestBody = params.requestBody;
                LogUtil.logRequest("HnUpdateService",
                        "refreshDownloadUrl-" + actionType,
                        url,
                        headerParam,
                        requestBody);
                LogUtil.logToFile("refreshDownloadUrl request url: " + url + ";"
                        + "request body: " + SensitiveDataMasker.replaceUnEncryptedInfo(requestBody));
                JSONObject jSONObject;
                try {
                    jSONObject = new JSONObject(requestBody);
                } catch (JSONException unused) {
                    LogUtil.logWarn("HnUpdateService", "refreshDownloadUrl JSONException");
                    this.pauseDownload(2025,
                            "params error");
                    return false;
                }
                //动态刷新下载地址接口
                DownloadResponse fetchFromServer = NetworkHelper.fetchFromServer(url,
                        true,
                        headerParam,
                        jSONObject,
                        false,
                        "refresh download url");
                int responseCode = fetchFromServer.getResponseCode();
                RefreshUrlResponse refreshUrlResponse;

                if (responseCode == 200) {
                    String content = new String(fetchFromServer.getContent(), StandardCharsets.UTF_8);
                    LogUtil.logInfo("HnUpdateService", "refreshDownloadUrl result: " + content);
                    refreshUrlResponse = JsonUtils.fromJson(content, RefreshUrlResponse.class);
                } else {
                    refreshUrlResponse = null;
                }

                if (refreshUrlResponse == null) {
                    pauseDownload(2025,
                            "refresh download url request error:" + responseCode);
                    return false;
                }
                int errorCode = refreshUrlResponse.getErrorCode();
                // A missing data object or an empty URI list both give null here, which the check
                // below turns into a pause.
                String firstUri = Optional.ofNullable(refreshUrlResponse.getData()).map(DownloadTask::getFirstUri).orElse(null);
                if (errorCode != 0 || TextUtils.isEmpty(firstUri)) {
                    pauseDownload(2025,
                            "refresh download url response error:" +
                                    errorCode +
                                    "|" +
                                    refreshUrlResponse.getErrorMessage());
                    return false;
                }
                //此后下载使用新的url
                data.setDownloadUrl(firstUri);
                dbManager.setDownloadUrl(data.getVersionId(), firstUri);
                return true;
            }
            LogUtil.logWarn("HnUpdateService", "refreshDownloadUrl url is empty");
            pauseDownload(2025,
                    "params error");
            return false;
        }
        LogUtil.logWarn("HnUpdateService", "refreshDownloadUrl headerParam error");
        pauseDownload(2025,
                "params error");
        return false;
    }

    /**
     * Replaces the wrapped callback for later events; work already running reads the field on each
     * call, so it also switches to the new callback.
     */
    public void setCallback(IDownloadCallback rawCallback) {
        this.callback = new DownloadCallback(rawCallback);
    }

    /**
     * The check and set are separate steps; the flag stops a second pass while one is queued. The
     * CPU resource taken in startDownload is released after the check, whatever its result.
     */
    public void verifyCheckPrepare(String mode) {
        if (verifyPrepared.get()) {
            return;
        }

        verifyPrepared.set(true);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                verifyCheck(mode);
                PowerKitResourceManager.getInstance().unapplyCpuResource();
                LogUtil.logInfo(TAG, "verifyCheckPrepare: verify Check over");
            }
        });
    }

    /**
     * Stopping the worker before deleting files keeps it from writing into files that are removed.
     * Deleting the files and clearing the stored rows means the next start() begins the task from
     * scratch.
     */
    public void cancelDownload() {
        LogUtil.logInfo(TAG, "cancelDownload");
        downloadStatus.set(Constants.DownloadStatus.CANCEL.getValue());
        if (this.worker != null) {
            this.worker.stop();
        }
        if (this.callback != null) {
            this.callback.onCancel();
        }

        List<DownloadData> currentDownloadData = this.dbManager.queryDownloadData(context, taskKey);
        for (DownloadData data : currentDownloadData) {
            FileUtils.deleteFile(data.getFullfileName());
        }
        this.dbManager.clearDownloadItems(context, taskKey);
    }

}
