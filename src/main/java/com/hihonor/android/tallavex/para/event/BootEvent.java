/*
 * Handles the boot-completed broadcast. It cancels the night job and zeroes its flag when no cold
 * reboot is ready and no reboot is needed. It runs the restart check when the database has no para
 * components but the night-job flag is 1. It then shows any rollback result, re-registers alarms,
 * runs the shared network-gated check and resumes downloads, in that order.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.result.ColdInstallResult;
import com.hihonor.android.tallavex.para.rollback.ParaRollbackHelper;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.basemodule.log.LogUtil;

import app.para.policy.VeldaRoPolicy;

/**
 * 开机广播处理类
 */
public class BootEvent extends ParaEventHandler {
    @Override
    public void handleAction(Context context, String action) {
        // The flag is written as 0 here, so when this branch runs the restart check below sees 0
        // and is skipped in the same call.
        if (!VeldaRoUtils.isColdRebootReady() && VeldaRoUtils.isNoRebootNeeded()) {
            VeldaRoPolicy.cancelNightJob();
            IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.writeValue(0);
            LogUtil.logInfo("PARA_OUC", "removeRebootNightUpgradeJob");
        }
        if (!VeldaRoUtils.hasParaComponentsInDb() && IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.readValue() == 1) {
            new ColdInstallResult(TallaVexApplication.getInstance(), null).handleRestartCheck();
        }
        // 检测是否有回退的
        ParaRollbackHelper.showRollbackResult(context);
        // Alarms are re-registered before the base check runs. Download resumption comes last,
        // after the check has started.
        super.handleCommonAction(context,action);
        super.handleAction(context,action);
        ParaInfoManager.getInstance().resumeDownloadsIfNetwork();
    }
}
