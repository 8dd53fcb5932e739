/*
 * Keeps the para update state in the app's default SharedPreferences through one lazily created
 * instance. Flags, counters, timestamps and strings each live under their own key, and the typed
 * getters return a fixed default when a key is absent. Every method that touches the preferences
 * first calls ensureInitialized so the shared handle exists. A few members read system properties,
 * or branch on region or smart-home type, instead of using one fixed key. Most setters use
 * commit(), which writes before returning, while others use apply(), which writes in the
 * background.
 */
package com.hihonor.android.tallavex.para.utils;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.util.UpdateUtils;

public class ParaPreferences {
    /**
     * Region-split keys for the auto download update switch. setAutoDownloadUpdate and
     * isAutoDownloadUpdate choose one by CommonUtils.isDomesticVersion, so a value saved under one
     * region is not seen under the other.
     */
    public static final String AUTO_DOWNLOAD_UPDATE_OVERSEA_KEY = "PARA_AUTO_DOWNLOAD_UPDATE_OVERSEA";
    public static final String AUTO_DOWNLOAD_UPDATE_KEY = "PARA_AUTO_DOWNLOAD_UPDATE";
    /**
     * Returned by several long getters when a time was never stored. Other getters use the literal
     * -1L, which is the same value.
     */
    public static final long INVALID_TIME = -1L;

    /**
     * Stored key strings. Saved data is found by this exact text, so renaming a string orphans the
     * existing value and its getter falls back to the default.
     */
    private static final String POLLING_RANDOM_ONE_HOUR_KEY = "POLLING_RANDOM_ONE_HOUR";
    private static final String NEED_RETRY_CHECK_KEY = "NEED_RETRY_CHECK";
    private static final String POLLING_CHECK_TIME_KEY = "POLLING_CHECK_TIME";
    private static final String MAX_UNPACK_TIME_KEY = "MAX_UNPACK_TIME";
    private static final String LAST_LOCAL_PUSH_TIME_KEY = "LAST_LOCAL_PUSH_TIME";
    private static final String LAST_CHECK_TIME_KEY = "LAST_CHECK_TIME";
    private static final String POLLING_CYCLE_KEY = "PARA_POLLING_CYCLE";
    private static final String AUTO_DOWNLOAD_KEY = "PARA_AUTO_DOWNLOAD";
    private static final String HAD_REMIND_INSTALL_TIMES_KEY = "HAD_REMIND_INSTALL_TIMES";
    private static final String VERIFYING_KEY = "PARA_VERIFYING";
    private static final String HAD_REMIND_DOWNLOAD_TIMES_KEY = "HAD_REMIND_DOWNLOAD_TIMES";
    private static final String HAD_CLICK_DETAILS_BUTTON_KEY = "HAD_CLICK_DETAILS_BUTTON";
    private static final String REMIND_TIMES_KEY = "REMIND_TIMES";
    private static final String REMIND_POLLING_TIME_KEY = "REMIND_POLLING_TIME";
    private static final String SHOULD_REMIND_LAUNCHER_KEY = "SHOULD_REMIND_LANCHER";
    private static final String DATA_DOWNLOAD_KEY = "PARA_DATA_DOWNLOAD";
    private static final String PLATFORM_SERVER_URL_KEY = "PARA_PLATFORM_SERVER_URL";
    private static final String DOWNLOAD_NET_TYPE_KEY = "PARA_DOWNLOAD_NET_TYPE";
    private static final String STATUS_INFO_KEY = "PARA_STATUS_INFO";
    private static final String NIGHT_UPDATE_KEY = "PARA_NIGHT_UPDATE";
    private static final String TOTAL_REMIND_TIMES_KEY = "PARA_TOTAL_REMIND_TIMES";
    private static final String UPDATE_POLLING_TIME_KEY = "UPDATE_POLLING_TIME";
    private static final String SCREEN_OFF_TRIGGER_KEY = "SCREEN_OFF_TRIGGER";
    private static final String ROLLBACK_REMIND_TIME_KEY = "PARA_ROLLBACK_REMIND_TIME";
    private static final String UPGRADE_FAIL_INFO_KEY = "PARA_UPGRADE_FAIL_INFO";
    private static final String IS_FROM_DIALOG_UPDATE_KEY = "PARA_IS_FROM_DIALOG_UPDATE";
    private static final String AUTO_CHECK_TIME_KEY = "PARA_AUTO_CHECK_TIME";
    private static final String SIM_CHANGE_NEED_RETRY_KEY = "PARA_SIM_CHANGE_NEED_RETRY";
    private static final String LAST_SIM1_IDENTIFY_KEY = "LAST_SIM1_IDENTIFY";
    private static final String LAST_SIM2_IDENTIFY_KEY = "LAST_SIM2_IDENTIFY";
    private static final String LAST_REPORT_ENGINE_BUSY_INFO_KEY = "LAST_REPORT_UPDATE_ENGINE_BUSY_INFO";
    private static final String TV_DOWNLOAD_REMIND_TIME_KEY = "TV_DOWNLOAD_REMIND_DIALOG_TIME";
    private static final String TV_INSTALL_REMIND_TIME_KEY = "TV_INSTALL_REMIND_DIALOG_TIME";
    private static final String TV_AUTO_CHECK_DATE_KEY = "TV_AUTO_CHECK_DATE";
    private static final String PUSH_HOTA_ALARM_TIME_KEY = "PUSH_HOTA_ALARM_TIME";
    private static final String PUSH_PARA_ALARM_TIME_KEY = "PUSH_PARA_ALARM_TIME";
    private static final String PUSH_CHECK_MSG_KEY = "PUSH_CHECK_MSG";
    private static final String PUSH_RESOURCE_ALARM_TIME_KEY = "PUSH_RESOURCE_ALARM_TIME";
    private static final String REMIND_POLICY_KEY = "PARA_REMIND_POLICY";
    private static final String SHOW_NOTIFICATION_KEY = "PARA_SHOW_NOTIFICATION";
    /**
     * Default for the polling cycle, so -1 from getPollingCycle means no cycle has been stored.
     */
    private static final int INVALID_INT = -1;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile ParaPreferences instance;
    /**
     * Static handle shared by all calls. It is set inside getInstance and again by
     * ensureInitialized if still null.
     */
    private static volatile SharedPreferences sharedPreferences;

    private ParaPreferences() {
        // ignore construct method;
    }

    /**
     * The first check skips the lock once the instance exists; the second check inside the lock
     * stops two threads from both constructing one. instance is written before sharedPreferences,
     * so another thread can see instance set while the handle is still null. ensureInitialized
     * covers that window.
     */
    public static ParaPreferences getInstance() {
        if (instance == null) {
            synchronized (ParaPreferences.class) {
                if (instance == null) {
                    instance = new ParaPreferences();
                    sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(TallaVexApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the default preferences if the handle is still null. The check is not synchronised,
     * so two threads may both assign, but both assign a handle for the same default preferences
     * file.
     */
    private void ensureInitialized() {
        if (sharedPreferences == null) {
            sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(TallaVexApplication.getInstance());
        }
    }

    public String getStatusInfo() {
        ensureInitialized();
        // The default argument is evaluated on every call, so
        // ParaStatusReporter.paraStatusInitialize runs even when a status is stored. Its result is
        // returned only when the key is absent.
        return sharedPreferences.getString(STATUS_INFO_KEY, ParaStatusReporter.paraStatusInitialize());
    }

    public void setShouldRemindLauncher(boolean shouldRemindLauncher) {
        ensureInitialized();
        // commit() writes to disk synchronously and returns whether it succeeded; that result is
        // discarded here.
        sharedPreferences.edit().putBoolean(SHOULD_REMIND_LAUNCHER_KEY, shouldRemindLauncher).commit();
    }

    public String getUpgradeFailInfo() {
        ensureInitialized();
        return sharedPreferences.getString(UPGRADE_FAIL_INFO_KEY, "");
    }

    public void setShowNotification(boolean showNotification) {
        ensureInitialized();
        // apply() updates the in-memory value at once and writes to disk later, so an immediate
        // read sees the new value even before it is saved.
        sharedPreferences.edit().putBoolean(SHOW_NOTIFICATION_KEY, showNotification).apply();
    }

    public boolean isVerifying() {
        ensureInitialized();
        return sharedPreferences.getBoolean(VERIFYING_KEY, false);
    }

    public void setSimChangeNeedRetry(boolean isRetry) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(SIM_CHANGE_NEED_RETRY_KEY, isRetry).commit();
    }

    public int getPollingCycle() {
        ensureInitialized();
        // Returns -1 when no cycle has been stored; callers must treat that as unset rather than
        // as a real cycle.
        return sharedPreferences.getInt(POLLING_CYCLE_KEY, INVALID_INT);
    }

    public void setTotalRemindTimes(int times) {
        ensureInitialized();
        sharedPreferences.edit().putInt(TOTAL_REMIND_TIMES_KEY, times).commit();
    }

    public boolean isPollingRandomOneHour() {
        ensureInitialized();
        return sharedPreferences.getBoolean(POLLING_RANDOM_ONE_HOUR_KEY, false);
    }

    public void setTvAutoCheckDate(String date) {
        ensureInitialized();
        sharedPreferences.edit().putString(TV_AUTO_CHECK_DATE_KEY, date).apply();
    }

    public long getPollingCheckTime() {
        ensureInitialized();
        // Returns INVALID_TIME (-1) until setPollingCheckTime has stored a value.
        return sharedPreferences.getLong(POLLING_CHECK_TIME_KEY, INVALID_TIME);
    }

    public void setTvDownloadRemindTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(TV_DOWNLOAD_REMIND_TIME_KEY, time).apply();
    }

    public String getPushCheckMsg() {
        ensureInitialized();
        return sharedPreferences.getString(PUSH_CHECK_MSG_KEY, "");
    }

    public void setTvInstallRemindTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(TV_INSTALL_REMIND_TIME_KEY, time).apply();
    }

    public long getPushHotaAlarmTime() {
        ensureInitialized();
        return sharedPreferences.getLong(PUSH_HOTA_ALARM_TIME_KEY, INVALID_TIME);
    }

    public void setUpdatePollingTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(UPDATE_POLLING_TIME_KEY, time).commit();
    }

    public long getPushParaAlarmTime() {
        ensureInitialized();
        return sharedPreferences.getLong(PUSH_PARA_ALARM_TIME_KEY, INVALID_TIME);
    }

    public long getPushResourceAlarmTime() {
        ensureInitialized();
        return sharedPreferences.getLong(PUSH_RESOURCE_ALARM_TIME_KEY, INVALID_TIME);
    }

    public String getRemindPolicy() {
        ensureInitialized();
        // Falls back to a fixed policy string until setRemindPolicy stores one.
        return sharedPreferences.getString(REMIND_POLICY_KEY, "0:1,24:3");
    }

    public long getRemindPollingTime() {
        ensureInitialized();
        return sharedPreferences.getLong(REMIND_POLLING_TIME_KEY, -1L);
    }

    public boolean isNeedRetryCheck() {
        ensureInitialized();
        return sharedPreferences.getBoolean(NEED_RETRY_CHECK_KEY, false);
    }

    public boolean isSimChangeNeedRetry() {
        ensureInitialized();
        return sharedPreferences.getBoolean(SIM_CHANGE_NEED_RETRY_KEY, false);
    }

    public int getTotalRemindTimes() {
        ensureInitialized();
        // Starts at 0 and is increased by one on every ParaRemindHelper.recordRemind call,
        // whatever the kind.
        return sharedPreferences.getInt(TOTAL_REMIND_TIMES_KEY, 0);
    }

    public String getTvAutoCheckDate() {
        ensureInitialized();
        return sharedPreferences.getString(TV_AUTO_CHECK_DATE_KEY, "");
    }

    public long getTvDownloadRemindTime() {
        ensureInitialized();
        // -1 when no download reminder time was recorded. ParaRemindHelper.isRemindTimeExpired
        // then sees a gap of now + 1 ms, far beyond two days, and reports the reminder as expired.
        return sharedPreferences.getLong(TV_DOWNLOAD_REMIND_TIME_KEY, -1L);
    }

    public long getTvInstallRemindTime() {
        ensureInitialized();
        // Same -1 default as the download time, read the same way for install reminders.
        return sharedPreferences.getLong(TV_INSTALL_REMIND_TIME_KEY, -1L);
    }

    public long getUpdatePollingTime() {
        ensureInitialized();
        return sharedPreferences.getLong(UPDATE_POLLING_TIME_KEY, -1L);
    }

    /**
     * A stored REMIND_TIMES wins only when it is positive. For example, a stored 6 gives 6, while
     * the default 0 or a stored -2 gives the constant 4. This result caps install reminders in
     * ParaRemindHelper.
     */
    public int getMaxRemindTimes() {
        int remindTimes = getRemindTimes();
        if (remindTimes > 0) {
            return remindTimes;
        }
        return ParaConstant.RemindConfig.MAX_REMIND_TIMES;
    }

    public void setLastSimIdentify(String identifyList, int slotId) {
        ensureInitialized();
        // Slots 0 and 1 each have their own key. Any other index is logged and nothing is written.
        if (slotId == ParaConstant.SlotId.SLOT_1) {
            sharedPreferences.edit().putString(LAST_SIM1_IDENTIFY_KEY, identifyList).commit();
        } else if (slotId == ParaConstant.SlotId.SLOT_2) {
            sharedPreferences.edit().putString(LAST_SIM2_IDENTIFY_KEY, identifyList).commit();
        } else {
            OucLog.warn("PARA_OUC", "set Invalid SlotId: " + slotId);
        }
    }

    public void setAutoCheckTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(AUTO_CHECK_TIME_KEY, time).apply();
    }

    public void setAutoDownloadUpdate(boolean autoDownload) {
        ensureInitialized();
        // The key is chosen by the region at call time. On smart-home devices isAutoDownloadUpdate
        // never reads this value.
        if (CommonUtils.isDomesticVersion()) {
            sharedPreferences.edit().putBoolean(AUTO_DOWNLOAD_UPDATE_KEY, autoDownload).apply();
        } else {
            sharedPreferences.edit().putBoolean(AUTO_DOWNLOAD_UPDATE_OVERSEA_KEY, autoDownload).apply();
        }
    }

    public void setHadClickDetailsButton(boolean hadClickDetailsButton) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(HAD_CLICK_DETAILS_BUTTON_KEY, hadClickDetailsButton).commit();
    }

    /**
     * Per-kind counters are raised by ParaRemindHelper.recordRemind and reset to 0 by
     * refreshRemindTimes.
     */
    public void setHadRemindDownloadTimes(int hadRemindTimes) {
        ensureInitialized();
        sharedPreferences.edit().putInt(HAD_REMIND_DOWNLOAD_TIMES_KEY, hadRemindTimes).commit();
    }

    public void setHadRemindInstallTimes(int hadRemindInstallTimes) {
        ensureInitialized();
        sharedPreferences.edit().putInt(HAD_REMIND_INSTALL_TIMES_KEY, hadRemindInstallTimes).commit();
    }

    public long getAutoCheckTime() {
        ensureInitialized();
        return sharedPreferences.getLong(AUTO_CHECK_TIME_KEY, -1L);
    }

    public void setIsFromDialogUpdate(boolean fromDialogUpdate) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(IS_FROM_DIALOG_UPDATE_KEY, fromDialogUpdate).apply();
    }

    public void setLastCheckTime(long lastCheckTime) {
        ensureInitialized();
        sharedPreferences.edit().putLong(LAST_CHECK_TIME_KEY, lastCheckTime).commit();
    }

    public String getLastReportEngineBusyInfo() {
        ensureInitialized();
        return sharedPreferences.getString(LAST_REPORT_ENGINE_BUSY_INFO_KEY, "");
    }

    public void setLastLocalPushTime(long lastPushTime) {
        ensureInitialized();
        sharedPreferences.edit().putLong(LAST_LOCAL_PUSH_TIME_KEY, lastPushTime).commit();
    }

    @Nullable
    public String getLastSimIdentify(int slotId) {
        ensureInitialized();
        // Returns "" for a known slot with nothing stored, but null for any other index, so
        // callers must handle null separately from empty.
        if (slotId == ParaConstant.SlotId.SLOT_1) {
            return sharedPreferences.getString(LAST_SIM1_IDENTIFY_KEY, "");
        } else if (slotId == ParaConstant.SlotId.SLOT_2) {
            return sharedPreferences.getString(LAST_SIM2_IDENTIFY_KEY, "");
        } else {
            OucLog.warn("PARA_OUC", "get Invalid SlotId: " + slotId);
            return null;
        }
    }

    public void setLastReportEngineBusyInfo(String info) {
        ensureInitialized();
        sharedPreferences.edit().putString(LAST_REPORT_ENGINE_BUSY_INFO_KEY, info).apply();
    }

    /**
     * A positive value becomes the install reminder cap through getMaxRemindTimes; 0 or a negative
     * value brings back the default of 4.
     */
    public void setRemindTimes(int times) {
        ensureInitialized();
        sharedPreferences.edit().putInt(REMIND_TIMES_KEY, times).commit();
    }

    public void setMaxUnpackTime(int time) {
        ensureInitialized();
        sharedPreferences.edit().putInt(MAX_UNPACK_TIME_KEY, time).commit();
    }

    public boolean isFromDialogUpdate() {
        ensureInitialized();
        return sharedPreferences.getBoolean(IS_FROM_DIALOG_UPDATE_KEY, false);
    }

    public boolean isNightUpdate() {
        ensureInitialized();
        return sharedPreferences.getBoolean(NIGHT_UPDATE_KEY, false);
    }

    public void setNightUpdate(boolean nightUpdate) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(NIGHT_UPDATE_KEY, nightUpdate).commit();
    }

    public boolean isCotaVeldaRoEnabled() {
        ensureInitialized();
        // Reads a system property rather than the preferences, and returns false when it is unset.
        return SystemPropertiesEx.getBoolean("msc.config.updateCotaPara", false);
    }

    public void setAutoDownload(boolean autoDownload) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(AUTO_DOWNLOAD_KEY, autoDownload).commit();
    }

    public boolean isPushEnable(long now) {
        // 6 * 60 * 60 * 1000 = 21,600,000 ms, computed in int, which fits. The last local push
        // must be older than this.
        boolean iSPushEnableTime =
                now - ParaPreferences.getInstance().getLastLocalPushTime() > 6 * 60 * 60 * 1000;
        // 5 * 60 * 1000 = 300,000 ms since the last check. Both conditions must hold. For example,
        // with both times at 0, now = 25,000,000 gives true, while now = 20,000,000 fails the
        // six-hour test. When neither time was ever stored, both are -1, so both tests pass for
        // any current clock.
        boolean isPushidleTime =
                now - ParaPreferences.getInstance().getLastCheckTime() > 5 * 60 * 1000;
        OucLog.debug("PARA_OUC",
                "isPushEnable:" + now + " last local:" + ParaPreferences.getInstance().getLastLocalPushTime() + " " +
                        "last check:" + ParaPreferences.getInstance().getLastCheckTime());
        return iSPushEnableTime && isPushidleTime;
    }

    public void setDataDownload(boolean dataDownload) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(DATA_DOWNLOAD_KEY, dataDownload).commit();
    }

    public String getScreenOffTrigger() {
        ensureInitialized();
        // Stored as a string; the default is "0".
        return sharedPreferences.getString(SCREEN_OFF_TRIGGER_KEY, "0");
    }

    public void setDownloadNetType(String netType) {
        ensureInitialized();
        sharedPreferences.edit().putString(DOWNLOAD_NET_TYPE_KEY, netType).commit();
    }

    public boolean shouldRemindLauncher() {
        ensureInitialized();
        return sharedPreferences.getBoolean(SHOULD_REMIND_LAUNCHER_KEY, false);
    }

    public void setPlatformServerUrl(String url) {
        ensureInitialized();
        sharedPreferences.edit().putString(PLATFORM_SERVER_URL_KEY, url).commit();
    }

    public boolean isShowNotification() {
        ensureInitialized();
        return sharedPreferences.getBoolean(SHOW_NOTIFICATION_KEY, false);
    }

    public void setRollbackRemindTime(long rollbackRemindTime) {
        ensureInitialized();
        sharedPreferences.edit().putLong(ROLLBACK_REMIND_TIME_KEY, rollbackRemindTime).commit();
    }

    public boolean isAutoDownloadUpdate() {
        // Smart-home devices skip the preferences entirely and return
        // UpdateUtils.isAutoUpdateSupported, so setAutoDownloadUpdate has no effect there.
        if (DeviceUtils.isSmartHome()) {
            return UpdateUtils.isAutoUpdateSupported();
        }
        ensureInitialized();
        // Defaults to true, so auto download stays on until a false value is stored for the
        // current region.
        if (CommonUtils.isDomesticVersion()) {
            return sharedPreferences.getBoolean(AUTO_DOWNLOAD_UPDATE_KEY, true);
        } else {
            return sharedPreferences.getBoolean(AUTO_DOWNLOAD_UPDATE_OVERSEA_KEY, true);
        }
    }

    public void setStatusInfo(String statusInfo) {
        ensureInitialized();
        sharedPreferences.edit().putString(STATUS_INFO_KEY, statusInfo).commit();
    }

    public boolean isHadClickDetailsButton() {
        ensureInitialized();
        return sharedPreferences.getBoolean(HAD_CLICK_DETAILS_BUTTON_KEY, false);
    }

    public void setUpgradeFailInfo(String upgradeFailInfo) {
        ensureInitialized();
        sharedPreferences.edit().putString(UPGRADE_FAIL_INFO_KEY, upgradeFailInfo).apply();
    }

    public int getHadRemindDownloadTimes() {
        ensureInitialized();
        return sharedPreferences.getInt(HAD_REMIND_DOWNLOAD_TIMES_KEY, 0);
    }

    public void setVerifying(boolean verifying) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(VERIFYING_KEY, verifying).commit();
    }

    public int getHadRemindInstallTimes() {
        ensureInitialized();
        return sharedPreferences.getInt(HAD_REMIND_INSTALL_TIMES_KEY, 0);
    }

    public void setPollingCycle(int pollingCycle) {
        ensureInitialized();
        sharedPreferences.edit().putInt(POLLING_CYCLE_KEY, pollingCycle).commit();
    }

    public String getCapacityVersion() {
        // Reads a system property, returns "NA" when it is absent, and never touches the
        // preferences.
        return SystemPropertiesEx.get("ro.config.para_updateCapacityVersion", "NA");
    }

    public void setPollingRandomOneHour(boolean pollingRandomOneHour) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(POLLING_RANDOM_ONE_HOUR_KEY, pollingRandomOneHour).commit();
    }

    public long getLastCheckTime() {
        ensureInitialized();
        return sharedPreferences.getLong(LAST_CHECK_TIME_KEY, -1L);
    }

    public void setPollingCheckTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(POLLING_CHECK_TIME_KEY, time).commit();
    }

    public long getLastLocalPushTime() {
        ensureInitialized();
        return sharedPreferences.getLong(LAST_LOCAL_PUSH_TIME_KEY, -1L);
    }

    public void setPushCheckMsg(String msg) {
        ensureInitialized();
        sharedPreferences.edit().putString(PUSH_CHECK_MSG_KEY, msg).apply();
    }

    public int getRemindTimes() {
        ensureInitialized();
        return sharedPreferences.getInt(REMIND_TIMES_KEY, 0);
    }

    public void setPushHotaAlarmTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(PUSH_HOTA_ALARM_TIME_KEY, time).apply();
    }

    public int getMaxUnpackTime() {
        ensureInitialized();
        // Returns 40 when no value has been stored.
        return sharedPreferences.getInt(MAX_UNPACK_TIME_KEY, 40);
    }

    public void setPushParaAlarmTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(PUSH_PARA_ALARM_TIME_KEY, time).apply();
    }

    public boolean isAutoDownload() {
        ensureInitialized();
        // Separate key from the region-split auto download update switch; this one defaults to
        // false.
        return sharedPreferences.getBoolean(AUTO_DOWNLOAD_KEY, false);
    }

    public void setPushResourceAlarmTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(PUSH_RESOURCE_ALARM_TIME_KEY, time).apply();
    }

    public boolean isDataDownload() {
        ensureInitialized();
        return sharedPreferences.getBoolean(DATA_DOWNLOAD_KEY, false);
    }

    public void setRemindPolicy(String policy) {
        ensureInitialized();
        sharedPreferences.edit().putString(REMIND_POLICY_KEY, policy).apply();
    }

    public String getDownloadNetType() {
        ensureInitialized();
        return sharedPreferences.getString(DOWNLOAD_NET_TYPE_KEY, "");
    }

    public void setRemindPollingTime(long time) {
        ensureInitialized();
        sharedPreferences.edit().putLong(REMIND_POLLING_TIME_KEY, time).commit();
    }

    public String getPlatformServerUrl() {
        ensureInitialized();
        return sharedPreferences.getString(PLATFORM_SERVER_URL_KEY, "");
    }

    public void setNeedRetryCheck(boolean needRetryCheck) {
        ensureInitialized();
        sharedPreferences.edit().putBoolean(NEED_RETRY_CHECK_KEY, needRetryCheck).commit();
    }

    public long getRollbackRemindTime() {
        ensureInitialized();
        return sharedPreferences.getLong(ROLLBACK_REMIND_TIME_KEY, -1L);
    }

    public void setScreenOffTrigger(String screenOffTrigger) {
        ensureInitialized();
        sharedPreferences.edit().putString(SCREEN_OFF_TRIGGER_KEY, screenOffTrigger).commit();
    }
}
