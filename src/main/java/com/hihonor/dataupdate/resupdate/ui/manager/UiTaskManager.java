/*
 * Keeps the process-wide queue of resource items shown to the user while they download and
 * install, and tracks which one is executing now. Items are keyed by item id. Version ids from the
 * update service are mapped back to item ids through the local-version-id map, so
 * putLocalVersionId must run for an item before any version-based lookup can find it. Starting,
 * advancing or removing items updates the queue, the executing item and its display name together.
 * Removals report the affected item ids to the registered UI callback. Cancel and uninstall run
 * the service call on the thread pool, then deliver their callbacks after a fixed delay.
 */
package com.hihonor.dataupdate.resupdate.ui.manager;

import android.text.TextUtils;

import app.resource.register.ResRegister;
import app.resource.ui.ResourceItemUiBean;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.param.ParamUtils;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 边下边装任务UI界面需要单独展示和操作集中管理类
 */
public class UiTaskManager {

    private static final String TAG = "RES_OUC";

    /**
     * Delay in milliseconds before cancel and uninstall callbacks are delivered, counted from when
     * the background call finishes.
     */
    private static final long DELAY_MS = 500;

    /**
     * Queued item ids in insertion order. The first entry is the one picked as the next item to
     * execute, so the ordering of LinkedHashSet matters here.
     */
    private Set<String> itemIdSet = new LinkedHashSet<>();
    /**
     * Item id executing now. It is null before anything starts and empty after a reset, which is
     * why callers test it with TextUtils.isEmpty.
     */
    private String doingExecuteItemId;
    private String doingExecuteName;
    /**
     * Entries marked through addReadyItemIds. isAllReady checks lists against it, and it is
     * cleared whenever the queue empties.
     */
    private Set<String> readyItemIdSet = new LinkedHashSet<>();
    /**
     * Maps each item id to its local version id. getItemIdByVersionId searches the values to turn
     * a version id back into an item id.
     */
    private HashMap<String, String> localVersionIdMap = new HashMap<>();
    private HashMap<String, String> modelNameMap = new HashMap<>();
    /**
     * Only read by isItemPaused, which treats a missing map as not paused.
     */
    private HashMap<String, ResRegister> itemInfoMap;
    /**
     * Task last passed to setCurrentTask; it is dropped when its item is removed.
     */
    private ResourceItemUiBean currentTask;
    private ItemIdListCallback uiCallback;

    public static UiTaskManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Empty ids or names are ignored, so the map never holds blank entries. A later call for the
     * same item replaces the name.
     */
    public void putModelName(String itemId, String modelName) {
        LogUtil.logInfo(TAG, "putMapItemIdAndModelName itemId= " + itemId + " modelName=" + modelName);
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(modelName)) {
            return;
        }
        modelNameMap.put(itemId, modelName);
    }

    public void putLocalVersionId(String itemId, String localVersionId) {
        LogUtil.logInfo(TAG, "putMapItemIdAndVersionId itemId= " + itemId + " localVersionId=" + localVersionId);
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(localVersionId)) {
            return;
        }
        localVersionIdMap.put(itemId, localVersionId);
    }

    public void removeAll() {
        LogUtil.logInfo(TAG, "removeAllUiTask");
        if (uiCallback != null) {
            // The callback gets a copy of the queue taken before clearing, so its list stays
            // intact after the set is emptied.
            uiCallback.onResult(new ArrayList<>(itemIdSet));
        }
        itemIdSet.clear();
        doingExecuteItemId = "";
        setDoingExecuteName("");
        readyItemIdSet.clear();
        currentTask = null;
    }

    public void removeReadyItemIds(List<String> readyItemIdList) {
        if (!SystemInfoUtils.isListNotEmpty(readyItemIdList)) {
            return;
        }
        Set<String> removeSet = new LinkedHashSet<>(readyItemIdList);
        readyItemIdSet.removeAll(removeSet);
    }

    /**
     * Each entry is first dropped from the ready set as given, then resolved as a version id
     * through removeItemById. Entries that match no local version id resolve to an empty item id,
     * which removeUiTask ignores.
     */
    public void removeItems(List<String> successItemIdList) {
        removeReadyItemIds(successItemIdList);
        for (String itemId : successItemIdList) {
            removeItemById(itemId);
        }
    }

    public void removeUiTask(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        if (currentTask != null && currentTask.getItemId().equals(itemId)) {
            currentTask = null;
        }
        if (itemIdSet.contains(itemId)) {
            LogUtil.logInfo(TAG, "removeUiTask itemId = " + itemId);
            itemIdSet.remove(itemId);
        }
        // Once the last item is gone, the executing id, its name and the ready set are reset, so
        // the next start picks from the queue afresh.
        if (itemIdSet.isEmpty()) {
            doingExecuteItemId = "";
            setDoingExecuteName("");
            readyItemIdSet.clear();
        }
        // The callback fires even when the item was not in the queue.
        notifyItemCallback(itemId, uiCallback);
    }

    /**
     * The argument is a version id. An unmatched one becomes an empty item id, which removeUiTask
     * ignores.
     */
    public void removeItemById(String versionId) {
        if (TextUtils.isEmpty(versionId)) {
            return;
        }
        String itemId = getItemIdByVersionId(versionId);
        removeUiTask(itemId);
    }

    public void setUiCallback(ItemIdListCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public void setDoingExecuteName(String doingExecuteName) {
        this.doingExecuteName = doingExecuteName;
    }

    public void setCurrentTask(ResourceItemUiBean currentTask) {
        this.currentTask = currentTask;
    }

    public void setItemInfoMap(HashMap<String, ResRegister> itemInfoMap) {
        this.itemInfoMap = itemInfoMap;
    }

    /**
     * The parameters shadow the fields of the same names, and only the passed values are used. The
     * background result is not inspected. The passed task's item id is reported after DELAY_MS.
     */
    public void uninstallAllUiTask(ResourceItemUiBean currentTask, ItemIdListCallback uiCallback) {
        LogUtil.logInfo(TAG, "unInstallAllUiTask");
        ThreadPoolManager.getInstance().submitWithCallback(() -> uninstallItem(currentTask), (result) -> {
            postNotifyUninstalled(currentTask, uiCallback, result);
        });
    }

    /**
     * Only a queued item becomes the executing one, but the display name is looked up either way.
     * For an unqueued id the name becomes whatever modelNameMap holds for it, possibly null.
     */
    public void setDoingExecuteItemId(String itemId) {
        if (itemIdSet.contains(itemId)) {
            doingExecuteItemId = itemId;
        }
        setDoingExecuteName(modelNameMap.get(itemId));
    }

    public void updateDoingExecuteItemId(List<String> isAllInstalledVersionIds) {
        if (!SystemInfoUtils.isListNotEmpty(isAllInstalledVersionIds)) {
            return;
        }
        if (itemIdSet.isEmpty()) {
            LogUtil.logInfo(TAG, "mItemIdSet is empty");
            return;
        }
        // Each reported version whose item is not already executing retires the executing item and
        // promotes its own. Example: A is executing, and the versions map to B and then C, both
        // queued. A is removed and B becomes current, then B is removed and C becomes current.
        for (String versionId : isAllInstalledVersionIds) {
            String itemId = getItemIdByVersionId(versionId);
            if (itemId.equals(doingExecuteItemId)) {
                continue;
            }
            LogUtil.logDebug(TAG, "updateDoingExecuteItemId mDoingExecuteItemId = " + itemId);
            removeUiTask(doingExecuteItemId);
            setDoingExecuteItemId(itemId);
        }

    }

    /**
     * A repeated id is stored once and keeps its first position.
     */
    public void addReadyItemIds(List<String> itemIdList) {
        if (!SystemInfoUtils.isListNotEmpty(itemIdList)) {
            return;
        }
        for (String itemId : itemIdList) {
            readyItemIdSet.add(itemId);
        }
    }

    public void addUiTask(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        if (!itemIdSet.contains(itemId)) {
            LogUtil.logInfo(TAG, "addUiTask itemId = " + itemId);
            itemIdSet.add(itemId);
        }
    }

    /**
     * Queues the item for this version and makes it current. The version id is resolved once for
     * each call.
     */
    public void addAndSetTask(String versionId) {
        addUiTask(getItemIdByVersionId(versionId));
        setDoingExecuteItemId(getItemIdByVersionId(versionId));
    }

    public void cancelAllUiTask(List<String> taskVersionIds, ItemIdListCallback iCallback) {
        LogUtil.logInfo(TAG, "cancelAllUiTask");
        // An empty or null list returns before any background work, so the callback is never
        // invoked for it.
        if (!SystemInfoUtils.isListNotEmpty(taskVersionIds)) {
            return;
        }
        ThreadPoolManager.getInstance().submitWithCallback(() -> cancelDownloadTasks(taskVersionIds), (result) -> {
            postNotifyCancelled(taskVersionIds, iCallback, result);
        });
    }

    public void doExecuteTaskNextItem() {
        LogUtil.logInfo(TAG, "doExecuteTaskNextItem");
        if (itemIdSet.isEmpty()) {
            LogUtil.logInfo(TAG, "mItemIdSet is empty");
            return;
        }
        LogUtil.logInfo(TAG, "doExecuteTaskNextItem mDoingExecuteItemId = " + doingExecuteItemId);
        // The finished item is removed first, so the iterator below yields the next queued item.
        // If that removal empties the queue, nothing further is started.
        removeUiTask(doingExecuteItemId);
        Iterator<String> iterator = itemIdSet.iterator();
        if (iterator.hasNext()) {
            setDoingExecuteItemId(iterator.next());
            LogUtil.logInfo(TAG, "doExecuteTaskNextItem  Next mDoingExecuteItemId = " + doingExecuteItemId);
            // Stores the current roaming network type before the manual download of the newly
            // selected item is triggered.
            PreferenceUtils.putInt2("RES_DOWNLOAD_NET_TYPE", NetworkUtils.getRoamingNetworkType(UpdateServiceHelper.getApplication()));
            ResSearchManager.triggerManualDownload(false, false);
        }
    }

    /**
     * With a version id, the item is queued and starts only if nothing is executing or it is
     * already the executing item; otherwise it waits its turn. Without a version id, the first
     * queued item is resumed, but only when the queue is non-empty and nothing is executing.
     */
    public void doStartTask(String versionId, List<ResourceItemUiBean> notFullyInstalledInfoList) {
        if (!TextUtils.isEmpty(versionId)) {
            String itemId = getItemIdByVersionId(versionId);
            addUiTask(itemId);
            if (!TextUtils.isEmpty(doingExecuteItemId) && !itemId.equals(doingExecuteItemId)) {
                LogUtil.logInfo(TAG, "doStartTask mDoingExecuteItemId = " + doingExecuteItemId + " itemId= " + itemId);
                return;
            }
            setDoingExecuteItemId(itemId);
            ResSearchManager.triggerManualDownload(false, false);
        } else {
            if (itemIdSet.isEmpty() || !TextUtils.isEmpty(doingExecuteItemId)) {
                return;
            }
            Iterator<String> iterator = itemIdSet.iterator();
            if (iterator.hasNext()) {
                setDoingExecuteItemId(iterator.next());
                String nextLocalVersionId = localVersionIdMap.get(doingExecuteItemId);
                LogUtil.logInfo(TAG, "doStartTask ItemId = " + doingExecuteItemId + " nextLocalVersionId= " + nextLocalVersionId);
                resumeTasksByVersion(notFullyInstalledInfoList, nextLocalVersionId);
            }
        }
    }

    public String getDoingExecuteItemId() {
        return doingExecuteItemId;
    }

    public String getDoingExecuteName() {
        return doingExecuteName;
    }

    public ResourceItemUiBean getCurrentTask() {
        return currentTask;
    }

    /**
     * Scans every entry, so when several items share a local version id, the last one visited in
     * HashMap order wins. Example: the map {A=v1, B=v2} gives B for v2 and an empty string for v3.
     * AtomicReference is used because the lambda cannot assign a local variable.
     */
    public String getItemIdByVersionId(String versionId) {
        if (TextUtils.isEmpty(versionId)) {
            return "";
        }
        AtomicReference<String> atomicReference = new AtomicReference<>("");
        localVersionIdMap.forEach((itemId, localVersionId) -> matchItemId(versionId, atomicReference, itemId, localVersionId));
        return atomicReference.get();
    }

    /**
     * Returns an empty string for an unknown version, but null when the item is known and has no
     * model name.
     */
    public String getModelName(String versionId) {
        String itemId = getItemIdByVersionId(versionId);
        if (TextUtils.isEmpty(itemId)) {
            return "";
        }
        return modelNameMap.get(itemId);
    }

    /**
     * Reads the first queued item in insertion order. The result is empty when the queue is empty
     * and null when that item has no recorded local version id.
     */
    public String getFirstLocalVersionId() {
        Optional<String> itemId = getItemIdSet().stream().findFirst();
        if (itemId.isPresent()) {
            return localVersionIdMap.get(itemId.get());
        }
        return "";
    }

    /**
     * Returns the live set, so changes made by callers affect the queue itself.
     */
    public Set<String> getItemIdSet() {
        return itemIdSet;
    }

    /**
     * Follows queue order and skips items that have no recorded local version id.
     */
    public List<String> getLocalVersionIds() {
        List<String> localVersionIds = new ArrayList<>();
        if (itemIdSet.isEmpty()) {
            return localVersionIds;
        }
        for (String itemId : itemIdSet) {
            String localVersionId = localVersionIdMap.get(itemId);
            if (!TextUtils.isEmpty(localVersionId)) {
                localVersionIds.add(localVersionId);
            }
        }
        return localVersionIds;
    }

    /**
     * An empty list or an empty ready set gives false; otherwise every entry must be in the ready
     * set.
     */
    public boolean isAllReady(List<String> itemIdList) {
        if (!SystemInfoUtils.isListNotEmpty(itemIdList) || readyItemIdSet.isEmpty()) {
            return false;
        }
        for (String itemId : itemIdList) {
            if (!readyItemIdSet.contains(itemId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for an item that is queued behind a different item that is executing now.
     */
    public boolean isWaitingItem(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return false;
        }
        return !TextUtils.isEmpty(doingExecuteItemId) && itemIdSet.contains(itemId) && !itemId.equals(doingExecuteItemId);
    }

    /**
     * Returns false when no map has been set or when the item has no entry.
     */
    public boolean isItemPaused(String itemId) {
        if (itemInfoMap == null) {
            return false;
        }
        ParamUtils.DownloadItemState downloadItemState = itemInfoMap.get(itemId);
        if (downloadItemState == null) {
            return false;
        }
        return downloadItemState.isPaused();
    }

    /**
     * Deletes the installed version described by the task and schedules unbinding. It returns true
     * even when no client is available, so the caller always goes on to notify.
     */
    private static Boolean uninstallItem(ResourceItemUiBean currentTask) throws Exception {
        DataUpdateClient client = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (client != null) {
            client.deleteInstalledVersion(currentTask.getVersion(), currentTask.getType(), currentTask.isVendor());
            DataUpdateClient.scheduleUnbind();
        }
        return true;
    }

    private static void notifyUninstalled(ResourceItemUiBean currentTask, ItemIdListCallback uiCallback) {
        LogUtil.logInfo(TAG, "unInstallAllUiTask onTaskCallBack");
        notifyItemCallback(currentTask.getItemId(), uiCallback);
    }

    private static void postNotifyUninstalled(ResourceItemUiBean currentTask, ItemIdListCallback uiCallback,
                                              Boolean result) {
        ThreadPoolManager.getInstance().postDelayed(() -> notifyUninstalled(currentTask, uiCallback), DELAY_MS);
    }

    /**
     * Besides cancelling, clears the download and install running flags in ResUpdateState.
     */
    private static Boolean cancelDownloadTasks(List<String> taskVersionIds) throws Exception {
        DataUpdateClient client = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (client != null) {
            client.cancelUpdateVersion(taskVersionIds);
            ResUpdateState.getInstance().setDownloadRunning(false);
            ResUpdateState.getInstance().setInstallRunning(false);
            DataUpdateClient.scheduleUnbind();
        }
        return true;
    }

    /**
     * Runs after the delay. It removes the entries from the ready set as given, then resolves each
     * version id to an item id and removes that item, which also notifies uiCallback for it.
     * Finally it hands all resolved ids, including empty ones for unmatched versions, to
     * iCallback.
     */
    private void notifyCancelled(List<String> taskVersionIds, ItemIdListCallback iCallback) {
        LogUtil.logInfo(TAG, "cancelAllUiTask onTaskCallBack");
        removeReadyItemIds(taskVersionIds);
        List<String> itemIds = new ArrayList<>();
        for (String versionId : taskVersionIds) {
            String itemId = getItemIdByVersionId(versionId);
            removeUiTask(itemId);
            itemIds.add(itemId);
        }
        if (iCallback != null) {
            iCallback.onResult(itemIds);
        }
    }

    /**
     * This is an instance method, unlike postNotifyUninstalled, because the delayed work changes
     * the queue.
     */
    private void postNotifyCancelled(List<String> taskVersionIds, ItemIdListCallback iCallback, Boolean result) {
        ThreadPoolManager.getInstance().postDelayed(() -> notifyCancelled(taskVersionIds, iCallback), DELAY_MS);
    }

    private static void matchItemId(String versionId, AtomicReference<String> atomicReference, String itemId, String localVersionId) {
        if (versionId.equals(localVersionId)) {
            atomicReference.set(itemId);
        }
    }

    /**
     * With no list or no version id, it falls back to a plain manual download. Otherwise each bean
     * whose local version id matches triggers an install check when its status is 212, or else a
     * manual download. If no bean matches, nothing is triggered.
     */
    private static void resumeTasksByVersion(List<ResourceItemUiBean> notFullyInstalledInfoList, String nextLocalVersionId) {
        if (!SystemInfoUtils.isListNotEmpty(notFullyInstalledInfoList) || TextUtils.isEmpty(nextLocalVersionId)) {
            ResSearchManager.triggerManualDownload(false, false);
            return;
        }
        for (ResourceItemUiBean itemBean : notFullyInstalledInfoList) {
            if (!nextLocalVersionId.equals(itemBean.getLocalVersionId())) {
                continue;
            }
            if (itemBean.getStatus() == 212) {
                ResDownloadManager.scheduleInstallCheck();
            } else {
                ResSearchManager.triggerManualDownload(false, false);
            }
        }
    }

    /**
     * Wraps the single id in a new list, and does nothing when no callback is given.
     */
    private static void notifyItemCallback(String itemId, ItemIdListCallback uiCallback) {
        if (uiCallback != null) {
            List<String> itemIdList = new ArrayList<>();
            itemIdList.add(itemId);
            uiCallback.onResult(itemIdList);
        }
    }

    private UiTaskManager() {

    }

    /**
     * The holder defers creating the instance until getInstance first loads this class, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static UiTaskManager instance = new UiTaskManager();
    }

}
