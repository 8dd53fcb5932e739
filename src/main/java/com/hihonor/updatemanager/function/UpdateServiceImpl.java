/*
 * Serves a common-function Binder interface that sets preset network parameters, forwards
 * changelog queries to the search engine, and controls download tasks. Download tasks are held in
 * one map keyed by name. registerListener must be called for a name before the other task calls
 * can reach its task. Until then they only log an error, and after remove they do so again.
 * isAvailable reports the install manager's busy state.
 */
package com.hihonor.updatemanager.function;

import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetParament;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadTask;
import com.hihonor.searchmodule.DownloadCallback;
import com.hihonor.searchmodule.SearchEngine;
import com.hihonor.searchmodule.changelog.Request;

import java.util.HashMap;
import java.util.List;

public class UpdateServiceImpl extends ICommonFunction.Stub {
    private static final String TAG = "HnUpdateService";
    private SearchEngine searchModule;
    // 下载任务
    private HashMap<String,DownloadTask> tasks = new HashMap<>();
    public UpdateServiceImpl(SearchEngine searchModule) {
        this.searchModule = searchModule;
    }

    @Override
    public void setNetParament(NetParament netParament) throws RemoteException {
        NetworkUtils.setPresetNetParam(netParament);
    }

    @Override
    public void queryChangeLog(List<Request> requests, DownloadCallback downloadCallback) throws RemoteException {
        searchModule.sendChangelogs(requests,downloadCallback);
    }

    @Override
    public void storeValueWithTag(String taskName, String code) throws RemoteException {
        // Empty or null names stop here with a log, before the map is read.
        if (TextUtils.isEmpty(taskName)) {
            LogUtil.logError(TAG, "verifyCheckPrepare taskName is empty");
            return;
        }
        DownloadTask task = tasks.get(taskName);
        if (task == null) {
            LogUtil.logError(TAG, "verifyCheckPrepare task is null");
            return;
        }
        // The code string is handed to the task's verifyCheckPrepare.
        task.verifyCheckPrepare(code);
    }

    @Override
    public void storeValue(String taskName, String url) throws RemoteException {
        if (TextUtils.isEmpty(taskName)) {
            LogUtil.logError(TAG, "pauseDownload taskName is empty");
            return;
        }
        DownloadTask task = tasks.get(taskName);
        if (task == null) {
            LogUtil.logError(TAG, "pauseDownload task is null");
            return;
        }
        // Calls pauseDownload on the task with the fixed value 2001 and the url.
        task.pauseDownload(2001, url);
    }

    @Override
    public void registerListener(String bundleId, IDownloadCallback downloadCallback) throws RemoteException {
        // The first call for a bundleId creates a task with the callback. Later calls keep the
        // existing task and only swap its callback.
        if(!tasks.containsKey(bundleId)){
            tasks.put(bundleId,new DownloadTask(bundleId, downloadCallback));
        }else{
            DownloadTask task = tasks.get(bundleId);
            if(task!=null){
                task.setCallback(downloadCallback);
            }
        }
    }
    @Override
    public boolean isAvailable() throws RemoteException {
        // Returns the busy flag of the AccInstallManager singleton unchanged.
        return AccInstallManager.getInstance().isBusy();
    }

    @Override
    public void cancel(String taskName) throws RemoteException {
        if (TextUtils.isEmpty(taskName)) {
            LogUtil.logError(TAG, "startDownload taskName is empty");
            return;
        }
        DownloadTask task = tasks.get(taskName);
        if (task == null) {
            LogUtil.logError(TAG, "startDownload task is null.");
            return;
        }
        // Calls start on the task that is registered under this name.
        task.start();
    }

    @Override
    public void remove(String taskName) throws RemoteException {
        if (TextUtils.isEmpty(taskName)) {
            LogUtil.logError(TAG, "taskName is empty");
            return;
        }
        DownloadTask task = tasks.get(taskName);
        if (task == null) {
            LogUtil.logError(TAG, "cancelDownload task is null");
            return;
        }
        // The task is cancelled before it is dropped from the map. Afterwards the same name needs
        // registerListener again before the task calls work.
        task.cancelDownload();
        tasks.remove(taskName);
    }
}
