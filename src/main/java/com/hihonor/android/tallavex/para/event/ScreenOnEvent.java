/*
 * Handles the screen-on broadcast, but only on smart-home devices. On a worker thread it runs the
 * cold-install exception handling, then starts a version check unless a check is already running,
 * there is no non-roaming network, or work is undone. It calls neither base method, so no alarms
 * are reset here.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.result.ColdInstallResult;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.tallavex.DeviceUtils;

/**
 * TV屏幕点亮处理类
 */
public class ScreenOnEvent extends ParaEventHandler {

    private void runDeferredCheck() {
        new ColdInstallResult(TallaVexApplication.getInstance(), null).handleException();
        // 自动检查新版本
        checkIfNotBlocked();
    }

    private void checkIfNotBlocked() {
        if (TallaVexApplication.getAppUtils().isParaChecking()) {
            OucLog.info("PARA_OUC", "para is checking");
            return;
        }
        if (VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance())) {
            // Unlike the base class, an undone state here only skips the check; no retry flag is
            // set.
            final boolean needBlockClick = ParaInfoManager.getInstance().isUndone();
            if (needBlockClick) {
                OucLog.info("PARA_OUC", "need block polling");
                return;
            }
            ParaCheckRunner.startCheckPara(true, false);
        }
    }

    @Override
    public void handleAction(Context context, String action) {
        if (!DeviceUtils.isSmartHome()) {
            return;
        }
        // The work runs off the broadcast thread, so handleAction returns before the check starts.
        ThreadPoolManager.getInstance().execute(() -> runDeferredCheck());
    }
}
