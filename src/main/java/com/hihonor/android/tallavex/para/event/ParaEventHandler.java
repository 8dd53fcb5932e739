/*
 * Base for the para broadcast handlers. handleCommonAction re-registers the polling and push
 * alarms. handleAction, only with a non-roaming network, runs a polling check through handleCheck
 * and schedules an analytics report. Subclasses call the common part first. handleCheck skips the
 * check inside a window before the next polling time unless a retry or SIM-change flag is set.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.hianalytics.HiAnalyticsHelper;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.push.PushAlarmManager;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.Date;

import para.alarm.scheduler.AlarmScheduler;

/**
 * 公共事件处理类
 */
public class ParaEventHandler {
    private void handleCheck(Context context) {
        OucLog.debug("PARA_OUC", "start handleCheckAction");
        ParaPreferences preferences = ParaPreferences.getInstance();
        final long currentTime = System.currentTimeMillis();
        final long pollingTime = preferences.getPollingCheckTime();
        final boolean needRetry = VeldaRoUtils.isAutoCheckDue();
        final boolean simChangeNeedRetry = ParaPreferences.getInstance().isSimChangeNeedRetry();
        // The window is the hour before the previous expected poll up to the next one. Example:
        // pollingTime 10:00 with a 24h interval gives registerTime 09:00 the day before. An event
        // at 15:00 with no retry flags then returns without checking.
        final long registerTime = pollingTime - AlarmScheduler.getInstance().getPollingInterval()
                - 60 * 60 * 1000L;
        OucLog.info("PARA_OUC", "currentTime:" + new Date(currentTime) + ",pollingTime:" + new Date(pollingTime) + ",needRetry:"
                + needRetry + ",simChangeNeedRetry:" + simChangeNeedRetry + ",registerTime:" + new Date(registerTime));
        if ((currentTime >= registerTime && currentTime < pollingTime) && !needRetry && !simChangeNeedRetry) {
            return;
        }
        // An undone state defers the check by setting the retry flag and returns. The last check
        // time and the SIM-change flag stay unchanged.
        if (ParaInfoManager.getInstance().isUndone()) {
            OucLog.info("PARA_OUC", "need block polling");
            ParaPreferences.getInstance().setNeedRetryCheck(true);
            return;
        }
        // Only a regular check re-registers the polling alarm; a retry-driven check keeps the
        // current alarm.
        if (!needRetry && !simChangeNeedRetry) {
            // 重新注册定时检查的闹钟
            AlarmScheduler.getInstance().setAlarm("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM", false);
        }
        // 设置后续无需再重试检查
        preferences.setNeedRetryCheck(false);
        preferences.setLastCheckTime(currentTime);
        preferences.setSimChangeNeedRetry(false);
        ParaCheckRunner.startCheckPara(true, false);
    }

    /**
     * handleAction
     *
     * @param context 上下文
     * @param action 事件
     */
    public void handleAction(Context context, String action) {
        if (VeldaRoUtils.isNetworkAvailableNotRoaming(context)) {
            handleCheck(context);
            HiAnalyticsHelper.scheduleReport();
        }
    }

    /**
     * handleCommonAction
     *
     * @param context 上下文
     * @param action 事件
     */
    public void handleCommonAction(Context context, String action) {
        // 重新注册定时检查的闹钟
        AlarmScheduler.getInstance().resetAlarms(context, action);
        // 重新注册Push检查的闹钟
        PushAlarmManager.getInstance().resetAlarms(action);
    }
}
