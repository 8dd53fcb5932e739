/*
 * Static checks run before a parameter package is installed: whether its file exists on disk,
 * whether the data partition has at least the minimum free space, and whether the stored record
 * for its item id has download state 5. estimateNeededSpace sizes a batch at a fixed amount per
 * component with a floor.
 */
package com.hihonor.android.tallavex.para.install;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.util.List;

/**
 * 安装前固定判断处理
 * 安装前固定判断：1.校验完成 2.存储空间判断
 */
public class InstallPrecheck {
    /**
     * Space budgeted per component in estimateNeededSpace: 3 × 1024 × 1024 = 3,145,728 bytes.
     */
    public static final long SIZE_PER_COMPONENT = 3 * 1024 * 1024L;
    /**
     * Floor for a batch estimate and the free space isReadyToInstall demands: 20 × 1024 × 1024 =
     * 20,971,520 bytes.
     */
    public static final long MIN_FREE_SPACE = 20 * 1024 * 1024L;
    public static final int MAX_COUNT = 40;

    private InstallPrecheck() {
    }

    /**
     * Returns 0 for a null list, but an empty list still yields the 20 MiB floor. For example, 5
     * components give 15 MiB, which is raised to 20 MiB, and 10 components give 30 MiB.
     */
    public static long estimateNeededSpace(List<ParaComponent> fileInfo) {
        if (fileInfo == null) {
            return 0L;
        }
        long neededSpace = SIZE_PER_COMPONENT * fileInfo.size();
        neededSpace = neededSpace < MIN_FREE_SPACE ? MIN_FREE_SPACE : neededSpace;
        OucLog.info("PARA_OUC", "fileInfo.size:" + fileInfo.size() + ",neededSpace:" + neededSpace);
        return neededSpace;
    }

    /**
     * All three checks always run even after one fails, so each result is logged. Space is checked
     * against MIN_FREE_SPACE only, not a per-batch estimate.
     */
    public static boolean isReadyToInstall(@NonNull ParaComponent downloadInfo) {
        boolean isPackageExists = isPackageExists(downloadInfo);
        boolean isSpaceEnough = isSpaceEnough(MIN_FREE_SPACE);
        boolean isVerifySuccess = isDownloaded(downloadInfo);
        OucLog.info("PARA_OUC",
                "isCheckOk isPackageExists:" + isPackageExists + ",isSpaceEnough:" + isSpaceEnough + ",isVerifySuccess:"
                        + isVerifySuccess);
        return isPackageExists && isSpaceEnough && isVerifySuccess;
    }

    public static boolean hasComponents(List<ParaComponent> components) {
        return components != null && !components.isEmpty();
    }

    public static boolean isPackageExists(ParaComponent component) {
        return component != null && component.getStorePath() != null && new File(component.getStorePath()).exists();
    }

    public static boolean isSpaceEnough(long neededSpace) {
        long dataAvailableSize = CommonUtils.getDataAvailableSize();
        OucLog.info("PARA_OUC", "isSpaceEnoughToInstall dataAvailableSize=" + dataAvailableSize
                + ";neededSpace:" + neededSpace);
        // Uses >=, so free space exactly equal to the need passes.
        return dataAvailableSize >= neededSpace;
    }

    /**
     * Reads the persisted record by item id instead of the passed object's own state. A null
     * argument, a missing record or any state other than 5 gives false.
     */
    public static boolean isDownloaded(ParaComponent info) {
        if (info == null) {
            return false;
        }
        ParaComponent component =
                ParaInfoManager.getInstance().getComponentByItemId(info.getItemId());
        return component != null && component.getDownloadState() == 5;
    }
}
