/*
 * Runs a parameter-only update check and turns its results into saved downloads, reports, dialogs
 * or callback notifications. startCheckPara applies a once-a-day limit to smart-home automatic
 * checks, sets the check state to 1 and starts CheckManager asynchronously. The results are posted
 * to the main thread, where handleCheckResult uses findParaResultList to pick the components, and
 * the state is then set back to 0. Static callbacks are notified when nothing is matched or the
 * version list is showing, and they stay registered until removeCallback is called.
 */
package com.hihonor.android.tallavex.para.result;

import android.content.Context;

import androidx.annotation.Nullable;

import para.alarm.scheduler.AlarmScheduler;
import torvano.ParaNoticeDispatcher;
import app.para.policy.VeldaRoPolicy;
import g1.RemindPolicy2;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.CheckManager;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.check.manager.mode.CheckModeFactory;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.ParaResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.report.ParaHiAnalyticsReporter;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数检查入口，检查完成后通过回调通知
 */
public class ParaCheckRunner {
    /**
     * addCallback does not skip duplicates, so a callback added twice is called twice on each
     * notification.
     */
    private static List<ParaCheckCallback> pendingCallbacks = new ArrayList<>();

    public interface ParaCheckCallback {
        /**
         * 检查完成后的回调
         */
        void onCheckFinished();
    }

    public static void addCallback(ParaCheckCallback callback) {
        pendingCallbacks.add(callback);
    }

    /* 检查完成后通知所有回调 */
    private static void notifyCallbacks() {
        if (SystemInfoUtils.isListNotEmpty(pendingCallbacks)) {
            for (ParaCheckCallback callback : pendingCallbacks) {
                callback.onCheckFinished();
            }
        }
    }

    /**
     * With no components to save, only the callbacks run. Otherwise the components are saved,
     * downloaded and reported against all stored components. After that, either the callbacks run
     * (version list showing) or ParaNoticeDispatcher starts the download flow, in which case the
     * callbacks are not called.
     */
    private static void handleCheckResult(List<CheckResult> checkResults, boolean isPush, boolean isAuto) {
        List<ParaComponent> matchedCpList = findParaResultList(checkResults, isPush, isAuto);
        boolean hasMatchedCpList = SystemInfoUtils.isListNotEmpty(matchedCpList);
        if (!hasMatchedCpList) {
            notifyCallbacks();
            return;
        }
        VeldaRoUtils.saveParaComponentsAndDownload(TallaVexApplication.getInstance(), matchedCpList);
        ParaStatusReporter.reportMatchedComponents(ParaStatusReporter.ReportEvent.EVENT_NEW_VERSION, matchedCpList,
                ParaInfoManager.getInstance().getAllComponents(),
                isAuto ? ParaStatusReporter.ReportStatusCode.UPDATE_MODE_AUTO
                        : ParaStatusReporter.ReportStatusCode.UPDATE_MODE_MANUAL);

        // 非自动检查且未设置过提醒时间时，立即重置提醒
        if (!isAuto && ParaPreferences.getInstance().getRemindPollingTime() == -1L) {
            // Only a manual check whose remind polling time is still -1 sets the remind alarm,
            // with 0; automatic checks leave it unchanged.
            AlarmScheduler.getInstance().setRemindAlarm(0);
        }

        reportNewVersion(matchedCpList, isAuto, isPush);
        if (VeldaRoUtils.isParaVersionListShowing()) {
            notifyCallbacks();
        } else {
            new ParaNoticeDispatcher().dispatchDownload(true, true);
        }
    }

    /**
     * Sends analytics code 2 for an automatic push check, 1 for an automatic non-push check, and 0
     * for any manual check. For example, isAuto false with isPush true gives 0.
     */
    private static void reportNewVersion(List<ParaComponent> components, boolean isAuto, boolean isPush) {
        OucLog.info("PARA_OUC", "para new version isAuto:" + isAuto + " isPush:" + isPush);
        if (isAuto) {
            if (isPush) {
                ParaHiAnalyticsReporter.reportComponentsStatus(components, 2);
            } else {
                ParaHiAnalyticsReporter.reportComponentsStatus(components, 1);
            }
        } else {
            ParaHiAnalyticsReporter.reportComponentsStatus(components, 0);
        }
    }

    /**
     * Result handling runs on the main thread through postToMain. The raw list is passed on and
     * treated as List<CheckResult>.
     */
    private static void startCheckInBackground(boolean isPush, boolean isAuto, ArrayList cpList) {
        ThreadPoolManager.getInstance().postToMain(() -> runCheckTask(cpList, isPush, isAuto));
    }

    private static void runCheckTask(ArrayList cpList, boolean isPush, boolean isAuto) {
        handleCheckResult(cpList, isPush, isAuto);
        // The check state returns to 0 only after handleCheckResult has finished, matching the 1
        // set in startChecking.
        TallaVexApplication.getAppUtils().setParaCheckState(0);
    }

    /* 从检查结果中取出需要处理的参数组件列表 */
    private static @Nullable
    List<ParaComponent> findParaResultList(List<CheckResult> checkResults, boolean isPush, boolean isAuto) {
        List<ParaComponent> paraList = null;
        // Null results and results whose status is not 19 are skipped.
        for (CheckResult result : checkResults) {
            if (result == null) {
                continue;
            }
            if (result.getStatus() != 19) {
                continue;
            }

            ParaResult paraResult = null;
            Object resultInfo = result.getInfo();
            if (resultInfo instanceof ParaResult) {
                paraResult = (ParaResult) resultInfo;
            }

            // A status-19 result without ParaResult info may reset stored data. It ends the search
            // and keeps any list already picked.
            if (paraResult == null) {
                Context context = TallaVexApplication.getInstance();
                clearParaInfoIfNeeded(context, isPush);
                break;
            }

            List<ParaComponent> newParaList = paraResult.getParaComponents();
            // While a night job is pending, the new components are reported as blocked and are not
            // returned.
            if (VeldaRoPolicy.hasNightJobPending()) {
                ParaStatusReporter.reportNeedBlock(newParaList, "existed para install success package need reboot");
                OucLog.info("PARA_OUC", "install success package need reboot");
                break;
            } else {
                // A result that needs a database update is returned for download; the continue
                // only exits because the loop body ends.
                if (VeldaRoUtils.needUpdateDb(newParaList)) {
                    // The continue skips the final break, so later results are still examined. A
                    // later result that needs a database update replaces this list; any other
                    // later status-19 result ends the loop with this list kept.
                    paraList = newParaList;
                    continue;
                } else {
                    // A result that is the same as the database is not returned; only the remind
                    // policy is refreshed and a push may start a download or show a dialog.
                    RemindPolicy2.scheduleRefreshRemindPolicy(newParaList);
                    OucLog.info("PARA_OUC", "not need save again isPush " + isPush + ",isAuto " + isAuto);

                    ParaStatusReporter.reportNeedBlock(newParaList, "new version same with db");
                    // Smart-home devices also show the launcher dialog for automatic non-push
                    // checks; other devices act only on a push.
                    if (DeviceUtils.isSmartHome()) {
                        showPushOrLauncherDialog(isPush, isAuto);
                    } else {
                        if (isPush) {
                            if (VeldaRoUtils.isParaStateIdle()) {
                                new ParaNoticeDispatcher().dispatchDownloadFromPush();
                            } else {
                                DialogFactory.create(DialogConstant.DialogType.PUSH)
                                        .showDialog(TallaVexApplication.getInstance());
                            }
                        }
                    }
                }
            }
            // Reached from the night-job branch and the same-as-database branch, so both end the
            // search.
            break;
        }
        return paraList;
    }

    /**
     * On a push, a push download starts if the para state is idle; otherwise the push dialog is
     * shown. An automatic non-push check gets the launcher dialog, and a manual non-push check is
     * only logged.
     */
    private static void showPushOrLauncherDialog(boolean isPush, boolean isAuto) {
        if (isPush) {
            if (VeldaRoUtils.isParaStateIdle()) {
                new ParaNoticeDispatcher().dispatchDownloadFromPush();
            } else {
                DialogFactory.create(DialogConstant.DialogType.PUSH).showDialog(TallaVexApplication.getInstance());
            }
        } else if (isAuto) {
            DialogFactory.create(DialogConstant.DialogType.LAUNCHER).showDialog(TallaVexApplication.getInstance());
        } else {
            OucLog.info("PARA_OUC", "no handle tv");
        }
    }

    private static void clearParaInfoIfNeeded(Context context, boolean isPush) {
        // Stored data is reset only when no retry check is requested and no component has status
        // 8. Separately, the push dialog is shown whenever the check was a push and a cold reboot
        // is ready.
        boolean isCheckPara = ParaInfoManager.getInstance().hasStatus(8);
        if (!ParaPreferences.getInstance().isNeedRetryCheck() && !isCheckPara) {
            OucLog.info("PARA_OUC", "clearParaInfos");
            VeldaRoUtils.resetVeldaRo(context);
        }
        if (isPush && VeldaRoUtils.isColdRebootReady()) {
            DialogFactory.create(DialogConstant.DialogType.PUSH).showDialog(context);
        }
    }

    public static synchronized void startCheckPara(boolean isAuto, boolean isPush) {
        OucLog.info("PARA_OUC", "startCheckPara isAuto :" + isAuto + " isPush: " + isPush);
        if (DeviceUtils.isSmartHome()) {
            // 智慧屏背景检查
            if (!isPush && isAuto) {
                // The first smart-home automatic non-push check of the day saves the date. Later
                // ones that day return before the check state is set.
                if (VeldaRoPolicy.isTodayAutoChecked()) {
                    OucLog.info("PARA_OUC", "block tv check");
                    return;
                } else {
                    VeldaRoPolicy.saveTodayCheckDate();
                }
            }
        }

        startChecking(isAuto);

        BaseCheckMode baseCheckMode = CheckModeFactory.create(CheckConstants.Mode.PARA_ONLY);
        // Auto mode is set on every call, whatever the value of isAuto.
        baseCheckMode.setAutoMode(true);
        new CheckManager().checkAsync(
                (cpList) -> startCheckInBackground(isPush, isAuto, cpList), baseCheckMode);
    }

    private static void startChecking(boolean isAuto) {
        OucLog.info("PARA_OUC", "para start checking");
        if (isAuto) {
            // Only automatic checks record the check time.
            ParaPreferences.getInstance().setAutoCheckTime(System.currentTimeMillis());
        }
        TallaVexApplication.getAppUtils().setParaCheckState(1);
    }

    /**
     * A null callback is ignored, and each call removes one occurrence.
     */
    public static void removeCallback(ParaCheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (pendingCallbacks.contains(callback)) {
            pendingCallbacks.remove(callback);
        }
    }
}
