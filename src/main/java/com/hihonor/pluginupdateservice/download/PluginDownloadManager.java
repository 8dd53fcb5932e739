/*
 * Downloads plugin updates one at a time through DownloadTask objects kept in a static map keyed
 * by the current plugin's item id. startDownload copies the plugin list into a queue inside a
 * PluginDownloadCallback, which downloads the head plugin. When verification succeeds, a new
 * callback takes the next plugin, until the queue is empty. Each download event updates plugin
 * status in memory and in PluginRecordDao, reports through PluginUpdateReporter and forwards to
 * the caller's UpdateCallback. pauseDownload and cancelDownload look up tasks by item id and drop
 * them from the map, and cancel also deletes downloaded directories and download records.
 */
package com.hihonor.pluginupdateservice.download;

import static ouc.update.UpdateServiceHelper.getApplication;

import android.content.ContentValues;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import app.update.model.BlVersionInfo;
import com.hihonor.basemodule.constant.PluginConstants;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.StrUtils;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.DownloadDataExt;
import com.hihonor.downloadmodule.DownloadTask;
import com.hihonor.downloadmodule.db.TaskDownloadDao;
import com.hihonor.downloadmodule.task.NetDescInfo;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.pluginupdateservice.report.PluginUpdateReporter;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;

import mivalor.MivaLorUtils;
import callback.UpdateCallback;
import app.header.HeaderUtils;
import app.update.check.VersionCheckManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 插件更新下载管理类。
 */
public class PluginDownloadManager {
    /**
     * Keyed by a callback's taskId and shared by every instance; entries are removed on finish,
     * download failure, verify failure, pauseDownload and cancelDownload, and hasActiveDownloads
     * reads its emptiness.
     */
    private static final ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();
    private static volatile PluginDownloadManager instance = null;

    private PluginDownloadManager() {

    }

    /**
     * The whole body holds the class lock, so the instance is created once, on the first call.
     */
    public static PluginDownloadManager getInstance() {
        synchronized (PluginDownloadManager.class) {
            if (instance == null) {
                synchronized (PluginDownloadManager.class) {
                    if (instance == null) {
                        LogUtil.logInfo("Plugin_OUC", "Download instance is null, create it.");
                        instance = new PluginDownloadManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 设置插件状态。
     *
     * @param status    插件更新状态
     * @param plugin    插件信息
     */
    private static void setPluginStatus(int status, NewVersionPlugin plugin) {
        plugin.setStatus(status);
    }

    /**
     * TextUtils.equals treats two null ids as equal, so a plugin with no version id matches a null
     * vId.
     */
    private static boolean matchesVersionId(String vId, NewVersionPlugin info) {
        return TextUtils.equals(info.getVersionId(), vId);
    }

    /**
     * Same comparison as matchesVersionId; two null ids also match here.
     */
    private static boolean isSameVersionId(String vId, NewVersionPlugin info) {
        return TextUtils.equals(info.getVersionId(), vId);
    }

    private static void setPluginStatusQuietly(int status, NewVersionPlugin info) {
        info.setStatus(status);
    }

    /**
     * Sets the status on every plugin in item whose versionId matches, then on plugin itself in
     * case it is not in that list, and persists it for all records with that versionId.
     */
    private void setStatusForVersion(PluginUpdateParams item, NewVersionPlugin plugin, int status) {
        final String vId = plugin.getVersionId();
        item.getPlugins().stream().filter(p -> matchesVersionId(vId, p))
                .forEach(p -> setPluginStatus(status, p));
        plugin.setStatus(status);
        ContentValues statusValues = new ContentValues();
        statusValues.put(PluginConstants.Columns.VERSION_STATUS.getValue(), status);
        PluginRecordDao.updateByVersionId(statusValues, plugin.getVersionId());
    }

    /**
     * 将插件对应versionId的所有插件更新为指定状态。
     *
     * @param updateParams 插件更新参数
     * @param plugin  插件信息
     * @param status       插件更新状态
     */
    private void setStatusForSameVersion(PluginUpdateParams updateParams,
                                         NewVersionPlugin plugin, int status) {
        // Same steps as setStatusForVersion: in-memory status for matching plugins and the passed
        // plugin, then one database update keyed by versionId.
        final String vId = plugin.getVersionId();
        updateParams.getPlugins().stream().filter(p -> isSameVersionId(vId, p))
                .forEach(p -> setPluginStatusQuietly(status, p));
        plugin.setStatus(status);
        ContentValues statusValues = new ContentValues();
        statusValues.put(PluginConstants.Columns.VERSION_STATUS.getValue(), status);
        PluginRecordDao.updateByVersionId(statusValues, plugin.getVersionId());
    }

    private void removeTask(String taskId) {
        downloadTasks.remove(taskId);
    }

    /**
     * 生成下载文件的存储路径并保存。
     *
     * @param dataVersion 插件信息
     * @return 存储路径
     */
    private String saveStorePath(NewVersionPlugin dataVersion) {
        // /data/update/TallaVex/plugin/<packageName>_<pluginName>_<pluginVersionCode>/<fileName>
        String sb = "/data/update/TallaVex/plugin/"
                + dataVersion.getPackageName() + "_" + dataVersion.getPluginName()
                + "_" + dataVersion.getPluginVersionCode()
                + File.separator + dataVersion.getFileName();
        // Example: package "a", plugin "b", version code 3 and file "f.zip" give directory a_b_3
        // under the fixed plugin root, holding f.zip. The path is written to the record and to the
        // plugin on each call, and getDownloadList calls it every time a task asks for its list.
        ContentValues statusValues = new ContentValues();
        statusValues.put(PluginConstants.Columns.STORE_PATH.getValue(), sb);
        PluginRecordDao.updateByVersionIds(statusValues, Collections.singletonList(dataVersion.getVersionId()));
        dataVersion.setStorePath(sb);
        return sb;
    }

    private void onDownloadPaused(PluginUpdateParams updateParams, NewVersionPlugin pluginInfo,
                                  UpdateCallback listener, int pausedCode, String pausedMsg) {
        LogUtil.logInfo("Plugin_OUC", "processPaused pausedCode: " + pausedCode);
        int timeoutCode = -207;
        int neterrorCode = -206;
        int reservespaceCode = -208;
        // Status 201 is what this method sets, so repeated pause callbacks report and notify only
        // once.
        if (pluginInfo.getStatus() == 201) {
            LogUtil.logInfo("Plugin_OUC", "download has paused");
            return;
        }
        setStatusForVersion(updateParams, pluginInfo, 201);
        // Only 2022, 2003 and 1007 are remapped, to the values in neterrorCode, timeoutCode and
        // reservespaceCode; any other code passes through unchanged to the report and the
        // listener.
        if (pausedCode == 2022) {
            pausedCode = neterrorCode;
        } else if (pausedCode == 2003) {
            pausedCode = timeoutCode;
        } else if (pausedCode == 1007) {
            pausedCode = reservespaceCode;
        }
        PluginUpdateReporter.reportSinglePluginStatus(3, pausedCode, pausedMsg, updateParams, pluginInfo);
        listener.onStatus(3, pausedCode, pausedMsg);
    }

    /**
     * A cached task for the same id is reused and given the new callback; otherwise a new task is
     * registered before start. This method is synchronized on the same instance lock as
     * startDownload, and onDownloadFinished also calls it from the pool thread.
     */
    private synchronized void startDownloadTask(PluginDownloadCallback callback) {
        String itemId = callback.getTaskId();
        if (downloadTasks.containsKey(itemId)) {
            DownloadTask task = downloadTasks.get(itemId);
            if (task != null) {
                LogUtil.logInfo("Plugin_OUC", "cache download taskId:" + itemId);
                task.setCallback(callback);
                task.start();
                return;
            }
        }
        LogUtil.logInfo("Plugin_OUC", "download taskId:" + itemId);
        DownloadTask task = new DownloadTask(itemId, callback);
        downloadTasks.put(itemId, task);
        task.start();
    }

    public synchronized void startDownload(PluginUpdateParams updateParams, UpdateCallback listener) {
        List<NewVersionPlugin> infos = updateParams.getPlugins();
        // When IoUtils.isListNotEmpty reports false, nothing is started and the listener is not
        // called.
        if (!IoUtils.isListNotEmpty(infos)) {
            return;
        }
        // The LinkedList copy lets the callbacks poll plugins without changing the params list,
        // while the plugin objects stay shared, so status changes show in updateParams.
        PluginDownloadCallback callback = new PluginDownloadCallback(updateParams,
                new LinkedList<>(infos), listener);
        startDownloadTask(callback);
    }

    private void pauseTask(int reason, String error, String itemId) {
        if (downloadTasks.containsKey(itemId)) {
            DownloadTask task = downloadTasks.get(itemId);
            if (task != null) {
                task.pauseDownload(reason, error);
            }
        }
        // The id is removed even when no task was cached, so a later startDownload creates a fresh
        // DownloadTask.
        removeTask(itemId);
    }

    public synchronized void pauseDownload(List<String> itemIdList, int reason, String error) {
        LogUtil.logInfo("Plugin_OUC", "pauseDownload itemIdList:" + itemIdList);
        if (!IoUtils.isListNotEmpty(itemIdList)) {
            return;
        }
        itemIdList.forEach(itemId -> pauseTask(reason, error, itemId));
    }

    /**
     * 将下载任务取消掉，并从下载列表中移除。
     *
     * @param itemId 取消下载插件taskId
     */
    private void cancelTask(String itemId) {
        // The task is cancelled first, then its stored DownloadData is used to delete files before
        // the records and the map entry are cleared.
        if (downloadTasks.containsKey(itemId)) {
            DownloadTask task = downloadTasks.get(itemId);
            if (task != null) {
                task.cancelDownload();
            }
        }
        // 获取下载的文件信息删除文件
        List<DownloadData> list = TaskDownloadDao.queryDownloadData(getApplication(), itemId);
        cleanupDownloadFiles(list);
        TaskDownloadDao.clearDownloadItems(getApplication(), itemId);
        removeTask(itemId);
    }

    public synchronized void cancelDownload(List<String> itemIdList) {
        LogUtil.logInfo("Plugin_OUC", "cancelDownload, itemIdList:" + itemIdList);
        if (!IoUtils.isListNotEmpty(itemIdList)) {
            return;
        }
        itemIdList.forEach(this::cancelTask);
    }

    private void cleanupDownloadFiles(List<DownloadData> downloadList) {
        downloadList.forEach(PluginDownloadManager::deleteFileDirectory);
    }

    /**
     * Deletes the parent directory of the stored file, which for paths from saveStorePath is the
     * whole per-plugin-version directory. Entries with an empty file name are skipped.
     */
    private static void deleteFileDirectory(DownloadData downloadData) {
        String fileName = downloadData.getFullfileName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        String dirName = new File(fileName).getParent();
        VendorFileUtils.deleteRecursively(dirName, true, null);
    }

    private static boolean isPendingDownload(NewVersionPlugin info) {
        // 0 is the status onDownloadStart checks for a first start, 200 is set by onDownloadStart
        // and 201 by onDownloadPaused.
        return info.getStatus() == 0 || info.getStatus() == 200 || info.getStatus() == 201;
    }

    private static long getItemDownloadSize(NewVersionPlugin info) {
        String itemId = info.getItemId();
        // Without stored download data the full byte size counts as still to download.
        if (!TaskDownloadDao.hasDownloadData(getApplication(), itemId)) {
            LogUtil.logWarn("Plugin_OUC", "getNeedDownloadSize not has item task:" + itemId);
            return info.getByteSize();
        }
        long[] downLoadAndSize = TaskDownloadDao.getDownloadProgress(getApplication(), itemId);
        // Subtracts element 0 from element 1 of the progress pair; for {300, 1000} this gives 700.
        return downLoadAndSize[1] - downLoadAndSize[0];
    }

    public long getTotalDownloadSize(List<String> itemIdList) {
        if (!IoUtils.isListNotEmpty(itemIdList)) {
            return 0L;
        }
        // Records are read from the database by item id, and those in any other status add nothing
        // to the sum.
        return PluginRecordDao.queryByItemIds(itemIdList).stream()
                .filter(PluginDownloadManager::isPendingDownload)
                .mapToLong(PluginDownloadManager::getItemDownloadSize).sum();
    }

    public boolean hasActiveDownloads() {
        return !downloadTasks.isEmpty();
    }

    /**
     * One instance per plugin: it holds the shared params, listener and remaining queue, and its
     * taskId is the item id of the plugin it downloads.
     */
    private class PluginDownloadCallback extends IDownloadCallback.Stub {
        private PluginUpdateParams params;
        private NewVersionPlugin currentPlugin;
        private LinkedList<NewVersionPlugin> pendingPlugins;
        private UpdateCallback listener;
        /**
         * Per-callback throttle for reportProgress; it starts at 0 for each plugin.
         */
        private long lastProgress = 0L;
        private String taskId;
        /**
         * Set in getDownloadInfo and used by updateCostTime to measure the time spent since then.
         */
        private long startTime;

        private PluginDownloadCallback(PluginUpdateParams params,
                                       LinkedList<NewVersionPlugin> pendingList, UpdateCallback listener) {
            this.params = params;
            this.pendingPlugins = pendingList;
            // poll removes the head of the queue; on an empty queue currentPlugin is null and
            // taskId becomes the empty string.
            this.currentPlugin = pendingList.poll();
            this.listener = listener;
            this.taskId = currentPlugin != null ? currentPlugin.getItemId() : "";
        }

        private void onVerifyFailed() {
            // Status 211 is written for all plugins sharing the version id. No next callback is
            // created, so the plugins left in the queue are not downloaded.
            setStatusForSameVersion(params, currentPlugin, 211);
            PluginDownloadManager.this.removeTask(taskId);
            final int verifyFailCode = -205;
            PluginUpdateReporter.reportSinglePluginStatus(-7, verifyFailCode,
                    "download verify failed", params, currentPlugin);
            listener.onStatus(-7, verifyFailCode, "download verify failed");
        }

        private void onDownloadFinished() {
            // Status 212 marks this plugin, so PluginUpdateUtils2.isDownloadFinish can count it in
            // later progress.
            setStatusForVersion(params, currentPlugin, 212);
            PluginDownloadManager.this.removeTask(taskId);
            PluginUpdateReporter.reportSinglePluginStatus(5,
                    0, "", params, currentPlugin);
            // The same pendingPlugins list passes to the next callback, which polls its next
            // entry. Only the callback that empties it sends progress 100 and final status 5.
            if (pendingPlugins.size() == 0) {
                listener.onProgress(100);
                listener.onStatus(5, 0, "");
            } else {
                PluginDownloadCallback callback =
                        new PluginDownloadCallback(params, pendingPlugins, listener);
                startDownloadTask(callback);
            }
        }

        private void reportProgress(int currentProgress) {
            // Example: plugins of 100 and 300 bytes, the first finished and the second at 50: 50 *
            // (300/400) gives 37, plus 100/400 * 100 gives 25, so progress is 62.
            long totalSize = this.params.getPlugins().stream().mapToLong(NewVersionPlugin::getByteSize).sum();

            float completedSize = this.params.getPlugins().stream().filter(PluginUpdateUtils2::isDownloadFinish)
                    .mapToLong(NewVersionPlugin::getByteSize).sum();
            int progress = (int) (currentProgress * (this.currentPlugin.getByteSize() / (float) totalSize)) +
                    (int) (completedSize / (float) totalSize * 100.0F);
            LogUtil.logDebug("Plugin_OUC", "onProgress totalProgress : "
                    + progress + " mLastProcess : " + lastProgress + " , sumSize = " + totalSize);
            // Changes of one point are dropped: from 62, a report of 63 is skipped and 64 is sent.
            // 100 is always forwarded.
            if (progress - lastProgress > 1 || progress == 100) {
                lastProgress = progress;
                listener.onProgress(progress);
            }
        }

        // 记录本次下载开始时间，不提供扩展下载数据
        @Override
        @Nullable
        public DownloadDataExt getDownloadInfo(String taskKey,
                                               String downloadInfo) throws RemoteException {
            startTime = System.currentTimeMillis();
            return null;
        }

        @Override
        public void onProgress(String taskKey, int progress) throws RemoteException {
            reportProgress(progress);
        }

        @Override
        public void onDownloadFail(String fromJson) throws RemoteException {
            // The message has the form statusCode|errorCode|errorMsg and stays empty when the JSON
            // cannot be parsed.
            NetDescInfo error = JsonUtils.fromJson(fromJson, NetDescInfo.class);
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.getStatusCode() + "|"
                        + error.getErrorCode() + "|" + error.getErrorMsg();
            }
            // Status 202 is checked by onDownloadCancel, which then sends no extra cancel status.
            setStatusForSameVersion(params, currentPlugin, 202);
            PluginDownloadManager.this.removeTask(taskId);
            PluginUpdateReporter.reportSinglePluginStatus(-6,
                    -203, errorMessage, params, currentPlugin);
            listener.onStatus(-6, -203, errorMessage);
        }

        @Override
        public void onDownloadPause(int mErrorCode, String mErrorMsg) throws RemoteException {
            // 暂停时累加本次下载耗时
            updateCostTime();
            onDownloadPaused(params, currentPlugin, listener, mErrorCode, mErrorMsg);
        }

        private void updateCostTime() {
            // Example: a stored cost of "5000" and 2000 ms since startTime write "7000", keyed by
            // version id.
            long costTime = StrUtils.convertStringToLong(currentPlugin.getUpdateCostTime());
            long newUpdateCostTime = costTime + (System.currentTimeMillis() - startTime);
            PluginRecordDao.updateCostTime(currentPlugin.getVersionId(), String.valueOf(newUpdateCostTime));
        }

        @Override
        public List<DownloadData> getDownloadList() throws RemoteException {
            List<DownloadData> downloadDataList = new ArrayList<>();
            // An empty list is returned when there is no current plugin or params.
            if (currentPlugin == null || params == null) {
                return downloadDataList;
            }

            DownloadData cacheData = new DownloadData();
            cacheData.setVersionId(currentPlugin.getVersionId());
            cacheData.setDownloadUrl(currentPlugin.getDataDownloadUrl());
            cacheData.setDispatchDownloadUrl(currentPlugin.getDataDispatchDownloadUrl());
            // Trigger mode 101 selects download type 1; any other mode selects 2.
            cacheData.setDownloadType(params.getTriggerMode() == 101 ? 1 : 2);
            cacheData.setCheckSum(currentPlugin.getHash());
            cacheData.setSize(currentPlugin.getByteSize());
            // saveStorePath also writes the path to the record.
            cacheData.setFullfileName(saveStorePath(currentPlugin));
            // The flag is true only when params does not allow data download.
            cacheData.setNeedWifiToMobilePaused(!params.isAllowDataDownload());
            cacheData.setRetryCount(10);
            // 处理内测版升级下载的是否走`内测版下载流程`
            BlAdditionalInfo blAdditionalInfo = currentPlugin.getBlAdditionalInfo();
            if (blAdditionalInfo != null && VersionCheckManager.isBetaVersion(blAdditionalInfo.getVersion())) {
                BlVersionInfo blVersionInfo = blAdditionalInfo.getBlVersionInfo();
                String versionId = currentPlugin.getVersionId();
                JSONObject betaPostEntity = MivaLorUtils.buildMivaLorBody(blVersionInfo, versionId);
                // Beta body and headers are set only when buildMivaLorBody returns an object;
                // otherwise the entry uses the normal download fields.
                if (betaPostEntity != null) {
                    cacheData.setBetaPostEntity(betaPostEntity.toString());
                    Map<String, String> headers = HeaderUtils.buildDefaultHeaders();
                    cacheData.setBetaBlHeader(new JSONObject(headers).toString());
                }
            }
            downloadDataList.add(cacheData);
            return downloadDataList;
        }

        @Override
        public void onVerifyFail(String taskKey, String versionKey, String netDescInfo) throws RemoteException {
            // Handling runs on the pool to leave the binder thread.
            ThreadPoolManager.getInstance().execute(this::onVerifyFailed);
        }

        @Override
        public void onVerifySuccess() throws RemoteException {
            LogUtil.logInfo("Plugin_OUC", "onVerifySuccess, taskId:" + taskId);
            // Finishing, which may start the next plugin, runs on the pool.
            ThreadPoolManager.getInstance().execute(this::onDownloadFinished);
        }

        @Override
        public void onDownloadStart() throws RemoteException {
            // The report runs before the status becomes 200: code 2 when the plugin was still at
            // status 0, otherwise -1003.
            PluginUpdateReporter.reportSinglePluginStatus(
                    (currentPlugin.getStatus() == 0)
                            ? 2
                            : -1003, 0, "", params, currentPlugin);
            setStatusForVersion(params, currentPlugin, 200);
        }

        @Override
        public void onDownloadCancel() throws RemoteException {
            // 202 and 211 are set by onDownloadFail and onVerifyFailed, which already notified the
            // listener.
            if (currentPlugin.getStatus() == 202
                    || currentPlugin.getStatus() == 211) {
                return;
            }
            if (listener != null) {
                listener.onStatus(-6, -204, "cancel download");
            }
        }

        @Override
        public void onItemDownloaded() {
            // Adds the time since startTime to the stored cost, as on pause.
            updateCostTime();
        }

        @Override
        public void onDownloadSuccess() throws RemoteException {
            // A null current plugin means the callback was built from an empty queue, so there is
            // no file to update.
            if (currentPlugin == null) {
                return;
            }
            String savePath = currentPlugin.getStorePath();
            // If no store path is set yet, it is built and saved now, so there is always a path to
            // set permission flags on.
            if (TextUtils.isEmpty(savePath)) {
                savePath = saveStorePath(currentPlugin);
            }
            FileUtils.setPermissionFlags(new File(savePath), true, true, true);
        }

        /**
         * Used by startDownloadTask as the key into downloadTasks.
         */
        public String getTaskId() {
            return this.taskId;
        }
    }
}
