/*
 * A mutable holder for one download request: package count, state, progress and the list of
 * version IDs. It has plain getters and setters that do no checking, and the list is kept as the
 * reference passed in.
 */
package com.hihonor.dataupdate.resupdate.download;

import java.util.List;

/**
 * 下载任务信息
 *
 */
public class DownloadTaskInfo {
    /**
     * 下载请求的升级包数量
     */
    private int count;

    /**
     * 下载请求当前状态
     */
    private int state;

    /**
     * 下载请求当前进度
     */
    private int progress;

    /**
     * 下载的升级包versionId列表
     */
    private List<String> versionIds;

    public int getCount() {
        return count;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getVersionIds() {
        return versionIds;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getVersionIds.
     */
    public void setVersionIds(List<String> versionIds) {
        this.versionIds = versionIds;
    }
}
