/*
 * Routes plugin update requests to a download or an install path and keeps the queues for both in
 * the shared PluginUpdateTasks cache. dispatchUpdateTask runs PluginInstallChecker first; its
 * result chooses startDownloadOrQueue or startInstallOrQueue. Auto requests run one at a time:
 * later ones wait in a queue that is polled when the running one ends. Manual requests start at
 * once and pause any overlapping auto download. Download results go to every listener of the task.
 * A finished download that lacks the download-only flag goes back through dispatchUpdateTask to be
 * installed. A manual download that fails with a retryable error is parked in a connectivity
 * receiver until the network returns, and onTaskFinished removes that receiver once no task is
 * waiting.
 */
package com.hihonor.pluginupdateservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hihonor.android.app.pluginmanager.UpdatablePlugin;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.pluginupdateservice.download.PluginDownloadManager;
import com.hihonor.pluginupdateservice.install.PluginInstallManager;
import com.hihonor.pluginupdateservice.report.PluginUpdateReporter;
import com.hihonor.pluginupdateservice.utils.PluginInstallChecker;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks.UpdateTask;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import app.plugin.report.PluginFaultReporter;
import callback.UpdateCallback;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * 描述：插件更新控制类，负责调度安装/下载等相关操作
 * 包含下载/安装队列调度
 * 网络中断重试逻辑
 */
public class PluginUpdateController {
    private static final String TAG = "Plugin_OUC";

    // 单例
    private static volatile PluginUpdateController instance = null;

    /**
     * 下载/安装任务缓存
     */
    private PluginUpdateTasks taskCache;

    /**
     * 当前任务的网络状态变化监听器
     */
    private NetworkChangeReceiver networkReceiver;

    private PluginUpdateController() {
        taskCache = PluginUpdateTasks.getInstance();
    }

    /**
     * 获取单例
     *
     * @return 插件更新控制实例
     */
    public static PluginUpdateController getInstance() {
        // The check and the creation both run under the class lock, so concurrent first calls
        // still create exactly one controller.
        synchronized (PluginUpdateController.class) {
            if (instance == null) {
                synchronized (PluginUpdateController.class) {
                    if (instance == null) {
                        LogUtil.logInfo(TAG, "instance is null, create it.");
                        instance = new PluginUpdateController();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 取消下载
     *
     * @param params 下载参数
     */
    public void cancelDownload(PluginUpdateParams params) {
        // A null request or an empty plugin list is a no-op. If even one plugin is in an
        // installing state, the whole cancel is refused and nothing is touched, so a running
        // install is never interrupted halfway.
        if (params == null) {
            return;
        }
        List<NewVersionPlugin> plugins = params.getPlugins();
        if (!SystemInfoUtils.isListNotEmpty(plugins)) {
            return;
        }
        if (plugins.stream().anyMatch(PluginUpdateController::isInstalling)) {
            LogUtil.logWarn(TAG, "cancelDownload installing, taskId: " + params.getTaskId());
            // 如果安装中不做处理
            return;
        }
        cancelPluginTasks(params.getTaskId(), plugins);
    }

    /**
     * 获取插件清单列表
     *
     * @param taskId 当前任务id
     * @return 插件清单列表
     */
    public List<NewVersionPlugin> getPluginsForTask(int taskId) {
        // Builds the list from the version ids the cache recorded for the download task and loads
        // their current database records. Callers therefore see persisted state, not the plugin
        // list held in the request. An unknown taskId yields whatever the DAO returns for the
        // cache's answer.
        return PluginRecordDao.queryByVersionIds(taskCache.getDownloadTaskVersions(taskId));
    }

    /**
     * 网络变化接收器，网络恢复时重试下载任务
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * key: taskId value: callback
         */
        private ConcurrentHashMap<Integer, UpdateCallback> callbacks = new ConcurrentHashMap<>();

        /**
         * Used only on a mobile network. A task is kept only if it is auto-update or allows data
         * downloads. Tasks no longer in the download cache, or cached without params, are skipped
         * silently. For example, registered tasks 3 (manual, no data allowed) and 4 (auto) give
         * [4].
         */
        @SuppressWarnings("AvoidInstantiatingObjectsInLoops")
        private List<Integer> getRetryTaskIds() {
            Set<Integer> taskIds = callbacks.keySet();
            List<Integer> unprocessedTaskIds = new ArrayList<>();
            for (int taskId : taskIds) {
                Optional<PluginUpdateTasks.UpdateTask> optional = PluginUpdateTasks.getInstance()
                    .getDownloadTask(taskId);
                PluginUpdateTasks.UpdateTask task = optional.orElse(null);
                if (task == null) {
                    continue;
                }
                PluginUpdateParams params = task.getParams();
                if (params == null) {
                    continue;
                }
                // 自动下载直接重试，手动下载判断是否允许流量下载
                if (params.isAutoUpdate() || params.isAllowDataDownload()) {
                    unprocessedTaskIds.add(taskId);
                }
            }
            LogUtil.logInfo(TAG, "getAllowRetryDownloadTasks unprocessedTaskIds: " + unprocessedTaskIds);
            return unprocessedTaskIds;
        }

        /**
         * The callback found here is the anonymous download callback that startDownload registered
         * when the retryable error happened. A restarted download therefore reports through the
         * same success, failure and retry handling. Plugins are reloaded from the database, set to
         * state 200 and written back into the params before the restart. If the database returns
         * none, nothing is restarted and the entry stays registered.
         */
        private void retryTask(Integer taskId) {
            UpdateCallback callback = callbacks.get(taskId);
            if (callback == null) {
                return;
            }
            Optional<PluginUpdateTasks.UpdateTask> optional = PluginUpdateTasks.getInstance().getDownloadTask(taskId);
            PluginUpdateTasks.UpdateTask task = optional.orElse(null);
            if (task == null) {
                return;
            }
            PluginUpdateParams params = task.getParams();
            if (params == null) {
                return;
            }
            PluginUpdateController controller = PluginUpdateController.getInstance();
            List<NewVersionPlugin> plugins = controller.getPluginsForTask(taskId);
            if (SystemInfoUtils.isListNotEmpty(plugins)) {
                // 更新插件状态后重新下载
                PluginUpdateUtils2.updateVersionState(plugins, 200);
                params.setPlugins(plugins);
                PluginDownloadManager.getInstance().startDownload(params, callback);
            }
        }

        @SuppressWarnings("AvoidInstantiatingObjectsInLoops")
        private void retryTasks(List<Integer> taskIds) {
            taskIds.forEach(this::retryTask);
        }

        /**
         * 清空所有回调
         */
        public void clear() {
            // Called only from unregisterNetworkReceiver, just before the receiver is unregistered
            // from the application.
            callbacks.clear();
        }

        /**
         * 注册下载状态监听器
         *
         * @param taskId 当前任务id
         * @param cb 回调
         */
        public void register(int taskId, UpdateCallback cb) {
            // Keyed by taskId, so a repeated failure of the same task replaces its earlier
            // callback instead of adding a second one.
            callbacks.put(taskId, cb);
        }

        /**
         * 注销监听器
         *
         * @param taskId 当前任务id
         */
        public void unregister(int taskId) {
            callbacks.remove(taskId);
        }

        /**
         * Only connectivity broadcasts are handled. retryTask does not remove a task's entry;
         * entries leave only through unregister or clear. A task can therefore be retried again on
         * a later connectivity change while it is still registered.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                LogUtil.logInfo(TAG, "NetworkChangeReceiver network change");
                if (callbacks.isEmpty()) {
                    // 任务都结束了，会注销网络接收器，一般不会进入这里
                    LogUtil.logWarn(TAG, "download task map empty");
                    return;
                }
                // 监听到网络变化，重试所有等待重试的下载请求
                // 如果没有网络，不触发重试
                if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
                    LogUtil.logWarn(TAG, "network not available");
                    return;
                }

                // 手机网络，只重试自动任务和允许流量下载的任务
                // 非手机网络，所有都允许
                List<Integer> unprocessedTaskIds = NetworkUtils.isMobileNetworkType()
                    ? getRetryTaskIds() : new ArrayList<>(callbacks.keySet());
                if (SystemInfoUtils.isListNotEmpty(unprocessedTaskIds)) {
                    retryTasks(unprocessedTaskIds);
                } else {
                    LogUtil.logInfo(TAG, "all task processed, do nothing");
                }
            }
        }
    }

    /**
     * 暂停当前自动下载任务
     *
     * @param pauseCode 暂停码
     * @param pauseReason 暂停原因
     */
    public synchronized void pauseAutoDownload(int pauseCode, String pauseReason) {
        // Pauses the items of the current download task, if there is one and it has params, using
        // the caller's code and reason. It then clears every queued auto download task whether or
        // not anything was paused.
        UpdateTask currentTask = taskCache.getCurrentDownloadTask();
        LogUtil.logInfo(TAG, "pauseAutoDownload: pauseCode=" + pauseCode + ", pauseReason=" + pauseReason
            + ", task=" + currentTask);
        if (currentTask != null) {
            PluginUpdateParams params = currentTask.getParams();
            if (params != null) {
                List<String> itemIds = PluginUpdateUtils2.getRequestPluginKeys(params);
                PluginDownloadManager.getInstance().pauseDownload(itemIds, pauseCode, pauseReason);
            }
        }
        taskCache.clearAutoDownloadTasks();
    }

    /**
     * 任务完成后清理请求
     *
     * @param taskId 当前任务id
     */
    public void onTaskFinished(int taskId) {
        // Removes the id from both the auto and the manual download collections because the caller
        // does not say which kind the task was. After this, dispatch lookups for the id find
        // nothing.
        taskCache.removeAutoDownloadTask(taskId);
        taskCache.removeManualDownloadTask(taskId);
        // 移除该任务的网络重试监听
        if (networkReceiver != null) {
            networkReceiver.unregister(taskId);
        }
        // The receiver is dropped only when no task remains registered for network retry.
        if (networkReceiver != null && networkReceiver.callbacks.isEmpty()) {
            // 没有等待重试的下载请求，取消监听
            unregisterNetworkReceiver();
        }
    }

    /**
     * 取消下载/安装
     *
     * @param taskId 任务id
     * @param plugins 插件清单列表
     */
    private void cancelPluginTasks(int taskId, List<NewVersionPlugin> plugins) {
        // 取消所有升级
        if (SystemInfoUtils.isListNotEmpty(plugins)) {
            // Download cancellation goes by item id, while the state reset goes by the plugin
            // records themselves. An empty list skips both, but onTaskFinished below still cleans
            // up the task.
            List<String> itemIds = plugins.stream()
                .map(NewVersionPlugin::getItemId)
                .collect(Collectors.toList());
            PluginDownloadManager.getInstance().cancelDownload(itemIds);
            // 更新插件状态
            PluginUpdateUtils2.updateVersionState(plugins, 0);
        }
        onTaskFinished(taskId);
    }

    /**
     * 启动下载过程，可以启动任务额，可以增加到自动下载请求队列
     *
     * @param params 升级参数
     * @param cb 升级回调
     * @return 此次请求是否被接受
     */
    private boolean startDownloadOrQueue(PluginUpdateParams params, UpdateCallback cb) {
        // Returns true both when the download starts and when the request is only queued. It
        // returns false only when an auto request has nothing left after filtering, and then the
        // callback gets -1001. Example: auto task 7 arrives while auto task 5 is running, so 7 is
        // queued. When 5 finishes, pollNextAutoDownload sends 7 through dispatchUpdateTask again,
        // which re-runs the checker.
        int taskId = params.getTaskId();
        LogUtil.logInfo(TAG, "startDownloadTaskOrJoinQueue: taskId  = " + taskId);

        // 1、如果已有自动下载任务，且当前taskId不在运行中，加入自动下载队列
        // 2、否则过滤手动下载中的插件，没有需要下载的插件则回调失败
        // 3、有需要下载的插件则更新自动下载任务并启动下载
        if (params.isAutoUpdate()) {
            // isAutoDownloadRunning(taskId) being true means this is the queued task itself being
            // dispatched again, so it falls through and starts instead of queueing a second time.
            if (taskCache.hasAutoDownloadTasks() && !taskCache.isAutoDownloadRunning(taskId)) {
                LogUtil.logInfo(TAG, "addAutoDownloadQueue");
                taskCache.addAutoDownloadTask(params, cb);
            } else {
                taskCache.filterManualDownloadingPlugins(params);
                if (!SystemInfoUtils.isListNotEmpty(params.getPlugins())) {
                    cb.onStatus(-1001, -1,
                        "current version already downloading");
                    return false;
                }
                taskCache.updateAutoDownloadTask(params, cb);
                LogUtil.logInfo(TAG, "startAutoDownload");
                startDownload(params, cb);
            }
            return true;
        }

        // 手动任务直接发送给服务执行
        pauseAutoDownloadWhenManual(params);
        taskCache.addManualDownloadTask(params, cb);
        LogUtil.logInfo(TAG, "startDownloadTaskOrJoinQueue: Manual startDownload.");
        startDownload(params, cb);
        return true;
    }

    /**
     * 启动下载，并处理下载状态回调
     *
     * @param params 升级参数
     * @param callback 升级回调
     */
    private void startDownload(PluginUpdateParams params, UpdateCallback callback) {
        // Status 2 goes straight to the starting caller's callback, not through
        // dispatchDownloadStatus. Every later status is sent to all listeners cached for the task.
        callback.onStatus(2, 0, "start download");
        PluginUpdateUtils2.updateStartTime(params.getPlugins());
        // Inside this anonymous callback, `this` is the callback itself. registerNetworkReceiver
        // therefore stores it, and a network retry re-enters this same handler.
        PluginDownloadManager.getInstance().startDownload(params, new UpdateCallback() {
            @Override
            public void onStatus(int status, int errCode, String errMsg) {
                LogUtil.logInfo(TAG, "download status: " + status
                    + ", error: " + errCode);
                int taskId = params.getTaskId();

                // 1. 下载成功拉起下一个自动下载任务
                // 2. 如果是网络失败，注册网络状态重试检测
                // 3. 通知调用者，下载失败
                if (status == 5) {
                    dispatchDownloadStatus(taskId, status, errCode, errMsg);
                    if (!PluginUpdateUtils2.hasDownloadOnlyFlag(params.getInstallFlags())) {
                        dispatchUpdateTask(params, callback);
                    }
                    finishAutoDownloadTask(params);
                } else if (status == 3) {
                    // 自动更新不参与重试
                    if (params.isAutoUpdate()) {
                        dispatchDownloadStatus(taskId, status, errCode, errMsg);
                        finishAutoDownloadTask(params);
                    } else if (isRetryableError(errCode)) {
                        // The task stays in the download cache so retryTask can still find its
                        // params and plugins when the network returns.
                        dispatchDownloadStatus(taskId, status, errCode, errMsg);
                        registerNetworkReceiver(taskId, this);
                    } else {
                        // A manual failure with any other error code is final and is cancelled
                        // through failDownloadTask.
                        failDownloadTask(taskId, errMsg);
                    }
                } else {
                    // Any status other than 5 or 3 is treated as a failure. It is reported under
                    // -6, its packages and records are cleaned with the given errCode, and the
                    // listeners are notified before the task is removed.
                    reportError(params, -6, errMsg);
                    PluginUpdateUtils2.cleanPackageAndDb(params.getPlugins(), errCode);
                    dispatchDownloadStatus(taskId, status, errCode, errMsg);
                    finishAutoDownloadTask(params);
                }
            }

            @Override
            public void onProgress(int currentProgress) {
                int taskId = params.getTaskId();
                LogUtil.logDebug(TAG, "taskId " + taskId + " download " + currentProgress + "%");
                dispatchDownloadProgress(taskId, currentProgress);
            }
        });
    }

    /**
     * Only these three codes make a manual download wait for network recovery. Any other errCode
     * on status 3 ends the task.
     */
    private boolean isRetryableError(int errCode) {
        return errCode == -206
            || errCode == -207
            || errCode == -208;
    }

    /**
     * 下载任务失败
     *
     * @param taskId 当前任务id
     * @param errMsg 错误信息
     */
    private void failDownloadTask(int taskId, String errMsg) {
        // The plugins and params are read before cancelPluginTasks, because that call ends in
        // onTaskFinished, which removes the task from the cache. After that, both lookups would
        // come back empty. The params may be null here and are passed to reportError as is.
        List<NewVersionPlugin> plugins = getPluginsForTask(taskId);
        PluginUpdateParams params = taskCache.getDownloadTask(taskId)
            .map(PluginUpdateTasks.UpdateTask::getParams).orElse(null);
        reportError(params, -6, errMsg);
        cancelPluginTasks(taskId, plugins);
    }

    /**
     * 完成下载任务：自动任务移除后轮询下一个自动下载任务，手动任务直接移除
     *
     * @param requestParams 升级参数
     */
    private void finishAutoDownloadTask(PluginUpdateParams requestParams) {
        // Despite the name, this handles both kinds. Only auto tasks cause the next queued auto
        // task to be polled; manual tasks are simply removed.
        int taskId = requestParams.getTaskId();

        if (requestParams.isAutoUpdate()) {
            taskCache.removeAutoDownloadTask(taskId);
            // 完成当前自动下载任务之后，轮询下一个自动下载任务
            pollNextAutoDownload();
        } else {
            taskCache.removeManualDownloadTask(taskId);
        }
    }

    /**
     * 查询当前是否还有未下载的插件
     *
     * @param requestParams 升级请求
     * @return 是否有插件没下完
     */
    private boolean hasPendingPlugins(PluginUpdateParams requestParams) {
        // 查询请求中的插件是否有未下载完成的
        List<String> nameList = PluginUpdateUtils2.getRequestPluginKeys(requestParams);
        // Returns true if any stored record for the request's plugin keys is not
        // download-finished. If no records are found, the result is false.
        return PluginRecordDao.queryByItemIds(nameList).stream().anyMatch(PluginUpdateController::isNotReady);
    }

    /**
     * 轮询下一个自动下载任务，拉起下载
     */
    private void pollNextAutoDownload() {
        // Only the first listener of the polled task is used to dispatch it. A task with no
        // listeners is not started. If dispatchUpdateTask rejects the task, finishAutoDownloadTask
        // removes it and polls again, so the chain continues until one task is accepted or the
        // queue is empty.
        LogUtil.logInfo(TAG, "poll next auto download task");
        UpdateTask nextAutoTask = taskCache.pollAutoDownloadTask().orElse(null);
        if (nextAutoTask == null) {
            return;
        }
        List<UpdateCallback> callbacks = nextAutoTask.getListeners();
        UpdateCallback callback = null;
        if (SystemInfoUtils.isListNotEmpty(callbacks)) {
            callback = callbacks.get(0);
        }
        if (callback == null) {
            return;
        }
        PluginUpdateParams params = nextAutoTask.getParams();
        // 重试单个任务，之前的任务失败，下个任务再试
        if (!dispatchUpdateTask(params, callback)) {
            finishAutoDownloadTask(params);
        }
    }

    /**
     * 手动任务插入，对之前的自动下载任务监听，尝试暂停自动，回调暂停状态
     *
     * @param manualRequest 升级参数
     */
    private void pauseAutoDownloadWhenManual(PluginUpdateParams manualRequest) {
        UpdateTask currentTask = taskCache.getCurrentDownloadTask();
        LogUtil.logInfo(TAG, "pauseAutoDownloadWhenManual: task=" + currentTask);

        // 1、查看当前是否有自动下载任务，如果没有直接返回
        // 2、取自动下载和手动下载交集
        // 3、如果交集中存在相同更新模块，将该模块暂停掉
        // 4、如果移除之后请求列表不为空，且仍有未下载的插件，将该任务放回自动下载队列
        // 5、否则通知自动任务的回调，手动下载优先
        Optional.ofNullable(currentTask)
            .map(UpdateTask::getParams).ifPresent(runningRequest -> {
                pauseAutoDownloadFor(manualRequest, currentTask, runningRequest);
            });
    }

    private void pauseAutoDownloadFor(PluginUpdateParams manualRequest, UpdateTask currentTask,
        PluginUpdateParams runningRequest) {
        // getRequestPluginKeys must return a list that retainAll may modify. Example: running keys
        // [a, b, c] and manual keys [b, d] give [b]. Item b is paused with -210 and removed from
        // the running request. If a or c is still not finished, the task is re-queued under the
        // same taskId; otherwise its listeners get the manual-priority status.
        List<String> itemIds = PluginUpdateUtils2.getRequestPluginKeys(runningRequest);
        itemIds.retainAll(PluginUpdateUtils2.getRequestPluginKeys(manualRequest));
        if (itemIds.isEmpty()) {
            LogUtil.logInfo(TAG, "no need pause auto download");
            return;
        }

        // 暂停交集中的下载
        PluginDownloadManager.getInstance().pauseDownload(itemIds,
            -210, "MANUAL_PRIORITY");
        // 将手动升级的版本，从自动下载任务中去除
        String runningPkgName = runningRequest.getPackageName();
        // Plugins are matched by the key built from the running request's package name and each
        // plugin name, which is the same form as the keys in itemIds. The removal changes the
        // running request's own list in place.
        List<UpdatablePlugin> runningPlugins = runningRequest.getRequestPlugins();
        Optional.ofNullable(runningPlugins).ifPresent(plugins ->
            plugins.removeIf(updatablePlugin -> itemIds.contains(
                PluginUpdateUtils2.buildKey(runningPkgName, updatablePlugin.name))));
        // 判断当前任务是否还有未下载的插件
        if (!SystemInfoUtils.isListNotEmpty(runningPlugins) || !hasPendingPlugins(runningRequest)) {
            List<UpdateCallback> callBacks = currentTask.getListeners();
            Optional.ofNullable(callBacks).ifPresent(callbacks -> {
                // 通知上层，优先下载手动版本
                notifyAllManualPriority(callbacks);
            });
        } else {
            // 还有未完成的下载，放回自动下载队列，保持taskId不变
            taskCache.reAddAutoDownloadQueue(runningRequest.getTaskId(), currentTask);
        }
        // 立马尝试下一个
        pollNextAutoDownload();
    }

    /**
     * 启动安装过程，可以启动任务，可以增加到自动安装请求队列
     *
     * @param params 升级参数
     * @param updateCallback 升级回调
     * @return 此次请求是否被接受
     */
    private boolean startInstallOrQueue(PluginUpdateParams params,
                                        UpdateCallback updateCallback) {
        // 1. 自动安装
        //    1). 已有自动安装任务且当前任务未在运行，则放进安装队列中等待
        //    2). 否则过滤安装中的插件，不空则开始安装
        // 2. 手动安装
        //    1). 已经有了相同版本的安装任务，添加回调监听
        //    2). 过滤安装中的插件，不空则加入安装任务并开始安装
        if (params.isAutoUpdate()) {
            // The auto path mirrors the download path. The manual path first joins an existing
            // install of the same version by adding a listener, so no second install is started.
            // When every plugin is filtered out, auto requests get status -1000 and manual
            // requests get -11, and the method returns false.
            if (taskCache.hasAutoInstallTasks() && !taskCache.isAutoInstallRunning(params.getTaskId())) {
                // 将请求暂存到缓存中 等待调用
                LogUtil.logInfo(TAG, "addAutoInstallQueue");
                taskCache.addAutoInstallTask(params, updateCallback);
            } else {
                // 过滤安装中的插件，剩余插件拉起安装
                taskCache.filterInstallingPlugins(params);
                if (!SystemInfoUtils.isListNotEmpty(params.getPlugins())) {
                    updateCallback.onStatus(-1000, -1,
                        "current version already installing");
                    return false;
                }
                LogUtil.logInfo(TAG, "start auto install");
                taskCache.updateAutoInstallTask(params, updateCallback);
                startInstall(params);
            }
            return true;
        }

        // 相同版本安装中，添加监听即可
        Optional<UpdateTask> sameTask = taskCache.getSameInstallingTask(params);
        UpdateTask task = sameTask.orElse(null);
        if (task != null) {
            LogUtil.logInfo(TAG, "plugin installing");
            taskCache.addTaskListener(task, updateCallback);
            return true;
        }

        // 插件安装中就过滤正在安装插件
        taskCache.filterInstallingPlugins(params);
        if (!SystemInfoUtils.isListNotEmpty(params.getPlugins())) {
            updateCallback.onStatus(-11, -1,
                "current version already installing");
            return false;
        }

        LogUtil.logInfo(TAG, "start manual install");
        // This pending entry is removed by the startInstall callback when a manual install reaches
        // a terminal status.
        taskCache.addPendingInstallTask(params, updateCallback);
        startInstall(params);
        return true;
    }

    /**
     * 开始安装
     *
     * @param params 升级参数
     */
    private void startInstall(PluginUpdateParams params) {
        // autoInstall is captured once, so the choice between advancing the auto queue and
        // removing the pending entry depends on the request as it was when the install started.
        // Any nonzero errCode is reported, including on non-terminal statuses.
        PluginUpdateUtils2.updateStartTime(params.getPlugins());
        final boolean autoInstall = params.isAutoUpdate();
        PluginInstallManager.getInstance().install(params, new UpdateCallback() {
            @Override
            public void onStatus(int status, int errCode, String errMsg) {
                // 异常上报
                if (errCode != 0) {
                    reportError(params, status, errMsg);
                }
                // A status for which isInvalidCode is true is terminal. It is reported, its
                // packages and records are cleaned, and the listeners are notified before the task
                // is removed, because dispatchInstallStatus reads the listeners from the cache.
                if (PluginUpdateUtils2.isInvalidCode(status)) {
                    PluginUpdateReporter.reportStatus(status, errCode, errMsg, params);
                    PluginUpdateUtils2.cleanPackageAndDb(params.getPlugins(), errCode);
                    dispatchInstallStatus(params.getTaskId(), status, errCode, errMsg);
                    if (autoInstall) {
                        pollNextAutoInstall(params);
                    } else {
                        taskCache.removePendingInstallTask(params.getTaskId());
                    }
                } else {
                    dispatchInstallStatus(params.getTaskId(), status, errCode, errMsg);
                }
            }

            @Override
            public void onProgress(int currentProgress) {
                dispatchInstallProgress(params.getTaskId(), currentProgress);
            }
        });
    }

    /**
     * Removes the finished task and then polls the next one. Here the callback may stay null.
     * dispatchUpdateTask returns false for a null callback, so that task is passed to the
     * recursive call, which removes it and moves on. Any rejected task is skipped the same way
     * until one is accepted or the queue is empty.
     */
    private void pollNextAutoInstall(PluginUpdateParams requestParams) {
        // 拉起队列中下一个安装请求
        int currentTaskId = requestParams.getTaskId();
        LogUtil.logInfo(TAG, "pollNextAutoInstallTask: currentTaskId: " + currentTaskId);
        taskCache.removeAutoInstallTask(currentTaskId);
        UpdateTask nextAutoTask = taskCache.pollAutoInstallTask().orElse(null);
        if (nextAutoTask == null) {
            LogUtil.logInfo(TAG, "pollNextAutoInstallTask empty");
            return;
        }
        List<UpdateCallback> callbacks = nextAutoTask.getListeners();
        UpdateCallback callback = null;
        if (SystemInfoUtils.isListNotEmpty(callbacks)) {
            callback = callbacks.get(0);
        }

        PluginUpdateParams params = nextAutoTask.getParams();
        // 重试单个任务，之前的任务失败，下个任务再试
        if (!dispatchUpdateTask(params, callback)) {
            pollNextAutoInstall(params);
        }
    }

    /**
     * 分发下载进度给任务的所有回调
     *
     * @param taskId 当前任务ID
     * @param currentProgress 进度百分比
     */
    private void dispatchDownloadProgress(int taskId, int currentProgress) {
        // A progress event for a task that is no longer cached is dropped. Iterating the
        // CopyOnWriteArrayList walks a snapshot, so listeners added during dispatch do not disturb
        // the loop.
        UpdateTask updateTask = taskCache.getDownloadTask(taskId).orElse(null);
        if (updateTask == null) {
            return;
        }
        CopyOnWriteArrayList<UpdateCallback> callbackList =
            updateTask.getListeners();
        if (SystemInfoUtils.isListNotEmpty(callbackList)) {
            LogUtil.logDebug(TAG, "callbackDownloadProgress: UpdateCallbackList "
                + callbackList.size());
            callbackList.forEach(cb -> notifyDownloadProgress(currentProgress, cb));
        }
    }

    /**
     * 通知下载状态
     *
     * @param status 状态码
     * @param errCode 错误码
     * @param errMsg 错误消息
     * @param cb 升级回调
     */
    private static void notifyDownloadStatus(int status, int errCode, String errMsg, UpdateCallback cb) {
        cb.onStatus(status, errCode, errMsg);
    }

    /**
     * 通知所有下载回调
     *
     * @param taskId 当前任务ID
     * @param status 状态码
     * @param errCode 错误码
     * @param errMsg 错误消息
     */
    private void dispatchDownloadStatus(int taskId, int status, int errCode, String errMsg) {
        // A status for a task that has already been removed from the cache reaches no listener.
        // This is why callers dispatch before removing the task.
        UpdateTask updateTask = taskCache.getDownloadTask(taskId).orElse(null);
        if (updateTask == null) {
            return;
        }
        CopyOnWriteArrayList<UpdateCallback> callbackList = updateTask.getListeners();
        if (SystemInfoUtils.isListNotEmpty(callbackList)) {
            callbackList.forEach(cb -> notifyDownloadStatus(status, errCode, errMsg, cb));
        }
    }

    /**
     * 分发安装进度给任务的所有回调
     *
     * @param taskId 当前任务ID
     * @param currentProgress 进度百分比
     */
    private void dispatchInstallProgress(int taskId, int currentProgress) {
        // Looks up the task in the install collection, so install progress and status never reach
        // download-only listeners.
        UpdateTask updateTask = taskCache.getInstallTask(taskId).orElse(null);
        if (updateTask == null) {
            return;
        }
        CopyOnWriteArrayList<UpdateCallback> callbackList = updateTask.getListeners();
        if (SystemInfoUtils.isListNotEmpty(callbackList)) {
            callbackList.forEach(cb -> notifyInstallProgress(currentProgress, cb));
        }
    }

    /**
     * 通知所有安装回调
     *
     * @param taskId 当前任务ID
     * @param status 状态码
     * @param errCode 错误码
     * @param errMsg 错误消息
     */
    private void dispatchInstallStatus(int taskId, int status, int errCode, String errMsg) {
        UpdateTask updateTask = taskCache.getInstallTask(taskId).orElse(null);
        if (updateTask == null) {
            return;
        }
        CopyOnWriteArrayList<UpdateCallback> callbackList = updateTask.getListeners();
        if (SystemInfoUtils.isListNotEmpty(callbackList)) {
            callbackList.forEach(cb -> notifyInstallStatus(status, errCode, errMsg, cb));
        }
    }

    /**
     * 通知下载进度
     *
     * @param progress 进度
     * @param cb 升级回调
     */
    private static void notifyDownloadProgress(int progress, UpdateCallback cb) {
        cb.onProgress(progress);
    }

    /**
     * 通知安装状态
     *
     * @param status 状态码
     * @param errCode 错误码
     * @param errMsg 错误消息
     * @param cb 升级回调
     */
    private static void notifyInstallStatus(int status, int errCode, String errMsg, UpdateCallback cb) {
        cb.onStatus(status, errCode, errMsg);
    }


    /**
     * 通知安装进度
     *
     * @param progress 进度
     * @param cb cb
     */
    private static void notifyInstallProgress(int progress, UpdateCallback cb) {
        cb.onProgress(progress);
    }

    /**
     * 通知回调手动下载优先
     *
     * @param cb 升级回调
     */
    private static void notifyManualPriority(UpdateCallback cb) {
        // Uses the same status -1001 as the "already downloading" rejection in
        // startDownloadOrQueue. Only errCode 0 and the message tell the two apart.
        cb.onStatus(-1001, 0, "manual download priority");
    }

    /**
     * 通知所有回调手动下载优先
     *
     * @param callbacks 升级回调列表
     */
    private static void notifyAllManualPriority(List<UpdateCallback> callbacks) {
        callbacks.forEach(cb -> notifyManualPriority(cb));
    }

    /**
     * Used by cancelDownload to refuse cancelling while any plugin is installing.
     */
    private static boolean isInstalling(NewVersionPlugin po) {
        return PluginUpdateUtils2.isInstallingState(po.getStatus());
    }

    /**
     * Used by hasPendingPlugins: a record counts as pending until PluginUpdateUtils2 reports its
     * download finished.
     */
    private static boolean isNotReady(NewVersionPlugin po) {
        return !PluginUpdateUtils2.isDownloadFinish(po);
    }

    /**
     * 分发升级请求：校验通过后启动下载或安装，或加入对应队列
     *
     * @param params PluginUpdateParams 升级请求实体
     * @param updateCallback UpdateCallback 回调
     * @return boolean 是否接受该升级
     */
    public synchronized boolean dispatchUpdateTask(PluginUpdateParams params, UpdateCallback updateCallback) {
        // Synchronized on the controller, like pauseAutoDownload, so queue decisions and pause
        // handling never interleave. It is re-entered from download and poll callbacks. Checker
        // result -1 reports the checker's error to the callback; 1 routes to download and 2 to
        // install. Any other value returns false without notifying the callback.
        if (updateCallback == null) {
            LogUtil.logWarn(TAG, "updateCallback is null");
            return false;
        }
        // check 失败通知失败
        PluginInstallChecker checker = new PluginInstallChecker(params);
        int checkResult = checker.doCheck();
        if (checkResult == -1) {
            LogUtil.logInfo(TAG, "check failed");
            reportError(params, checker.getErrorCode(), checker.getErrorMessage());
            updateCallback.onStatus(checker.getErrorCode(), -1, checker.getErrorMessage());
            return false;
        }
        // The checker's plugin list replaces the request's plugins, so every later step works on
        // what the checker resolved.
        PluginUpdateUtils2.attachPluginsToParams(checker.getPlugins(), params);
        LogUtil.logInfo(TAG, "isInstallOnly: " + PluginUpdateUtils2.hasInstallOnlyFlag(params.getInstallFlags())
            + ", isDownloadOnly: " + PluginUpdateUtils2.hasDownloadOnlyFlag(params.getInstallFlags()));

        if (checkResult == 1) {
            LogUtil.logDebug(TAG, "startDownloadTaskOrJoinQueue");
            return startDownloadOrQueue(params, updateCallback);
        }

        if (checkResult == 2) {
            // 调用安装
            LogUtil.logDebug(TAG, "startInstallTaskOrJoinQueue");
            return startInstallOrQueue(params, updateCallback);
        }

        LogUtil.logInfo(TAG, "checkResult: " + checkResult);
        return false;
    }

    /**
     * 注册网络变化
     *
     * @param taskId 当前任务id
     * @param callback 升级回调
     */
    private void registerNetworkReceiver(int taskId, UpdateCallback callback) {
        // One receiver serves every task, keyed by taskId. On first use the callback is stored
        // before registerReceiver, so a broadcast delivered at registration already sees the task.
        LogUtil.logInfo(TAG, "registerNetworkChangeReceiver taskId: " + taskId);
        // 注册网络状态监听器，多个id不同的请求，不会有冲突,注册一次就可以了
        if (networkReceiver != null) {
            networkReceiver.register(taskId, callback);
            return;
        }
        networkReceiver = new NetworkChangeReceiver();
        networkReceiver.register(taskId, callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        UpdateServiceHelper.getApplication().registerReceiver(networkReceiver, filter);
    }

    /**
     * 注销接收器
     */
    private void unregisterNetworkReceiver() {
        // Nulling the field makes the next retryable failure create and register a fresh receiver.
        if (networkReceiver != null) {
            LogUtil.logInfo(TAG, "unregisterNetworkChangeReceiver");
            networkReceiver.clear();
            UpdateServiceHelper.getApplication().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * 异常上报
     */
    private void reportError(PluginUpdateParams params, int status, String errMsg) {
        // Only statuses for which isInvalidCode is true are reported. Statuses -6 and -5 map to
        // "120303", statuses -4, -2 and -1 map to "120302", and all others map to "120304". For
        // example, failDownloadTask passes -6, which is reported as "120303".
        if (PluginUpdateUtils2.isInvalidCode(status)) {
            String errorCode;
            if (status == -6 || status == -5) {
                errorCode = "120303";
            } else if (status == -4 || status == -2 || status == -1) {
                errorCode = "120302";
            } else {
                errorCode = "120304";
            }
            PluginFaultReporter.reportInstallFault(params, errorCode, errMsg);
        }
    }

}
