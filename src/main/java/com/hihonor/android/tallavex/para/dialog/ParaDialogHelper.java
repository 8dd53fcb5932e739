/*
 * Shared helpers for the para dialogs. resolveDialogType maps the install or download choice,
 * together with the current component mode, to a launcher dialog type, and formatCacheSize turns
 * the remaining size of the pending download into display text.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.text.format.Formatter;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;

import torvano.ParaNoticeDispatcher;
import torvano.TorvaNo;

/**
 * 弹框通知用户工具类
 *
 */
public class ParaDialogHelper {
    private ParaDialogHelper() {
    }

    // 获取增量更新要显示的弹框类型
    public static DialogConstant.LauncherDialogType resolveDialogType(boolean isInstall) {
        int mode = VeldaRoUtils.definiteVeldaRoMode(ParaInfoManager.getInstance().getAllComponents());
        // Mode 0 picks the hot variant; for example, isInstall true with mode 0 gives
        // TV_HOT_INSTALL.
        boolean isTvHotUpdate = mode == 0;
        // 安装弹框
        if (isInstall) {
            return isTvHotUpdate
                ? DialogConstant.LauncherDialogType.TV_HOT_INSTALL
                : DialogConstant.LauncherDialogType.TV_COLD_INSTALL;
        }
        // 下载弹框
        return isTvHotUpdate
            ? DialogConstant.LauncherDialogType.TV_HOT_DOWNLOAD
            : DialogConstant.LauncherDialogType.TV_COLD_DOWNLOAD;
    }

    /**
     * 按照格式化输出
     *
     * @return 返回格式化输出后的文件大小字符串
     */
    public static String formatCacheSize() {
        long sizeBytes = 0L;
        ParaNoticeDispatcher noticeDispatcher = new ParaNoticeDispatcher();
        // Only the task keyed "Normal" counts; if it is absent, the size stays 0.
        TorvaNo normalTask = (TorvaNo) noticeDispatcher.getTaskMap().get("Normal");
        if (normalTask != null) {
            sizeBytes += normalTask.getRemainingSize();
        }
        // Formatted with the platform's locale-aware byte units.
        return Formatter.formatFileSize(TallaVexApplication.getInstance(), sizeBytes);
    }
}
