/*
 * Handles the result of a cold parameter install through the ParaResultHandler callbacks and two
 * public entry points. handleUpdated writes the reboot flag, may start a night job, and then shows
 * either a countdown dialog or a restart notification. handleNoUpdate notifies failure and clears
 * all stored data. After a reboot, handleRestartCheck decides success or failure from the database
 * and a night-job flag, and restartAfterInstall then reports, notifies and clears the stored list.
 * Shared state lives in ParaPreferences, ParaInfoManager and VeldaRoUtils, not in fields of this
 * class.
 */
package com.hihonor.android.tallavex.para.result;

import android.content.Context;

import app.para.policy.VeldaRoPolicy;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.ParaShowStateUtils;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.DeviceUtils;
import veldaro.ParaChangelogHelper;

import java.util.ArrayList;
import java.util.List;

public class ColdInstallResult extends ParaResultHandler {
    public ColdInstallResult(Context context, List<ParaComponent> components) {
        super(context, components);
    }

    // 重启后处理
    private void restartAfterInstall(Context context, NotifyConstant.NotifyType notifyType) {
        OucLog.info("PARA_OUC", "handleRestart result:" + notifyType);

        // 安装重启上报
        reportUpdatedAfterRestart(notifyType);
        ParaPreferences.getInstance().setTotalRemindTimes(0);

        // Updates started from the dialog always show the result. Otherwise the notification
        // preference decides between showing it and cancelling the current notification.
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

        VeldaRoUtils.resetParaRemindState();

        // This runs last because reportUpdatedAfterRestart reads the related-id-8 components from
        // the database, and clearing first would leave nothing to report.
        ParaInfoManager.getInstance().clearListInDb(context);
    }

    private void showCountDownDialog() {
        DialogFactory.create(DialogConstant.DialogType.COUNTDOWN).showDialog(context);
    }

    // 冷安装结束，上报相关的状态
    private void reportUpdatedAfterRestart(NotifyConstant.NotifyType notifyType) {
        // A failed install reports nothing. Otherwise, of the components loaded by related id 8,
        // only those with update mode 1 are reported; 32 is just the list's initial capacity.
        if (notifyType == NotifyConstant.NotifyType.INSTALL_FAIL) {
            OucLog.info("PARA_OUC", "reportAfterRestart do nothing");
        } else {
            List<ParaComponent> allPara = ParaInfoManager.getInstance().getComponentsByRelatedId(8);
            // 只上报冷安装方式的组件
            List<ParaComponent> coldInstalledParaList = new ArrayList<>(32);
            for (ParaComponent item : allPara) {
                if (item.getUpdateMode() == 1) {
                    coldInstalledParaList.add(item);
                }
            }
            ParaStatusReporter.reportRestart(coldInstalledParaList);
        }
    }

    @Override
    public void handleNoUpdate() {
        OucLog.info("PARA_OUC", "Cold Install Fail");
        // Unlike the restart path, the failure notification here ignores the notification
        // preference, and clearAll is used instead of clearListInDb.
        ParaPreferences.getInstance().setTotalRemindTimes(0);
        ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.INSTALL_FAIL);

        ParaInfoManager.getInstance().clearAll(context);
    }

    @Override
    public void handleUpdated(List<ParaComponent> paras) {
        OucLog.info("PARA_OUC", "Cold Install Success");
        ParaChangelogHelper.saveChangelogsAsync(paras);

        updateCotaPara(context, paras);

        VeldaRoUtils.writeNeedReboot("true");

        if (!DeviceUtils.isSmartHome()
                && (VeldaRoPolicy.isAutoDownloadEnabled() || VeldaRoPolicy.isInstallPolicyActive())) {
            VeldaRoPolicy.startNightJob();
            OucLog.info("PARA_OUC", "addRebootNightUpgradeJob");
        }

        // Updates not started from the dialog only get the restart notification and return early,
        // so the download remind count below is reset only on the manual path.
        if (!ParaPreferences.getInstance().isFromDialogUpdate()) {
            ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.RESTART);
            return;
        } else {
            // 手动检查
            if (DeviceUtils.isSmartHome()
                    || (!CommonUtils.isScreenLocked()
                    && (UpgradeRemindDialogs.isLauncherTopApp(context) || VeldaRoUtils.isParaVersionListShowing()))) {
                // The countdown dialog is posted to the main thread on smart-home devices, or when
                // the screen is unlocked and either the launcher is on top or the version list is
                // showing. For example, an unlocked phone with another app in front and no list
                // showing gets the restart notification instead.
                OucLog.info("PARA_OUC", "ColdResult CountDown Dialog show");
                ThreadPoolManager.getInstance().postToMain(this::showCountDownDialog);
            } else {
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.RESTART);
            }
        }

        ParaPreferences.getInstance().setHadRemindDownloadTimes(0);
    }

    /**
     * This acts only when the show state is 7. It moves every finished component to state 5,
     * cancels a pending night install task and clears its flag, then passes the same list back to
     * PackageInstaller2 with a null second argument.
     */
    public void handleException() {
        OucLog.info("PARA_OUC", "enter handleException");
        if (ParaShowStateUtils.getParaShowState() == 7) {
            OucLog.info("PARA_OUC", "need handleException");
            List<ParaComponent> paraList = ParaInfoManager.getInstance().getFinishedComponents();
            for (ParaComponent para : paraList) {
                ParaInfoManager.getInstance().updateStateByItemId(para.getItemId(), 5,
                        TallaVexApplication.getInstance());
            }

            if (ParaPreferences.getInstance().isNightUpdate()) {
                OucLog.info("PARA_OUC", "handleException nightUpdate remove nightUpgrade job");
                VeldaRoUtils.cancelInstallTask();
                ParaPreferences.getInstance().setNightUpdate(false);
            }
            PackageInstaller2.getInstance().install(paraList, null);
        }
    }

    /**
     * The post-reboot check runs only when the database holds components with a pending type 8 or
     * the night-job flag is 1.
     */
    public void handleRestartCheck() {
        if ((VeldaRoUtils.hasParaComponentsInDb() && VeldaRoUtils.hasPendingType8())
                || IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.readValue() == 1) {
            // A non-empty installer pending list or show state 7 means installation is still
            // running, so no result is decided.
            if (PackageInstaller2.getInstance().getPendingList().size() > 0
                    || ParaShowStateUtils.getParaShowState() == 7) {
                OucLog.info("PARA_OUC", "handleRestart current is installing");
            } else {
                List<ParaComponent> types = ParaInfoManager.getInstance().getComponentsByRelatedId(8);
                // The night-job flag takes priority over the database. It is reset to 0 before
                // handling so a repeated check skips this branch; then success is handled and the
                // night job is cancelled.
                if (IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.readValue() == 1) {
                    IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.writeValue(0);
                    restartAfterInstall(context, NotifyConstant.NotifyType.INSTALL_SUCCESS);
                    VeldaRoPolicy.cancelNightJob();
                    OucLog.info("PARA_OUC", "handleRestart forceUpgradeType");
                } else if (SystemInfoUtils.isListNotEmpty(types)) {
                    restartAfterInstall(context, NotifyConstant.NotifyType.INSTALL_SUCCESS);
                } else {
                    restartAfterInstall(context, NotifyConstant.NotifyType.INSTALL_FAIL);
                    OucLog.debug("PARA_OUC", "ColdResult handleRestart failInfo");
                }
            }
        } else {
            OucLog.info("PARA_OUC", "handleRestart return");
        }
    }
}
