/*
 * Reacts to connectivity and process start-up broadcasts. It re-registers alarms and runs the base
 * check, then decides how downloads continue. Unless the device is a smart-home device, it also
 * posts the token when the network is usable and refreshes the night upgrade alarm.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.dialog.ParaBaseDialog;
import com.hihonor.android.tallavex.para.push.PostToken;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.DeviceUtils;

import java.util.List;

import app.para.policy.VeldaRoPolicy;
import melvanex.MelvaNexUtils;
import torvano.ParaNoticeDispatcher;

public class NetworkEvent extends ParaEventHandler {
    /**
     * Three outcomes when the network is usable. If the network type matches and a type 10 or 1
     * item is pending, all downloads are paused and the wifi-to-mobile dialog may be shown. If the
     * components are in their initial download state and no dialog or version list is showing, a
     * download dispatch starts. In every other case, paused downloads are resumed.
     */
    private void handleDownload(Context context) {
        if (!VeldaRoUtils.isNetworkAvailableNotRoaming(context)) {
            OucLog.info("PARA_OUC", "handleDownload network not available");
            return;
        }
        if (VeldaRoUtils.isAutoDownloadNetTypeMatch(context) && VeldaRoUtils.hasPendingType10Or1()) {
            OucLog.info("PARA_OUC", "handleDownload need to show WifiToDataDialog, not resume download.");
            MelvaNexUtils.pauseAllDownloads();
            // Downloads are paused even when a dialog is already showing; only the extra dialog is
            // skipped.
            if (!ParaBaseDialog.isDialogShowing()) {
                DialogFactory.create(DialogConstant.DialogType.WIFI_TO_MOBILE).showDialog(context);
            }
            return;
        }
        // 恢复下载
        List<ParaComponent> list = ParaInfoManager.getInstance().getAllComponents();
        if (ParaInfoManager.getInstance().hasInitDownloadState(list)
                && !ParaBaseDialog.isDialogShowing()
                && !VeldaRoUtils.isParaVersionListShowing()) {
            ParaNoticeDispatcher paraNoticeDispatcher = new ParaNoticeDispatcher();
            paraNoticeDispatcher.dispatchDownload(false, true);
        } else {
            ParaInfoManager.getInstance().resumeDownloadsIfNetwork();
        }
    }

    @Override
    public void handleAction(Context context, String action) {
        super.handleCommonAction(context, action);
        super.handleAction(context, action);
        // 恢复下载
        handleDownload(context);
        // Smart-home devices stop here, so they never post the token or refresh the night alarm.
        // Download handling above still runs for them.
        if (DeviceUtils.isSmartHome()) {
            return;
        }
        if (VeldaRoUtils.isNetworkAvailableNotRoaming(context)) {
            // 网络恢复,上报
            PostToken postToken = new PostToken(context, 1L);
            postToken.startTask();
        }
        // 网络恢复,重新设置夜间升级任务
        VeldaRoPolicy.refreshNightUpgradeAlarm();
    }
}
