/*
 * Base state machine for extension updates: initData stores the update info, and each getActionFor
 * method reads the extension status to pick the next action. Each step moves forward only on one
 * status value: check needs 11 to reach DOWNLOAD, download needs 21 to reach VERIFY, and verify
 * 31, unzip 41 or merge 51 lead to INSTALL. Any other status yields OVER. Subclasses map the
 * current action to these methods in getNextAction and supply their mode number.
 */
package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.cloudrom.constant.Constant.ExtAction;

/**
 * 扩展模式的抽象类
 *
 */
@Keep
public abstract class ExtMode {
    /**
     * Set by initData. Every status check dereferences it, so initData must run before any
     * getActionFor or isNewVersionAvailable call.
     */
    protected CloudRomExtInfo cloudRomExtInfo;

    private boolean isDownloadSuccess() {
        return (cloudRomExtInfo.getExtStatus() == 21);
    }

    private boolean isMergeSuccess() {
        return (cloudRomExtInfo.getExtStatus() == 51);
    }

    private boolean isUnzipSuccess() {
        return (cloudRomExtInfo.getExtStatus() == 41);
    }

    private boolean isVerifySuccess() {
        return (cloudRomExtInfo.getExtStatus() == 31);
    }

    /**
     * Check操作的执行方法，每个类型自定义实现
     *
     * @return 返回下一个操作
     */

    protected ExtAction getActionForCheck() {
        if (isNewVersionAvailable()) {
            return ExtAction.DOWNLOAD;
        } else {
            return ExtAction.OVER;
        }
    }

    protected ExtAction getActionForDownload() {
        if (isDownloadSuccess()) {
            return ExtAction.VERIFY;
        }
        return ExtAction.OVER;
    }

    protected ExtAction getActionForMerge() {
        if (isMergeSuccess()) {
            return ExtAction.INSTALL;
        }
        return ExtAction.OVER;
    }

    protected ExtAction getActionForUnzip() {
        if (isUnzipSuccess()) {
            return ExtAction.INSTALL;
        }
        return ExtAction.OVER;
    }

    protected ExtAction getActionForVerify() {
        if (isVerifySuccess()) {
            return ExtAction.INSTALL;
        }
        return ExtAction.OVER;
    }

    public abstract ExtAction getNextAction(ExtAction currentAction);

    protected boolean isNewVersionAvailable() {
        return cloudRomExtInfo.getExtStatus() == 11;
    }

    public abstract int getMode();

    /**
     * 初始化ExtMode的接口，外部调用初始化传入信息
     *
     * @param cloudRomExtInfo 更新信息
     * @return ExtMode
     */
    public ExtMode initData(@NonNull CloudRomExtInfo cloudRomExtInfo) {
        // Returns this so a caller can chain straight into getNextAction.
        this.cloudRomExtInfo = cloudRomExtInfo;
        return this;
    }
}
