/*
 * Picks which update dialog to raise, if any, from the current para state, then checks the remind
 * limits before showing it. showDialog stores the chosen type in mLauncherDialogType, and
 * buildDialog reads it when buildAndShow calls it, so buildDialog relies on showDialog having set
 * a non-null type first. When a downloaded package's components are ready, no dialog is shown and
 * they are installed silently in the background.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;

import androidx.annotation.Nullable;

import app.ui.dialog.DialogFactory;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.ParaRemindHelper;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.uimodule.dialog.DialogWrapper;

import app.para.policy.VeldaRoPolicy;

import java.util.List;

public class ParaNoticeDialog extends ParaBaseDialog {
    private DialogConstant.LauncherDialogType mLauncherDialogType = null;

    @Nullable
    private DialogConstant.LauncherDialogType decideDialogType() {
        DialogConstant.LauncherDialogType launcherDialogType = null;
        // 任务处在空闲，准备下载时走此流程
        if (VeldaRoUtils.isParaStateIdle()) {
            launcherDialogType = ParaDialogHelper.resolveDialogType(false);
        } else if (VeldaRoUtils.isParaStateDownloaded()) {
            // 更新包已下载，首次弹窗逻辑
            List<ParaComponent> componentList =
                    ParaInfoManager.getInstance().getComponentsByRelatedId(5);
            if (VeldaRoPolicy.containsComponentReady(componentList)) {
                // 更新包已下载，后台静默安装
                ParaPreferences.getInstance().setIsFromDialogUpdate(false);
                // The install runs off the caller's thread; launcherDialogType stays null, so
                // showDialog returns false in this case.
                ThreadPoolManager.getInstance().execute(() -> installListInBackground(componentList));
            } else {
                // 更新包已下载，首次弹窗
                launcherDialogType = ParaDialogHelper.resolveDialogType(true);
            }
        } else if (VeldaRoUtils.isParaStateInstalling()) {
            // 下载失败弹窗
            launcherDialogType = DialogConstant.LauncherDialogType.DOWNLOAD_FAIL;
        } else if (VeldaRoUtils.isParaStateRebootPending()) {
            // 安装失败弹窗
            launcherDialogType = DialogConstant.LauncherDialogType.INSTALL_FAIL;
        } else {
            OucLog.info("PARA_OUC", "notice is not download or install type");
        }

        return launcherDialogType;
    }

    // 在线程中静默升级
    private static void installListInBackground(List<ParaComponent> componentList) {
        PackageInstaller2.getInstance().install(componentList, null);
    }

    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        DialogWrapper.DialogBuilder builder =
            DialogFactory.createDialogBuilder(context, mLauncherDialogType.getDialogType());
        // Not cancelable. The negative-slot button carries the BUTTON_POSITIVE action, which
        // depends on remindType, and the positive-slot button carries the BUTTON_NEUTRAL reminder
        // action.
        builder.setCancelable(false)
            .applyNegativeButton(new ParaBaseDialog.ParaDialogClickListener(context, mLauncherDialogType.getRemindType(),
                mLauncherDialogType.getDialogType(), ParaBaseDialog.BUTTON_POSITIVE))
            .applyPositiveButton(new ParaBaseDialog.ParaDialogClickListener(context, mLauncherDialogType.getRemindType(),
                mLauncherDialogType.getDialogType(), ParaBaseDialog.BUTTON_NEUTRAL));
        return builder;
    }

    @Override
    public boolean showDialog(Context context) {
        // 根据当前状态选择弹出框类型
        mLauncherDialogType = decideDialogType();
        if (mLauncherDialogType == null) {
            return false;
        }
        int reminderType = mLauncherDialogType.getRemindType();

        OucLog.info("PARA_OUC", "show dialog remindType:" + reminderType);

        // Both checks must pass: the remind type must be allowed, and its waiting period must have
        // expired.
        if (!ParaRemindHelper.canRemind(reminderType)) {
            return false;
        }
        if (!(ParaRemindHelper.isRemindTimeExpired(reminderType))) {
            OucLog.info("PARA_OUC", "show dialog isTvOverTime false");
            return false;
        }
        // Remind type 5 is shown without recording a count or time, so showing it adds nothing to
        // either.
        if (reminderType != 5) {
            ParaRemindHelper.recordRemind(reminderType);
            ParaRemindHelper.recordRemindTime(reminderType);
        }

        DialogWrapper dialog = buildAndShow(context);
        if (dialog != null) {
            // Touches outside the dialog do not close it, in line with the non-cancelable builder.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
        return false;
    }
}
