/*
 * Gives the rest of the program one shared view of the stored parameter components. It reads them
 * through ParaComponentDao and selects them by the integer download state that each ParaComponent
 * carries. Queries either ask the dao for one state at a time and join the results, or load every
 * component and filter in memory. Write paths start downloads, set states, resume downloads on a
 * pool thread when the network check passes, and clear records together with their files and
 * changelogs. The clear methods remove rows and files for every stored component; the list or
 * state they filter on only decides whose changelogs survive.
 */
package com.hihonor.android.tallavex.para.database;

import veldaro.ParaChangelogHelper;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.dialog.ParaBaseDialog;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import melvanex.MelvaNexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * parameter 信息管理类
 */
public class ParaInfoManager {
    /**
     * getInstance synchronizes on this lock for every call, so instance needs no volatile.
     */
    private static final Object lock = new Object();

    private static ParaInfoManager instance;

    /**
     * The application instance, used for dao reads; methods that take a Context argument pass the
     * caller's context instead.
     */
    private Context context;

    private ParaComponentDao dao;

    private ParaInfoManager() {
        dao = new ParaComponentDao();
        context = TallaVexApplication.getInstance();
    }

    /**
     * 获取该实例
     *
     * @return 实例
     */
    public static ParaInfoManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ParaInfoManager();
            }
            return instance;
        }
    }

    /**
     * 判断指定状态的升级包是否存在
     *
     * @param status 指定状态的升级包
     * @return true:存在 false:不存在
     */
    public boolean hasStatus(int status) {
        // Stops at the first component whose state equals status; for example, states [0, 9] with
        // status 9 return true on the second entry.
        for (ParaComponent component : getInstance().getAllComponents()) {
            if (component.getDownloadState() == status) {
                OucLog.debug("PARA_OUC", "isStatusExist return false,fileId:" + component.getItemId());
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有未完成的组件
     *
     * @return true:有未完成的组件 false:没有
     */
    public boolean isUndone() {
        List<ParaComponent> componentList = getAllComponents();
        // A null list from the dao counts as nothing undone.
        if (componentList == null) {
            return false;
        }
        // 未完成的升级包状态为：
        //  1:可恢复download中断
        //  4:下载失败
        //  7:安装中
        // 10:已暂停
        for (ParaComponent component : componentList) {
            if (component.getDownloadState() == 1 || component.getDownloadState()
                    == 7 || component.getDownloadState() == 4
                    || component.getDownloadState() == 10) {
                OucLog.info("PARA_OUC", "isUndone true,fileId:" + component.getItemId());
                return true;
            }
        }
        return false;
    }

    /**
     * 开始下载指定的组件列表
     *
     * @param componentList 要下载的组件列表
     */
    public void startDownloadList(List<ParaComponent> componentList) {
        // A null list is ignored, but an empty one is still passed to the dao.
        if (componentList == null) {
            return;
        }
        OucLog.debug("PARA_OUC", "startSuDownload");
        dao.downloadFromServer(componentList);
    }

    /**
     * 更新操作
     *
     * @param rowId         表的唯一id
     * @param downloadState 更新后的下载状态
     * @param context       当前上下文
     */
    public void updateStateById(int rowId, int downloadState, Context context) {
        OucLog.debug("PARA_OUC", "updateByDownloadId,id: " + rowId + ";state: " + downloadState);
        dao.updateDownloadState(rowId, downloadState, context);
    }

    /**
     * 修改parameter的下载状态
     *
     * @param itemId        组建id
     * @param downloadState 要修改的状态
     * @param context       上下文对象
     */
    public void updateStateByItemId(String itemId, int downloadState, Context context) {
        dao.updateStateByItemId(itemId, downloadState, context);
    }

    /**
     * 在有网络的时候恢复下载
     */
    public void resumeDownloadsIfNetwork() {
        boolean networkAvailableNotRoaming = VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance());
        // When the check passes, resumeDownloads runs on a pool thread and its Boolean result goes
        // to showResumeDialog; when it fails, nothing is resumed or retried here.
        if (!networkAvailableNotRoaming) {
            OucLog.info("PARA_OUC", "changeDownloadToResume network not available");
            return;
        }
        // 在线程池中恢复下载，完成后回调处理结果
        ThreadPoolManager.getInstance().submitWithCallback(ParaInfoManager::resumeDownloads, ParaInfoManager::showResumeDialog);
    }

    private static boolean isResumable(ParaComponent componentInfo) {
        if (componentInfo == null) {
            return false;
        }
        int stateDb = componentInfo.getDownloadState();
        // States 1, 10 and 2 count as resumable; state 4, which isUndone reports as unfinished,
        // does not, and neither does a null component.
        return stateDb == 1 || stateDb == 10
                || stateDb == 2;
    }

    private static Boolean resumeDownloads() throws Exception {
        List<ParaComponent> fileInfoList = ParaInfoManager.getInstance().getAllComponents();
        OucLog.info("PARA_OUC", "changeDownloadToResume");
        // A null or empty list means there is nothing to resume.
        if (!SystemInfoUtils.isListNotEmpty(fileInfoList)) {
            return false;
        }
        List<ParaComponent> needResumeList = fileInfoList.stream()
                .filter(ParaInfoManager::isResumable)
                .collect(Collectors.toList());
        if (SystemInfoUtils.isListNotEmpty(needResumeList)) {
            // The progress manager gets the full list, not just needResumeList, while downloads
            // start only for resumable components; for example, states [1, 9, 4] register all
            // three but start only the first.
            DownloadProgressManager.getInstance().setNeedDownloadList(fileInfoList);
            needResumeList.forEach(componentInfo -> MelvaNexUtils.startDownload(componentInfo));
            return true;
        }
        return false;
    }

    /**
     * The dialog is dismissed only when at least one download was started.
     */
    private static void showResumeDialog(Boolean resumed) {
        if (resumed) {
            ParaBaseDialog.dismissDialog();
        }
    }

    /**
     * 根据组件ItemId删除组件记录及其文件
     *
     * @param itemId 组件ItemId
     */
    public void removeByItemId(Context context, String itemId) {
        // Looked up by itemId with the caller's context, so an unknown itemId leaves everything
        // untouched; both dao deletions run before the stored file is removed.
        ParaComponent componentInfo = dao.getComponentByItemId(context, itemId);
        if (componentInfo != null) {
            dao.deleteDownloadedComponent(componentInfo);
            dao.deleteDownloadRecord(context, componentInfo);
            CotaManager.deleteFileIfExists(componentInfo.getStorePath());
        }
    }

    /**
     * 清除参数升级已经存储的信息
     */
    public void clearAll(Context context) {
        // An empty repeated list makes isNotInList true for every component, so every changelog is
        // cleared.
        clearParaInfo(context, Collections.emptyList());
    }

    /**
     * 清除参数升级已经存储的信息
     */
    public void clearParaInfo(Context context, List<ParaComponent> repeatedInfoList) {
        OucLog.info("PARA_OUC", "clearParaInfoDbAndChangelog");
        // Every stored component is loaded, and the repeated list only spares changelogs whose
        // versionId matches an entry in it. For example, repeated [v2] and stored [v1, v2] clear
        // only v1's changelog, while files and rows of both are still removed.
        List<ParaComponent> fileInfoList = ParaInfoManager.getInstance().getAllComponents();
        // 跳过重复的组件，只清除剩余组件的changelog
        List<ParaComponent> needClearlist = fileInfoList.stream()
                .filter(componentInfo -> isNotInList(repeatedInfoList, componentInfo))
                .collect(Collectors.toList());
        ParaChangelogHelper.clearChangelogs(needClearlist);
        deleteStoreFiles(fileInfoList);
        removeComponents(context, fileInfoList);
    }

    private static boolean isSameVersion(ParaComponent fileInfoRepeated, ParaComponent fileInfo) {
        // TextUtils.equals treats two null versionIds as equal.
        return TextUtils.equals(fileInfo.getVersionId(), fileInfoRepeated.getVersionId());
    }

    private static boolean isNotInList(List<ParaComponent> needListComponents, ParaComponent componentInfo) {
        // True for a null or empty list; otherwise true only when no entry shares the component's
        // versionId.
        return !SystemInfoUtils.isListNotEmpty(needListComponents) || needListComponents.stream()
                .noneMatch(componentInfoNeed -> isSameVersion(componentInfo, componentInfoNeed));
    }

    private void removeComponents(Context context, List<ParaComponent> componentList) {
        // Two dao calls over the same list: downloaded components first, then download records.
        dao.deleteDownloadedComponents(componentList);
        dao.deleteDownloadRecords(context, componentList);
    }

    /**
     * 清除参数升级已经存储的信息
     */
    public void clearListInDb(Context context) {
        OucLog.info("PARA_OUC", "clearParaInfoListInDb");
        // Follows the same steps as clearParaInfo, but the changelogs spared are those of
        // components in state 8, the state filterInstalledComponents keeps. For example, states
        // [8, 9] clear only the second changelog while both rows and files are removed.
        List<ParaComponent> fileInfoList = ParaInfoManager.getInstance().getAllComponents();
        // 跳过状态为8的组件，只清除剩余组件的changelog
        List<ParaComponent> needClearlist = fileInfoList.stream()
                .filter(ParaInfoManager::isNotInstalled)
                .collect(Collectors.toList());
        ParaChangelogHelper.clearChangelogs(needClearlist);
        deleteStoreFiles(fileInfoList);
        removeComponents(context, fileInfoList);
    }

    private static boolean isNotInstalled(ParaComponent component) {
        return component.getDownloadState() != 8;
    }

    /**
     * 删除指定列表的文件
     *
     * @param componentList 要删除文件列表
     */
    public void deleteStoreFiles(List<ParaComponent> componentList) {
        // A null list is ignored; each storePath goes to VeldaRoUtils in list order.
        if (componentList == null) {
            return;
        }
        for (ParaComponent component : componentList) {
            VeldaRoUtils.deleteParaFileAndFolder(component.getStorePath());
        }
    }

    public List<ParaComponent> getPendingComponents() {
        // One dao query per state, so state 3 components come before state 6 ones.
        return getComponentsByStates(new int[]{3, 6});
    }

    public ParaComponent getComponentByItemId(String itemId) {
        return dao.getComponentByItemId(context, itemId);
    }

    /**
     * 根据id 获取 FileInfo
     *
     * @param id 表的唯一id
     * @return 对应的组件信息
     */
    public ParaComponent getComponentByRelatedId(int id) {
        OucLog.debug("PARA_OUC", "getFileInfoByIdFromDb,relatedId: " + id);
        return dao.getComponentById(context, id);
    }

    /**
     * 根据下载状态 获取 FileInfo 表中的数据集合
     *
     * @param downloadState 下载状态
     * @return 组件列表，不为null
     */
    public List<ParaComponent> getComponentsByRelatedId(int downloadState) {
        List<ParaComponent> componentList = dao.getComponentsByDownloadState(context, downloadState);
        // The argument is used as a download state; a null dao result becomes a new empty list so
        // callers can iterate without a check.
        return componentList == null ? new ArrayList<>() : componentList;
    }

    public List<ParaComponent> getComponentsByStates(int[] stateArray) {
        List<ParaComponent> allComponentList = new ArrayList<>();
        if (stateArray == null) {
            return allComponentList;
        }
        // Results are joined without removing duplicates, so a state repeated in the array repeats
        // its components; {3, 6} makes two queries.
        for (int relatedId : stateArray) {
            List<ParaComponent> componentList = getComponentsByRelatedId(relatedId);
            allComponentList.addAll(componentList);
        }
        return allComponentList;
    }

    public List<ParaComponent> getAllComponents() {
        return dao.getAllComponents(context);
    }

    public List<ParaComponent> getFinishedComponents() {
        // States 5, 7, 9 and 8, queried and returned in that order.
        return getComponentsByStates(
                new int[]{5, 7, 9,
                        8});
    }

    public List<ParaComponent> filterDownloadedComponents(List<ParaComponent> componentList) {
        List<ParaComponent> downloadedComponentList = new ArrayList<>();
        if (componentList == null) {
            return downloadedComponentList;
        }

        for (ParaComponent componentOnServer : componentList) {
            // Each server entry costs one dao lookup by itemId, and the result holds the local
            // database copy, not the server object; only state 9 is kept.
            ParaComponent component = getInstance().getComponentByItemId(componentOnServer.getItemId());
            if (component != null && component.getDownloadState() == 9) {
                downloadedComponentList.add(component);
            }
        }
        return downloadedComponentList;
    }

    public List<ParaComponent> filterInstalledComponents(List<ParaComponent> componentList) {
        List<ParaComponent> installedComponentList = new ArrayList<>();
        if (componentList == null) {
            return installedComponentList;
        }

        for (ParaComponent componentOnServer : componentList) {
            ParaComponent component = getInstance().getComponentByItemId(componentOnServer.getItemId());
            // Same lookup as filterDownloadedComponents, but keeps state 8.
            if (component != null && component.getDownloadState() == 8) {
                installedComponentList.add(component);
            }
        }
        return installedComponentList;
    }

    public List<ParaComponent> getComponentsByState(int state) {
        // Filters the full list in memory, whereas getComponentsByRelatedId asks the dao for one
        // state.
        List<ParaComponent> allComponentList = getInstance().getAllComponents();
        List<ParaComponent> componentList = new ArrayList<>();
        for (ParaComponent component : allComponentList) {
            if (component.getDownloadState() == state) {
                componentList.add(component);
            }
        }
        return componentList;
    }

    public boolean hasInitDownloadState(List<ParaComponent> componentList) {
        if (componentList == null) {
            OucLog.warn("PARA_OUC", "hasInitDownloadState fileInfoList is null");
            return false;
        }
        for (ParaComponent component : componentList) {
            // True as soon as any component has state 0; a null list logs a warning and returns
            // false.
            if (component.getDownloadState() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有正在安装中的
     *
     * @return true:有正在安装中的 false:没有正在安装中的
     */
    public boolean isInstalling() {
        List<ParaComponent> allComponentList = getAllComponents();
        if (allComponentList == null) {
            return false;
        }
        for (ParaComponent component : allComponentList) {
            // Only state 7 counts here, and isUndone also treats 7 as unfinished.
            if (component.getDownloadState() == 7) {
                OucLog.info("PARA_OUC", "isInstalling true,fileId:" + component.getItemId());
                return true;
            }
        }
        return false;
    }
}
