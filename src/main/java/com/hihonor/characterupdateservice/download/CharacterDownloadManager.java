/*
 * Keeps at most one CharacterDownloadBatch per request display name and routes start, pause and
 * cancel calls to it. startTask swaps out any older batch before starting the new one, while
 * pauseTask and cancelTask first remove the entry and then act on the removed batch. Batches also
 * remove themselves through removeBatch when they end. Callers reach it through a lazily created
 * singleton.
 */
package com.hihonor.characterupdateservice.download;

import listener.StatusListener;
import model.UpdateInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动下载任务管理
 */
public class CharacterDownloadManager {
    /**
     * Batches are keyed by the request's display name. A second start with the same name cancels
     * the older batch, without telling its listener, and replaces the stored entry.
     */
    private final ConcurrentHashMap<String, CharacterDownloadBatch> batches = new ConcurrentHashMap<>();
    private synchronized void putBatch(String tag, CharacterDownloadBatch batch){
        batches.put(tag, batch);
    }

    private CharacterDownloadManager() {
    }

    /**
     * Holder-class idiom: INSTANCE is built on the first call, and JVM class initialization makes
     * that creation happen once.
     */
    public static CharacterDownloadManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    private static class ManagerHolder {
        static final CharacterDownloadManager INSTANCE = new CharacterDownloadManager();
    }

    /**
     * 取消下载包
     */
    public void cancelTask(UpdateInfo updateRequest) {
        CharacterDownloadBatch batch = removeBatch(updateRequest.getDisplayName());
        if (batch != null) {
            batch.cancelAllDownloads();
        }
    }

    /**
     * 暂停下载包
     */
    public void pauseTask(UpdateInfo updateRequest, int pauseCode, String pauseReason) {
        CharacterDownloadBatch batch = removeBatch(updateRequest.getDisplayName());
        if (batch != null) {
            batch.pauseAllTasks(pauseCode, pauseReason);
        }
    }

    /**
     * Returns null when no batch is stored under the tag, and every caller then does nothing.
     */
    protected synchronized CharacterDownloadBatch removeBatch(String tag){
        return batches.remove(tag);
    }

    /**
     * Hands each request in order to startTask, all sharing one listener. Requests with the same
     * display name leave only the last one's batch running.
     */
    public void startTasks(List<UpdateInfo> updateRequests, StatusListener callback) {
        for (UpdateInfo request : updateRequests) {
            startTask(request, callback);
        }
    }

    /**
     * Synchronized so a concurrent start under the same name cannot run between removing the old
     * batch and storing the new one. The batch is stored before startDownload, so its own release
     * can find and remove it.
     */
    public synchronized void startTask(UpdateInfo request, StatusListener callback) {
        CharacterDownloadBatch previous = removeBatch(request.getDisplayName());
        if (previous != null) {
            previous.cancelAllDownloads(false);
        }
        CharacterDownloadBatch batch = new CharacterDownloadBatch(request, callback);
        putBatch(request.getDisplayName(), batch);
        batch.startDownload();
    }
}
