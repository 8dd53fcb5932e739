/*
 * Measures free bytes on external storage, the data partition or any path through StatFs, and
 * decides whether an update package fits for download or install. Both space checks call
 * HnUpdateUtils.detectStorage first, then return true only when ConfigUtils reports file
 * encryption and the chosen path has enough room. The download check adds a fixed reserve and
 * takes its path from the current UpdateState.
 */
package com.hihonor.basemodule.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;
import ouc.update.UpdateState;

/**
 * 存储工具类
 */
public class StorageUtils {

    /**
     * 获取外部存储可用空间
     *
     * @return 外部存储可用空间
     */
    public static long getExternalAvailableSize() {
        // An unmounted card reports 0 bytes, so callers see it as having no room.
        if (isExternalStorageMounted()) {
            return StorageUtils.getAvailableSize(Environment.getExternalStorageDirectory().getPath());
        } else {
            return 0;
        }
    }

    /**
     * 获取data分区可用空间
     *
     * @return data分区可用空间
     */
    public static long getDataAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }

    /**
     * 获取指定路径可用空间
     *
     * @param path 指定路径
     * @return 指定路径可用空间
     */
    public static long getAvailableSize(String path) {
        long size = 0;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat; the catch leaves
            // size at 0.
            StatFs statfs = new StatFs(path);
            long blockSize = statfs.getBlockSize();
            long availableBlocks = statfs.getAvailableBlocks();
            // Both factors are held in longs, so a large volume does not overflow int; for example
            // 4096 × 1,000,000 blocks gives 4,096,000,000 bytes.
            size = blockSize * availableBlocks;
            LogUtil.logDebug("HnUpdateService", "getAvailableSize availableBlocks size:" + availableBlocks
                    + ",availableSize=" + size + ", size:" + size + ",path=" + path);
        } catch (IllegalArgumentException e) {
            LogUtil.logError("HnUpdateService", "getAvailableSize card has been removed IllegalArgumentException");
        }
        return size;
    }

    /**
     * 外部存储是否已挂载
     *
     * @return 是否已挂载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 判断安装包大小是否满足下载条件
     *
     * @param packageSize 安装包大小
     * @return 是否满足下载条件
     */
    public static boolean isSpaceEnoughToDownload(long packageSize) {
        // Storage detection runs before every other step, even the zero-size shortcut.
        HnUpdateUtils.detectStorage(UpdateServiceHelper.getApplication());

        // 2 × 1024 × 1024 = 2,097,152 bytes is added to the package size, so a 100 MB package
        // needs that much more than its own size.
        long reserveSize = 2 * 1024 * 1024;
        long packageSizeLong = packageSize;
        // A zero size counts as fitting before any update state or encryption is consulted.
        if (packageSizeLong == 0) {
            return true;
        }

        long needSpace = reserveSize + packageSize;
        String path;
        UpdateState updateState = UpdateServiceHelper.getUpdateState();
        // Without a version in the update state there is nothing to measure against, so the answer
        // is false.
        if (updateState.getVersion() == null) {
            return false;
        }
        // The update state's package name is used as the path whose free space is measured.
        path = updateState.getPackageName();

        boolean isFileEncrypt = ConfigUtils.isFileEncrypted();
        LogUtil.logDebug("HnUpdateService", "isSpaceEnoughToDownloadPara isFileEncrypt:" + isFileEncrypt
                + ";pathForCrypt:" + path + ",neededStorage=" + needSpace + ",packageSize=" + packageSize);
        // Only the encrypted branch can return true; with encryption off this always returns
        // false.
        if (!isFileEncrypt) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        long dataAvailableSize = getAvailableSize(path);
        LogUtil.logDebug("HnUpdateService",
                "isSpaceEnoughToDownloadPara phone encrypted and data path exist, availableSize:"
                        + dataAvailableSize);
        // The comparison is strict, so free space exactly equal to package plus reserve still
        // passes.
        if (needSpace > dataAvailableSize) {
            LogUtil.logInfo("HnUpdateService",
                    "isSpaceEnoughToDownloadPara phone encrypted,data path space is not enough");
            LogUtil.logInfo("HnUpdateService", "enter isSpaceEnoughToDownloadPara space is not enough");
            return false;
        } else {
            LogUtil.logDebug("HnUpdateService",
                    "isSpaceEnoughToDownloadPara phone encrypted,data path space is enough,ready to download");
        }
        return true;
    }

    /**
     * 判断安装包大小是否满足安装条件
     *
     * @param installSpace 安装包大小
     * @param path 存储路径
     * @return 是否满足安装条件
     */
    public static boolean isSpaceEnoughToInstall(long installSpace, String path) {
        HnUpdateUtils.detectStorage(UpdateServiceHelper.getApplication());

        // Zero is only logged; with encryption on, 0 <= any available size, so it returns true.
        if (installSpace == 0) {
            LogUtil.logWarn("HnUpdateService", "isSpaceEnoughToInstall installSpace 0");
        }
        boolean fileEncrypt = ConfigUtils.isFileEncrypted();
        LogUtil.logInfo("HnUpdateService",
                "isSpaceEnoughToInstall fileEncrypt:" + fileEncrypt + ",installSpace:" + installSpace);
        if (!fileEncrypt) {
            return false;
        }
        // 加密系统，比较指定路径的可用空间
        long dataAvailableSize = getAvailableSize(path);
        LogUtil.logInfo("HnUpdateService", "isSpaceEnoughToInstall availableSize:" + dataAvailableSize);
        // Unlike the download check, no reserve is added here and equality passes.
        return installSpace <= dataAvailableSize;
    }
}
