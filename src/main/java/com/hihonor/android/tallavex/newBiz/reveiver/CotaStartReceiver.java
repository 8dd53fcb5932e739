/*
 * Reacts to carrier config change broadcasts. It remembers whether the last one reported SIM state
 * 1 and, if so, saves HOTA info asynchronously. If COTA is open, setup is finished, no MMI test is
 * running and no permission dialog is needed, it compares the operator keys of the ready SIM slots
 * with the COTA version. On a mismatch with nothing pending, it marks that a COTA query is needed.
 * It then either relaunches the main entrance, when the app is on top showing one of the allowed
 * screens, or restarts the auto check.
 */
package com.hihonor.android.tallavex.newBiz.reveiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.cota2.provider.ApkStatusHelper;
import com.hihonor.android.tallavex.cota2.ui.RecommendAppListActivity;
import com.hihonor.android.tallavex.newBiz.service.CotaCheckJobService;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.ui.activities.RequestPermissionsActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.hotainfomanager.HotaInfoManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;
import com.hihonor.uimodule.ActivityStackManager;

import java.util.Arrays;

/**
 * Cota启动接收器，用于处理系统启动和SIM卡状态变化事件
 * 继承自BroadcastReceiver，监听Cota相关的系统事件
 */
public class CotaStartReceiver extends BroadcastReceiver {
    private static final int SIM_STATE_LOADED = 1;
    private static final String SIM_STATE_EXTRA = "state";
    private static final String CARRIER_CONFIG_CHANGED_ACTION = "com.hihonor.action.CARRIER_CONFIG_CHANGED";
    /**
     * Matched by simple class name against the current top activity; only these screens are
     * replaced when the SIM changes while the app is in front.
     */
    private static final String[] ALLOWED_ACTIVITY_NAMES = {
        CotaNewVersionDetailsActivity.class.getSimpleName(),
        RecommendAppListActivity.class.getSimpleName(),
        FirmwareNewVersionActivity.class.getSimpleName() };
    private static final String TAG = "COTA_OUC";


    /**
     * Updated only for the carrier config action. Any other action leaves it unchanged and reads
     * the value this instance last stored.
     */
    private boolean simLoaded = false;

    private void handleSimChange(Context context) {
        // An unready slot contributes an empty string. For example, with only SIM 2 ready, the
        // mismatch check receives "" and the key for slot 1.
        String buildInfoOne = "";
        if (CotaManager.isSimOneReady()) {
            buildInfoOne = CotaManager.getOpkeyFromTel(0);
        }
        String buildInfoTwo = "";
        if (CotaManager.isSimTwoReady()) {
            buildInfoTwo = CotaManager.getOpkeyFromTel(1);
        }

        boolean isSimIdentifyChanged = CotaManager.isCotaVersionMismatch(buildInfoOne, buildInfoTwo);
        OucLog.info(TAG, "isSimIdentifyChanged : " + isSimIdentifyChanged
                + " opkeyCard1: " + buildInfoOne + "opkeyCard2: " + buildInfoTwo);
        if (!isSimIdentifyChanged) {
            return;
        }

        boolean isFusionUndone = UpdateTypeUtils.isFusionUpdateUndoneLastTime();
        boolean cotaDownloading = CotaManager
            .getInstance().isDownloadOngoing();
        boolean hasPendingUpdate = CommonUtils.hasPendingUpdate();
        boolean hasPendingCotaDownload = CommonUtils.hasPendingCotaDownload();
        boolean hasCotaNeedDownload =
            GooglePaiCota.isCotaReadyToInstall(context)
                || ApkStatusHelper.getApkStatus() == 1;
        // A zero-rating download resumes before the pending checks below, so it can run even when
        // the method then returns early.
        if (CotaManager.isZeroRatingDownload(context) && hasCotaNeedDownload) {
            OucLog.info(TAG, "isZeroRotating and isCotaNeedDownload, so need continue downloading");
            GooglePaiCota.handleZeroRotatingDownload(context);
        }
        boolean isLiveUpdateExits = GooglePaiCota.isLiveUpdateDirectoryExist();

        // Any one of these five conditions stops the recheck, leaving the need-query setting
        // untouched.
        if (isFusionUndone || cotaDownloading || hasPendingUpdate || hasPendingCotaDownload
                || isLiveUpdateExits) {
            OucLog.info(TAG, "isFusionUndone,don't recheck,if live update is exist,do nothing");
            return;
        }

        OucLog.debug(TAG, "[mainFlow]isSimIdentifyChanged, clear COTA download info and recheck");
        // Set before the foreground branch, so it stays set even when that branch returns without
        // starting anything.
        CotaSettings.getInstance().setNeedCotaQuery(true);

        //When APP is top APP
        if (SystemInfoUtils.isTopAppSelf(TallaVexApplication.getInstance())) {
            // With no top activity, or one outside the allowed list, the method returns, and
            // neither the relaunch nor the auto check runs. Otherwise the check status is set to
            // 1, the activities are cleared and the main entrance is relaunched.
            Activity activityStack = ActivityStackManager.getTopActivity();
            if (activityStack == null || !Arrays.asList(ALLOWED_ACTIVITY_NAMES)
                .contains(activityStack.getClass().getSimpleName())) {
                return;
            }
            TallaVexApplication.getConfig().setCheckStatus(1);
            BaseOucActivity.clearActivities(true);
            Intent restartIntent = new Intent(context, MainEntranceActivity.class);
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(context, restartIntent);
            return;
        }

        // When COTA is supported, the pending job is cancelled and the delay record reset to -1
        // before the service is started directly. Otherwise only a job is scheduled.
        if (CotaManager.isCotaSupported(context)) {
            CotaCheckJobService.cancelAutoCheckJob(context);
            CotaSettings.getInstance().setDelayAutoCheckRecordTime(-1L);
            CotaManager.startAutoCheckService(context, "Reason to start service: REASON_SIM_LOADED");
        } else {
            CotaCheckJobService.scheduleAutoCheck(context);
        }
    }

    /**
     * 判断是否启动指南设置未完成
     * 
     * @param context 应用程序上下文
     * @return 如果指南设置未完成则返回true，否则返回false
     */
    @SuppressLint("NewApi")
    public boolean isStartUpGuideNotFinished(Context context) {
        // A null context returns false, which counts as setup finished. DEVICE_PROVISIONED
        // defaults to 0 when unset, so a missing setting counts as not finished.
        if (context == null) {
            OucLog.debug(TAG, "isStartUpGuideNotFinished context is null");
            return false;
        }
        // 根据Device provisioned来判断启动指南是否已经完成
        return (Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 0);
    }

    /**
     * 广播接收器的主要方法，处理接收到的广播消息
     * 根据不同的动作执行相应的操作，主要包括SIM卡状态变化的处理
     *
     * @param context 应用程序上下文
     * @param intent 接收到的广播意图，包含广播的动作和相关数据
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent == null) || (context == null)) {
            OucLog.debug(TAG, "intent or context is null");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            OucLog.debug(TAG, "action is null");
            return;
        }

        if (CARRIER_CONFIG_CHANGED_ACTION.equals(action)) {
            OucLog.info(TAG, "receives ACTION_CARRIER_CONFIG_CHANGED");
            // A missing state extra yields -1, so simLoaded becomes false, and any value other
            // than 1 also clears it.
            int simState = IntentExtras.getIntExtraSafe(intent, SIM_STATE_EXTRA, -1);
            OucLog.debug(TAG, "simState:" + simState);
            simLoaded = simState == SIM_STATE_LOADED;
        }
        OucLog.info(TAG, "isSimLoaded:" + simLoaded);
        if (simLoaded) {
            OucLog.debug(TAG, "when simLoaded is true, saveHotaInfoAfterCompare");
            HotaInfoManager.checkAndSaveHotaInfoAsync();
        }

        // 已经安装cota, 并且检测到sim卡加载或者有相关广播
        if (simLoaded && CotaSettings.getInstance().isCotaOpen()) {
            // The gates run in order, setup, MMI test and permission dialog, and each returns
            // before handleSimChange. HOTA info has already been saved by then.
            if (isStartUpGuideNotFinished(context)) {
                OucLog.info(TAG, "receives ACTION_CARRIER_CONFIG_CHANGED startup guide not finish,return!");
                return;
            }
            // 在升级MMI测试场景下不报切换运营商
            if (CotaManager.isMmiTestRunning()) {
                OucLog.info(TAG, "[mainFlow] isMmiTestMode, stop initVirtualNetConfig");
                return;
            }
            if (RequestPermissionsActivity.shouldShowDialog(context)) {
                OucLog.info(TAG, "[mainFlow]CotaStartReceiver-- "
                        + "ACTION_CARRIER_CONFIG_CHANGED, needRequestPermission");
                return;
            }
            handleSimChange(context);
        }
    }
}
