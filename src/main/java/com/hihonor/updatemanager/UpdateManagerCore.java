/*
 * A process-wide singleton that reads download task records through static TaskDownloadDao calls,
 * passing the caller's Context and package name straight through. It keeps no state of its own.
 * Every method except getDownloadStatus returns the DAO result unchanged, while getDownloadStatus
 * translates the stored status into fixed integer codes of its own.
 */
package com.hihonor.updatemanager;

import android.content.Context;

import com.hihonor.downloadmodule.Constants;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.db.TaskDownloadDao;

import java.util.List;

/**
 * 下载任务查询
 */
public class UpdateManagerCore {
    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking and
     * always returns this one object.
     */
    private static UpdateManagerCore INSTANCE = new UpdateManagerCore();

    public static UpdateManagerCore getInstance() {
        return INSTANCE;
    }

    public long insertDownloadData(Context context, String packageName, String version) {
        // This method only reads, returning TaskDownloadDao.getTypeDownloadSize for the package
        // and version.
        return TaskDownloadDao.getTypeDownloadSize(context, packageName, version);
    }

    /**
     * 查询所有下载的DownloadData
     *
     * @param context 上下文
     * @param packageName 软件包名
     * @return DownloadData list
     */
    public List<DownloadData> queryDownloads(Context context, String packageName) {
        return TaskDownloadDao.queryDownloadData(context, packageName);
    }

    /**
     * 查询下载数据
     *
     * @param context 上下文
     * @param packageName 升级目录
     * @return long 数组
     */
    public long[] queryDownloadIds(Context context, String packageName) {
        // The DAO's progress array is returned as it is, with no copying or checking here.
        return TaskDownloadDao.getDownloadProgress(context, packageName);
    }

    /**
     * 查询下载状态
     *
     * @param context 上下文
     * @param packageName 升级目录
     * @return 下载状态
     */
    public int getDownloadStatus(Context context, String packageName) {
        int downloadStatus = TaskDownloadDao.getDownloadStatus(context, packageName);
        // DOWNLOADING maps to 1, SUCCESS to 2, PAUSE to 10, FAIL to 3 and INIT to 0, so a paused
        // task yields 10. Any other stored value returns -1. The checks run in this order, so if
        // two statuses shared a value, the earlier branch would win.
        if (downloadStatus == Constants.DownloadStatus.DOWNLOADING.getValue()) {
            return 1;
        } else if (downloadStatus == Constants.DownloadStatus.SUCCESS.getValue()) {
            return 2;
        } else if (downloadStatus == Constants.DownloadStatus.PAUSE.getValue()) {
            return 10;
        } else if (downloadStatus == Constants.DownloadStatus.FAIL.getValue()) {
            return 3;
        } else if (downloadStatus == Constants.DownloadStatus.INIT.getValue()) {
            return 0;
        }
        return -1;
    }

    /**
     * 获取下载路径
     *
     * @param context 上下文
     * @param packageName 升级目录
     * @param version 版本号
     * @return 下载路径
     */
    public String getDownloadPath(Context context, String packageName, String version) {
        return TaskDownloadDao.getFullFileName(context, packageName, version);
    }

}
