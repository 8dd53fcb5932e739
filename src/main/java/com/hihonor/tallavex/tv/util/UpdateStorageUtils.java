/*
 * Reports storage and download sizes for the update: free space at a path via StatFs, the length
 * of a single file, and the bytes still to download, computed from the firmware records and
 * ReservedSpaceUtils, plus a formatted form of that figure.
 */
package com.hihonor.tallavex.tv.util;

import android.os.StatFs;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.dbcache.FirmwaresTableOperator;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.ReservedSpaceUtils;
import com.hihonor.android.tallavex.util.SpaceCheckUtil;
import com.hihonor.basemodule.log.LogUtil;

import bean.UpgradeRecord;

import java.io.File;
import java.util.List;

/**
 * 升级存储工具
 */
public class UpdateStorageUtils {
    /**
     * 最小可用空间，单位字节
     */
    private static final long MIN_AVAILABLE_SIZE = 314572800L;

    private UpdateStorageUtils() {
    }

    /**
     * 获取路径的可用空间
     *
     * @param path 路径
     * @return long
     */
    public static long getPathAvailableSize(String path) {
        long availableSize = 0;

        // A null or empty path returns 0 without calling StatFs.
        if (TextUtils.isEmpty(path)) {
            return availableSize;
        }

        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();

            // Free bytes are block size times available blocks in long arithmetic: 4096-byte
            // blocks with 1,000 free give 4,096,000. StatFs throws IllegalArgumentException for a
            // bad path, which is logged and leaves the result 0.
            availableSize = blockSize * availableBlocks;

            LogUtil.logInfo("HnUpdateService",
                    "SD card availableBlocks size:" + availableBlocks + ",availableSize="
                            + availableSize + ", size:"
                            + availableSize + ",path=" + path);
        } catch (IllegalArgumentException e) {
            LogUtil.logError("HnUpdateService",
                    "getAvailableSize SD card has been removed IllegalArgumentException");
        }

        return availableSize;
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     * @return 字节数
     */
    public static long getFileSize(File file) {
        long len = 0;
        if (file == null) {
            return len;
        }

        // Null, missing files and directories all give 0.
        if (file.exists() && file.isFile()) {
            len = file.length();
        }
        return len;
    }

    /**
     * 获取待下载的大小（升级包总大小减去已下载大小）
     * @return 待下载的大小
     */
    public static long getDownloadedSize() {
        FirmwaresTableOperator firmwaresOperator =
                new FirmwaresTableOperator(TallaVexApplication.getInstance());
        List<UpgradeRecord> records = firmwaresOperator.queryByCondition(null, null,
                "_id");
        // Sums getByteSize over every stored record, subtracts this figure and clamps at 0:
        // records of 500 and 300 with 200 give 600; with 900 the result is 0 rather than -100, and
        // no records give 0.
        long leftSize = ReservedSpaceUtils.getDownloadSize();
        long packageSize = 0;
        for (UpgradeRecord record : records) {
            packageSize = packageSize + record.getByteSize();
        }
        packageSize = packageSize - leftSize;
        packageSize = packageSize >= 0 ? packageSize : 0;
        LogUtil.logInfo("HnUpdateService",
                "have download size:" + leftSize + " PackageSize: " + packageSize);
        return packageSize;
    }

    /**
     * 获取格式化后的待下载大小
     * @return 待下载的大小
     */
    public static String getFormattedDownloadSize() {
        CommonUtils.prepareContext(TallaVexApplication.getInstance().getApplicationContext());
        return SpaceCheckUtil.formatSize(getDownloadedSize());
    }

    /**
     * 获取SD卡的可用空间
     * @return 可用空间，单位字节
     */
    public static long getSdCardAvailableSize() {
        // Measures the filesystem that holds the path in UpdateConstants.CACHED_CHANNEL_VERSION;
        // an empty value there gives 0.
        return getPathAvailableSize(UpdateConstants.CACHED_CHANNEL_VERSION);
    }
}
