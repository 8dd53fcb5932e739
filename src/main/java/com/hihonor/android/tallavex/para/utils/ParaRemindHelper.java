/*
 * Counts, limits and times para update reminders per remind kind, keeping every value in
 * ParaPreferences. recordRemind and recordRemindTime write the counters and TV reminder
 * timestamps. canRemind, the two exceeded checks and isRemindTimeExpired read these values back to
 * decide whether another reminder is allowed. refreshRemindTimes zeroes a counter and resets the
 * remind alarm according to the isAllDownloadFailed and isInstallable flags of the "Normal" task.
 * Kinds are ParaConstant.RemindKind values; any other int takes a logged fallback.
 */
package com.hihonor.android.tallavex.para.utils;

import com.hihonor.android.tallavex.util.log.OucLog;

import g1.RemindPolicy2;

import java.util.Date;

import torvano.ParaNoticeDispatcher;
import torvano.TorvaNo;

import para.alarm.scheduler.AlarmScheduler;

public class ParaRemindHelper {
    /**
     * Private so this static-only helper is never instantiated.
     */
    private ParaRemindHelper() {

    }

    /**
     * 记录提示次数
     *
     */
    public static void recordRemind(int remindType) {
        // Install and download counts are kept separately. For example, an install count of 2
        // becomes 3.
        if (remindType == ParaConstant.RemindKind.KIND_INSTALL) {
            int hadRemindInstallTimes = ParaPreferences.getInstance().getHadRemindInstallTimes();
            hadRemindInstallTimes++;
            ParaPreferences.getInstance().setHadRemindInstallTimes(hadRemindInstallTimes);
        } else if (remindType == ParaConstant.RemindKind.KIND_DOWNLOAD) {
            int hadRemindDownloadTimes = ParaPreferences.getInstance().getHadRemindDownloadTimes();
            hadRemindDownloadTimes++;
            ParaPreferences.getInstance().setHadRemindDownloadTimes(hadRemindDownloadTimes);
        } else {
            OucLog.debug("PARA_OUC", "remindType is not INSTALL_REMIND or DOWNLOAD_REMIND");
        }
        // The total is raised for every call, unknown kinds included. The pre-increment stores old
        // + 1, so a total of 5 becomes 6.
        int totalRemindTimes = ParaPreferences.getInstance().getTotalRemindTimes();
        ParaPreferences.getInstance().setTotalRemindTimes(++totalRemindTimes);
    }

    /**
     * 获取下一次提示时间
     *
     */
    public static long nextRemindTime() {
        // now + 86,400,000 ms. The long literal makes the whole product long before it is added.
        return System.currentTimeMillis() + ParaConstant.CYCLE_HOURS * 60 * 60 * 1000L;
    }

    /**
     * 根据已提示次数获取提示策略值
     *
     */
    public static int getRemindCountText(int remindType) {
        // Passes the count recorded so far for this kind to RemindPolicy2.getNextRemindHours, so
        // the result depends on how many reminders recordRemind has already counted.
        if (remindType == ParaConstant.RemindKind.KIND_INSTALL) {
            int hadRemindInstallTimes = ParaPreferences.getInstance().getHadRemindInstallTimes();
            return RemindPolicy2.getNextRemindHours(hadRemindInstallTimes);
        } else if (remindType == ParaConstant.RemindKind.KIND_DOWNLOAD) {
            int hadRemindDownloadTimes = ParaPreferences.getInstance().getHadRemindDownloadTimes();
            return RemindPolicy2.getNextRemindHours(hadRemindDownloadTimes);
        } else {
            OucLog.debug("PARA_OUC", "remindType is not INSTALL_REMIND or DOWNLOAD_REMIND");
        }
        // Reached only for an unknown kind, which yields -1.
        return -1;
    }

    /**
     * 判断是否可以再次提示用户应用更新
     *
     */
    public static boolean canRemind(int remindType) {
        if (remindType == ParaConstant.RemindKind.KIND_INSTALL) {
            return !isInstallRemindTimesExceeded();
        } else if (remindType == ParaConstant.RemindKind.KIND_DOWNLOAD) {
            return !isDownloadRemindTimesExceeded();
        } else {
            // An unknown kind is never limited and is allowed to remind.
            OucLog.debug("PARA_OUC", "remindType is not INSTALL_REMIND or DOWNLOAD_REMIND");
            return true;
        }
    }

    /**
     * 判断安装提醒次数是否超过最大次数
     *
     */
    public static boolean isInstallRemindTimesExceeded() {
        boolean isEmergencyUpgrade = VeldaRoUtils.isEmergencyUpgrade();
        // An emergency upgrade skips the cap, so install reminders are never counted as exceeded
        // in that case.
        if (isEmergencyUpgrade) {
            OucLog.info("PARA_OUC", "isOverMaxRemindInstallTimes return false it's emergencyUpgrade");
            return false;
        }
        int hadRemindInstallTimes = ParaPreferences.getInstance().getHadRemindInstallTimes();
        int maxRemindTimes = ParaPreferences.getInstance().getMaxRemindTimes();
        OucLog.info("PARA_OUC", "isOverMaxRemindInstallTimes,hadRemindTimes:"
                + hadRemindInstallTimes + ",maxRemindTimes:" + maxRemindTimes);
        // With a cap of 4, counts 0 to 3 still allow a reminder and a count of 4 blocks it.
        return hadRemindInstallTimes >= maxRemindTimes;
    }

    /**
     * 判断下载提醒次数是否超过最大次数
     *
     */
    public static boolean isDownloadRemindTimesExceeded() {
        int hadRemindDownloadTimes = ParaPreferences.getInstance().getHadRemindDownloadTimes();
        // The cap here is fixed at 4. Unlike the install check, it ignores the stored REMIND_TIMES
        // and the emergency upgrade case.
        return hadRemindDownloadTimes >= ParaConstant.RemindConfig.MAX_REMIND_TIMES;
    }

    /**
     * 判断距上次TV提醒是否已超过两个周期
     *
     */
    public static boolean isRemindTimeExpired(int remindType) {
        if (remindType == ParaConstant.RemindKind.KIND_INSTALL) {
            long lastTime = ParaPreferences.getInstance().getTvInstallRemindTime();
            OucLog.debug("PARA_OUC", "isTvOverInstallTime last time:" + new Date(lastTime));
            // The window is 2 * 24 h = 172,800,000 ms. Math.abs also treats a clock moved back by
            // two days or more as expired, and a never-recorded time of -1 always counts as
            // expired.
            return Math.abs(System.currentTimeMillis() - lastTime) >= 2 * ParaConstant.CYCLE_HOURS * 60 * 60 * 1000L;
        } else if (remindType == ParaConstant.RemindKind.KIND_DOWNLOAD) {
            long lastTime = ParaPreferences.getInstance().getTvDownloadRemindTime();
            OucLog.debug("PARA_OUC", "isTvOverDownloadTime last time:" + new Date(lastTime));
            return Math.abs(System.currentTimeMillis() - lastTime) >= 2 * ParaConstant.CYCLE_HOURS * 60 * 60 * 1000L;
        } else {
            OucLog.debug("PARA_OUC", "remindType is not INSTALL_REMIND or DOWNLOAD_REMIND");
            return true;
        }
    }

    /**
     * 存在可下载或可安装的任务时，清空对应的提醒次数并重置提醒闹钟
     *
     */
    public static void refreshRemindTimes() {
        // A new dispatcher is built on each call and only the "Normal" entry is read; if it is
        // missing, nothing is reset.
        ParaNoticeDispatcher dispatcher = new ParaNoticeDispatcher();
        TorvaNo task = dispatcher.getTaskMap().get("Normal");
        if (task == null) {
            return;
        }
        // The two checks are independent. When both flags are true, both counters are cleared and
        // setRemindAlarm(0) runs twice.
        if (task.isAllDownloadFailed()) {
            ParaPreferences.getInstance().setHadRemindDownloadTimes(0);
            AlarmScheduler.getInstance().setRemindAlarm(0);
            OucLog.info("PARA_OUC", "refreshRemindTimesAndAlarm clear para remind times");
        }
        if (task.isInstallable()) {
            ParaPreferences.getInstance().setHadRemindInstallTimes(0);
            AlarmScheduler.getInstance().setRemindAlarm(0);
            OucLog.info("PARA_OUC", "refreshRemindTimesAndAlarm clear para remind times");
        }
    }

    /**
     * 记录提示时间
     *
     */
    public static void recordRemindTime(int remindType) {
        // These timestamps are read back by isRemindTimeExpired for the same kind.
        if (remindType == ParaConstant.RemindKind.KIND_INSTALL) {
            // 保存提醒可安装升级的时间
            ParaPreferences.getInstance().setTvInstallRemindTime(System.currentTimeMillis());
        } else if (remindType == ParaConstant.RemindKind.KIND_DOWNLOAD) {
            // 保存提醒可下载升级的时间
            ParaPreferences.getInstance().setTvDownloadRemindTime(System.currentTimeMillis());
        } else {
            OucLog.debug("PARA_OUC", "remindType is not INSTALL_REMIND or DOWNLOAD_REMIND");
        }
    }

}
