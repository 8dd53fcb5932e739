/*
 * Decides whether enough storage is free at a target path, as a link in a ConditionChecker chain.
 * It rejects an empty path or a zero requirement. It then calls HnUpdateUtils.detectStorage and
 * checks DeviceInfoUtils.isFileEncrypted. Only after both does it compare the required byte count
 * with StorageUtils' available size for the path.
 */
package com.hihonor.basemodule.checker;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.StorageUtils;

import ouc.update.UpdateServiceHelper;

public class SpaceChecker extends ConditionChecker {
    private static final String TAG = "HnUpdateService";

    /**
     * Path whose filesystem's free space is measured; an empty value makes the check fail.
     */
    private String targetPath;
    /**
     * Required free space, compared inclusively with the available size; zero makes the check
     * fail.
     */
    private long needSpace;

    public SpaceChecker(@NonNull String targetPath, long needSpace) {
        this.targetPath = targetPath;
        this.needSpace = needSpace;
    }

    @Override
    protected boolean isSatisfied() {
        if (TextUtils.isEmpty(targetPath) || needSpace == 0) {
            LogUtil.logWarn(TAG, "onCheck mNeedSpace 0 or mTargetPath is empty");
            return false;
        }
        // Storage detection runs before the encryption flag is read and before space is measured.
        HnUpdateUtils.detectStorage(UpdateServiceHelper.getApplication());
        // 存储空间可用
        boolean isFileEncrypt = DeviceInfoUtils.isFileEncrypted();
        LogUtil.logInfo(TAG, "onCheck isFileEncrypt:" + isFileEncrypt + ",mNeedSpace:" + needSpace);
        if (!isFileEncrypt) {
            // When isFileEncrypted returns false, the check fails without measuring free space.
            return false;
        }
        long availableSize = StorageUtils.getAvailableSize(targetPath);
        LogUtil.logInfo(TAG, "onCheck availableSize:" + availableSize);
        // The comparison is inclusive: needing 500 with exactly 500 available passes.
        return needSpace <= availableSize;
    }

    @Override
    public String getName() {
        return "Space";
    }
}
