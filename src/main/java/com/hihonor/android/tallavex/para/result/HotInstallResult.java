/*
 * Handles the result of a hot parameter install. Success calls updateCotaPara, saves changelogs
 * and clears the stored list; failure clears all stored data. Both paths notify the user according
 * to where the update started.
 */
package com.hihonor.android.tallavex.para.result;

import android.content.Context;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.InstallPrecheck;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.log.OucLog;
import veldaro.ParaChangelogHelper;

import java.util.List;

public class HotInstallResult extends ParaResultHandler {
    public HotInstallResult(Context context, List<ParaComponent> components) {
        super(context, components);
    }

    // 安装结束后统一处理数据库清理和通知
    private void finishInstall(List<ParaComponent> components, boolean success) {
        // Nothing happens unless the handler's own components list has entries, even if
        // handleUpdated received a non-empty paras list. When it does run, the remind total is
        // reset on both outcomes.
        if (InstallPrecheck.hasComponents(components)) {
            if (success) {
                notifyInstallResult(NotifyConstant.NotifyType.INSTALL_SUCCESS);
                ParaInfoManager.getInstance().clearListInDb(context);
            } else {
                notifyInstallResult(NotifyConstant.NotifyType.INSTALL_FAIL);
                ParaInfoManager.getInstance().clearAll(context);
            }
            // 更新结束后清零
            ParaPreferences.getInstance().setTotalRemindTimes(0);
        }
    }

    // 安装结果通知
    private void notifyInstallResult(NotifyConstant.NotifyType notifyType) {
        // Updates started from the dialog always show the result. Otherwise the notification
        // preference chooses between showing it and cancelling the current notification.
        if (ParaPreferences.getInstance().isFromDialogUpdate()) {
            // 手动检查，通知栏展示结果
            ParaNotifier.getInstance().showNotify(context, notifyType);
        } else {
            if (ParaPreferences.getInstance().isShowNotification()) {
                ParaNotifier.getInstance().showNotify(context, notifyType);
            } else {
                ParaNotifier.getInstance().cancelNotification();
            }
        }
    }

    @Override
    public void handleNoUpdate() {
        OucLog.info("PARA_OUC", "Hot Install Fail");
        finishInstall(components, false);
    }

    @Override
    public void handleUpdated(List<ParaComponent> paras) {
        OucLog.info("PARA_OUC", "Hot Install Success");
        updateCotaPara(context, paras);
        ParaChangelogHelper.saveChangelogsAsync(paras);

        finishInstall(components, true);

        // This reset happens even when finishInstall did nothing.
        ParaPreferences.getInstance().setHadRemindDownloadTimes(0);
    }
}
