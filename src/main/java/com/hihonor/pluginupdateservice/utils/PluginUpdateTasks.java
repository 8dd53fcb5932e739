/*
 * Process-wide registry of plugin download and install tasks, keyed by task id. Auto tasks live in
 * a map plus a FIFO queue of ids. A task counts as running once its id has been polled off the
 * queue while its map entry remains. Manual download tasks and pending install tasks live in maps
 * only. The current download and install ids record the auto task last touched by the update
 * methods. The filter and same-task lookups read these maps so that version ids already being
 * handled are not taken up again.
 */
package com.hihonor.pluginupdateservice.utils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PluginUpdateTasks {

    private static final String TAG = "Plugin_OUC";

    /**
     * Volatile so that the second null check in getInstance sees a fully built instance.
     */
    private static volatile PluginUpdateTasks instance;

    /**
     * Ids of auto downloads still waiting. Polling removes an id, while the task itself stays in
     * autoDownloadTasks.
     */
    private final ConcurrentLinkedDeque<Integer> autoDownloadQueue;

    private final ConcurrentHashMap<Integer, UpdateTask> autoDownloadTasks;

    private final ConcurrentHashMap<Integer, UpdateTask> manualDownloadTasks;

    /**
     * Ids of auto installs still waiting, with the same split between queue and map as the
     * download side.
     */
    private final ConcurrentLinkedDeque<Integer> autoInstallQueue;

    private final ConcurrentHashMap<Integer, UpdateTask> autoInstallTasks;

    // 存放等待安装的任务
    private final ConcurrentHashMap<Integer, UpdateTask> pendingInstallTasks;

    // 当前下载和安装的任务ID
    private AtomicInteger currentDownloadTaskId;

    /**
     * A value of 0 means no current task. The remove methods reset it only if it still holds the
     * removed id.
     */
    private AtomicInteger currentInstallTaskId;

    private PluginUpdateTasks() {
        autoDownloadQueue = new ConcurrentLinkedDeque<>();
        autoDownloadTasks = new ConcurrentHashMap<>();
        manualDownloadTasks = new ConcurrentHashMap<>();
        autoInstallQueue = new ConcurrentLinkedDeque<>();
        autoInstallTasks = new ConcurrentHashMap<>();
        pendingInstallTasks = new ConcurrentHashMap<>();
        currentDownloadTaskId = new AtomicInteger();
        currentInstallTaskId = new AtomicInteger();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static PluginUpdateTasks getInstance() {
        if (instance == null) {
            synchronized (PluginUpdateTasks.class) {
                if (instance == null) {
                    LogUtil.logInfo(TAG, "PluginUpdateTasks instance is null, create it.");
                    instance = new PluginUpdateTasks();
                }
            }
        }
        return instance;
    }

    public boolean isAutoDownloadRunning(int taskId) {
        // True only after the id has been polled; a queued task is in the map but not yet running.
        // contains walks the whole deque.
        return autoDownloadTasks.containsKey(taskId) && !autoDownloadQueue.contains(taskId);
    }

    public boolean hasAutoDownloadTasks() {
        return !autoDownloadTasks.isEmpty();
    }

    public boolean hasAutoInstallTasks() {
        return !autoInstallTasks.isEmpty();
    }

    public boolean hasManualDownloadTasks() {
        return !manualDownloadTasks.isEmpty();
    }

    public boolean isAutoInstallRunning(int taskId) {
        // Same queue-versus-map test as isAutoDownloadRunning, applied to install tasks.
        return autoInstallTasks.containsKey(taskId) && !autoInstallQueue.contains(taskId);
    }

    public void addTaskListener(UpdateTask task, callback.UpdateCallback listener) {
        CopyOnWriteArrayList<callback.UpdateCallback> listeners = task.getListeners();
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            listeners.add(listener);
            return;
        }

        // Skips a listener that is already registered, so the same callback is not notified twice.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Manual downloads are not queued. A later add with the same task id replaces the earlier
     * task.
     */
    public void addManualDownloadTask(PluginUpdateParams param, callback.UpdateCallback listener) {
        UpdateTask task = new UpdateTask(param, listener);
        manualDownloadTasks.put(param.getTaskId(), task);
    }

    /**
     * put replaces any task stored under the same id, and the id is appended to the tail of the
     * queue.
     */
    public void addAutoDownloadTask(PluginUpdateParams param, callback.UpdateCallback listener) {
        UpdateTask task = new UpdateTask(param, listener);
        autoDownloadTasks.put(param.getTaskId(), task);
        try {
            autoDownloadQueue.add(param.getTaskId());
        } catch (IllegalStateException e) {
            LogUtil.logError(TAG, "addAutoDownloadQueue IllegalStateException");
        }
    }

    public void addAutoInstallTask(PluginUpdateParams param, callback.UpdateCallback listener) {
        UpdateTask task = new UpdateTask(param, listener);
        autoInstallTasks.put(param.getTaskId(), task);
        try {
            autoInstallQueue.add(param.getTaskId());
        } catch (IllegalStateException e) {
            LogUtil.logError(TAG, "addAutoInstallQueue IllegalStateException");
        }
    }

    public void addPendingInstallTask(PluginUpdateParams param, callback.UpdateCallback listener) {
        UpdateTask task = new UpdateTask(param, listener);
        pendingInstallTasks.put(param.getTaskId(), task);
    }

    /**
     * Refreshes this task's version ids from param's current plugins, creating the task if absent,
     * and marks it as the current download. It does not touch the queue.
     */
    public void updateAutoDownloadTask(PluginUpdateParams param, callback.UpdateCallback listener) {
        UpdateTask task = autoDownloadTasks.get(param.getTaskId());
        List<String> versionIds = PluginUpdateUtils2.collectVersionIds(param.getPlugins());
        if (task == null) {
            task = new UpdateTask(param, listener);
            task.setPluginIds(versionIds);
            autoDownloadTasks.put(param.getTaskId(), task);
        } else {
            task.setPluginIds(versionIds);
        }

        currentDownloadTaskId.set(param.getTaskId());
    }

    /**
     * Install counterpart of updateAutoDownloadTask; it sets the current install id that
     * getSameInstallingTask and filterInstallingPlugins rely on.
     */
    public void updateAutoInstallTask(PluginUpdateParams param, callback.UpdateCallback listener) {
        UpdateTask task = autoInstallTasks.get(param.getTaskId());
        List<String> versionIds = PluginUpdateUtils2.collectVersionIds(param.getPlugins());
        if (task == null) {
            task = new UpdateTask(param, listener);
            task.setPluginIds(versionIds);
            autoInstallTasks.put(param.getTaskId(), task);
        } else {
            task.setPluginIds(versionIds);
        }

        currentInstallTaskId.set(param.getTaskId());
    }

    /**
     * Auto tasks are checked before manual ones, so an id present in both maps resolves to the
     * auto task.
     */
    public Optional<UpdateTask> getDownloadTask(int taskId) {
        if (autoDownloadTasks.containsKey(taskId)) {
            return Optional.ofNullable(autoDownloadTasks.get(taskId));
        }
        if (manualDownloadTasks.containsKey(taskId)) {
            return Optional.ofNullable(manualDownloadTasks.get(taskId));
        }
        LogUtil.logWarn(TAG, "getDownloadTask unknown taskId: " + taskId);
        return Optional.empty();
    }

    /**
     * Auto install tasks take precedence over pending ones that share the same id.
     */
    public Optional<UpdateTask> getInstallTask(int taskId) {
        if (autoInstallTasks.containsKey(taskId)) {
            return Optional.ofNullable(autoInstallTasks.get(taskId));
        }
        if (pendingInstallTasks.containsKey(taskId)) {
            return Optional.ofNullable(pendingInstallTasks.get(taskId));
        }
        LogUtil.logWarn(TAG, "getInstallTask unknown taskId: " + taskId);
        return Optional.empty();
    }

    /**
     * Candidates are all pending install tasks plus the current auto install task. A match needs
     * an equal set of version ids, with order and duplicates ignored. For example, a request for
     * [v1, v2] matches a task holding [v2, v1, v1].
     */
    public Optional<UpdateTask> getSameInstallingTask(PluginUpdateParams param) {
        // UpdateTask defines no equals, so this set dedupes by identity, and the current auto task
        // is added only if it is not already present.
        Set<UpdateTask> tasks = new HashSet<>(pendingInstallTasks.values());
        UpdateTask autoInstallTask = autoInstallTasks.get(currentInstallTaskId.get());
        if (autoInstallTask != null) {
            tasks.add(autoInstallTask);
        }
        LogUtil.logInfo(TAG, "getSameInstallingTask tasks: " + tasks.size());
        List<String> versionIds = PluginUpdateUtils2.collectVersionIds(param.getPlugins());
        return tasks.stream().filter(task -> isSameVersionSet(versionIds, task)).findFirst();
    }

    private static boolean isSameVersionSet(List<String> versionIds, UpdateTask task) {
        // An empty list on either side never counts as a match.
        if (!SystemInfoUtils.isListNotEmpty(task.pluginIds) || !SystemInfoUtils.isListNotEmpty(versionIds)) {
            return false;
        }

        Set<String> taskVersions = new HashSet<>(task.pluginIds);
        Set<String> versionSet = new HashSet<>(versionIds);
        return taskVersions.equals(versionSet);
    }

    public UpdateTask getCurrentDownloadTask() {
        return autoDownloadTasks.get(currentDownloadTaskId.get());
    }

    public void removeAutoDownloadTask(int taskId) {
        autoDownloadQueue.remove(taskId);
        autoDownloadTasks.remove(taskId);
        // Resets the current id only if it still points at this task, so removing some other task
        // leaves it alone.
        currentDownloadTaskId.compareAndSet(taskId, 0);
    }

    /**
     * Replaces param's plugins with those whose version id belongs to no manual download task. For
     * example, if a manual task holds v2, a request for v1 and v2 keeps only v1.
     */
    public void filterManualDownloadingPlugins(PluginUpdateParams param) {
        List<String> manualDownloadingVersions = new HashSet<>(manualDownloadTasks.values())
                .stream()
                .flatMap(PluginUpdateTasks::streamManualVersionIds)
                .collect(Collectors.toList());
        LogUtil.logInfo(TAG, "manualDownloadingVersions: " + manualDownloadingVersions);

        List<NewVersionPlugin> plugins = param.getPlugins()
                .stream()
                .filter(plugin -> isNotManualDownloading(manualDownloadingVersions, plugin))
                .collect(Collectors.toList());
        param.setPlugins(plugins);
    }

    private static Stream<String> streamManualVersionIds(UpdateTask task) {
        return task.getPluginIds().stream();
    }

    private static boolean isNotManualDownloading(List<String> manualDownloadingVersions,
            NewVersionPlugin plugin) {
        return !manualDownloadingVersions.contains(plugin.getVersionId());
    }

    public void removeManualDownloadTask(int taskId) {
        manualDownloadTasks.remove(taskId);
    }

    public void removeAutoInstallTask(int taskId) {
        autoInstallQueue.remove(taskId);
        autoInstallTasks.remove(taskId);
        currentInstallTaskId.compareAndSet(taskId, 0);
    }

    public void removePendingInstallTask(int taskId) {
        pendingInstallTasks.remove(taskId);
    }

    /**
     * Drops every auto download, queued or running, and clears the current id.
     */
    public void clearAutoDownloadTasks() {
        autoDownloadQueue.clear();
        autoDownloadTasks.clear();
        currentDownloadTaskId.set(0);
    }

    /**
     * Drops every auto install, queued or running, and clears the current id.
     */
    public void clearAutoInstallTasks() {
        autoInstallQueue.clear();
        autoInstallTasks.clear();
        currentInstallTaskId.set(0);
    }

    /**
     * Same filtering as filterManualDownloadingPlugins, but against the version ids of pending
     * install tasks and the current auto install task.
     */
    public void filterInstallingPlugins(PluginUpdateParams param) {
        Set<UpdateTask> tasks = new HashSet<>(pendingInstallTasks.values());
        UpdateTask autoInstallTask = autoInstallTasks.get(currentInstallTaskId.get());
        if (autoInstallTask != null) {
            tasks.add(autoInstallTask);
        }

        List<String> installingVersions = tasks.stream()
                .flatMap(PluginUpdateTasks::streamInstallVersionIds)
                .collect(Collectors.toList());
        LogUtil.logInfo(TAG, "installingVersions: " + installingVersions);

        List<NewVersionPlugin> plugins = param.getPlugins()
                .stream()
                .filter(plugin -> isNotInstalling(installingVersions, plugin))
                .collect(Collectors.toList());
        param.setPlugins(plugins);
    }

    private static Stream<String> streamInstallVersionIds(UpdateTask task) {
        return task.getPluginIds().stream();
    }

    private static boolean isNotInstalling(List<String> installingVersions, NewVersionPlugin plugin) {
        return !installingVersions.contains(plugin.getVersionId());
    }

    public Optional<UpdateTask> pollAutoDownloadTask() {
        // Size and poll are not atomic together on this deque, and another thread can empty it in
        // between, so poll may still yield null.
        if (autoDownloadQueue.size() == 0) {
            LogUtil.logInfo(TAG, "pollAutoDownloadTask empty");
            return Optional.empty();
        }

        Integer taskId = autoDownloadQueue.poll();
        if (taskId == null) {
            LogUtil.logWarn(TAG, "pollAutoDownloadTask poll null");
            return Optional.empty();
        }

        // Only the id leaves the queue; the task stays in the map and now counts as running.
        // Returns empty if the map no longer holds that id.
        return Optional.ofNullable(autoDownloadTasks.get(taskId));
    }

    public Optional<UpdateTask> pollAutoInstallTask() {
        if (autoInstallQueue.size() == 0) {
            LogUtil.logInfo(TAG, "pollAutoInstallTask empty");
            return Optional.empty();
        }

        Integer taskId = autoInstallQueue.poll();
        if (taskId == null) {
            LogUtil.logWarn(TAG, "pollAutoInstallTask poll null");
            return Optional.empty();
        }

        return Optional.ofNullable(autoInstallTasks.get(taskId));
    }

    /**
     * Returns the task's own list rather than a copy, or an empty list for an unknown id.
     */
    public List<String> getDownloadTaskVersions(int taskId) {
        UpdateTask task = getDownloadTask(taskId).orElse(null);
        if (task == null) {
            return Collections.emptyList();
        }
        return task.pluginIds;
    }

    /**
     * Puts the id at the head of the queue so that it is the next one polled. The remove first
     * drops one queued copy of the id.
     */
    public void reAddAutoDownloadQueue(int taskId, UpdateTask task) {
        autoDownloadTasks.put(taskId, task);
        try {
            autoDownloadQueue.remove(taskId);
            autoDownloadQueue.addFirst(taskId);
        } catch (IllegalStateException e) {
            LogUtil.logError(TAG, "reAddAutoDownloadQueue IllegalStateException");
        }
    }

    /**
     * Holds one request's params, its callbacks and the version ids it covers. pluginIds starts
     * from the params' plugins and is replaced by the update methods.
     */
    public static class UpdateTask {

        private CopyOnWriteArrayList<callback.UpdateCallback> listeners;

        private PluginUpdateParams params;

        private List<String> pluginIds;

        /**
         * The listener list is created with exactly the given callback in it.
         */
        public UpdateTask(PluginUpdateParams param, callback.UpdateCallback listener) {
            this.listeners = new CopyOnWriteArrayList<>();
            this.params = param;
            this.pluginIds = PluginUpdateUtils2.collectVersionIds(param.getPlugins());
            this.listeners.add(listener);
        }

        public CopyOnWriteArrayList<callback.UpdateCallback> getListeners() {
            return listeners;
        }

        public void setListeners(CopyOnWriteArrayList<callback.UpdateCallback> listeners) {
            this.listeners = listeners;
        }

        public PluginUpdateParams getParams() {
            return params;
        }

        public void setParams(PluginUpdateParams params) {
            this.params = params;
        }

        public List<String> getPluginIds() {
            return pluginIds;
        }

        public void setPluginIds(List<String> pluginIds) {
            this.pluginIds = pluginIds;
        }
    }
}
