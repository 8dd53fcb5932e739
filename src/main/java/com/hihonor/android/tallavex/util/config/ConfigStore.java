/*
 * Persists the updater's state in one private SharedPreferences file. Typed get and put wrappers
 * sit at the top, and each named accessor below fixes one key and the default returned while that
 * key has never been written. Writes go through apply(), so a following read in the same process
 * sees the new value at once while the disk write finishes in the background. Some getters and
 * setters pair across different names, such as isCotaEngineReady with setCotaEngineSupported, and
 * OucConfig and UpdateSettings read this same file. A few values are not stored here at all but
 * come live from system properties or Settings.Global.
 */
package com.hihonor.android.tallavex.util.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The updater's stored config: one shared preferences file for every key the parts keep across
 * runs (check and install state, switches, times, the typed config enums).
 */
public class ConfigStore {
    /**
     * UpdateSettings opens this file by the same literal name, so both must change together or
     * they stop sharing values such as the server url and the night switch.
     */
    private static final String PREFS_NAME = "tallavex_config";

    /**
     * Kept for getContext, for getLastCheckedPathValue's files folder default and for
     * setAutoDownloadSwitch's content resolver.
     */
    private final Context context;

    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        this.context = context;
        // Android hands back one SharedPreferences object per file name within a process, so
        // separate ConfigStore instances share cached values and see each other's writes.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public String getString(String key, String defaultValue) {
        // The default is returned only when the key is absent; a key stored earlier under another
        // type makes the SharedPreferences getter throw ClassCastException, so each key must keep
        // one type everywhere.
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() returns without waiting for the disk and reports no failure. A null value
        // removes the key, after which getString returns the caller's default again.
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // TV update flow (part tallavex)

    /**
     * Records whether the given screen is on top; the flows check it before closing or opening
     * screens.
     */
    public void setTopActivity(String activityName, boolean isTop) {
        // Claiming the top always overwrites, but releasing clears only when this screen is still
        // the one recorded. Example: A is stored, then B claims the top, and A's later release
        // finds B stored and leaves it, so an older screen cannot erase the newer record. A null
        // activityName with isTop false throws NullPointerException at equals.
        if (isTop) {
            putString("top_activity", activityName);
        } else if (activityName.equals(getString("top_activity", ""))) {
            putString("top_activity", "");
        }
    }

    /**
     * Bytes the install still needs free, as the last space check found.
     */
    public long getInstallRequiredSpace() {
        // 0 until a space check has stored a figure.
        return getLong("install_required_space", 0L);
    }

    public void setUpgradeVersionId(String versionId) {
        putString("upgrade_version_id", versionId);
    }

    public void setUpgradeVersionName(String versionName) {
        putString("upgrade_version_name", versionName);
    }

    public boolean isTvWaitingDownDialogShowFlag() {
        // False until a true is stored.
        return getBoolean("tv_waiting_down_dialog_show", false);
    }

    public void setTvWaitingDownDialogShowFlag(boolean isShown) {
        putBoolean("tv_waiting_down_dialog_show", isShown);
    }

    public void setInstallAndUpdataRemind(int remind) {
        putInt("install_and_update_remind", remind);
    }

    public void setDownloadPaused(boolean isPaused) {
        putBoolean("download_paused", isPaused);
    }

    public void setInstallRemindLaterFlag(int flag) {
        putInt("install_remind_later_flag", flag);
    }

    public void setUnpackFailedFlag(int flag) {
        putInt("unpack_failed_flag", flag);
    }

    /**
     * The patch-type bit map of the last hot patch install.
     */
    public static final String KEY_PATCH_TYPE_LAST = "hotpatch_type_last";

    /**
     * 0 when no hot patch install has recorded a bit map.
     */
    public int getPatchtypeLast() {
        return getInt(KEY_PATCH_TYPE_LAST, 0);
    }

    public int getHotPatchInstallStatus() {
        return getInt("hotpatch_install_status", 0);
    }

    public void setHotPatchInstallStatus(int status) {
        putInt("hotpatch_install_status", status);
    }

    public void setHotPatchIsComplete(boolean isComplete) {
        putBoolean("hotpatch_is_complete", isComplete);
    }

    public boolean isHotPatchInstalling() {
        return getBoolean("hotpatch_installing", false);
    }

    public void setHotPatchInstalling(boolean isInstalling) {
        putBoolean("hotpatch_installing", isInstalling);
    }

    public boolean isUpdateEngineInstallStatus() {
        return getBoolean("hotpatch_update_engine_install", false);
    }

    public boolean isHotPatchRebootInstalling() {
        return getBoolean("hotpatch_reboot_installing", false);
    }

    /**
     * How long after a modem patch install its result file is read, in ms.
     */
    public long getModemInstallResultTimeout() {
        // 60000 when not configured, one minute.
        return getLong("modem_install_result_timeout", 60000L);
    }

    /**
     * How long to wait for the hot patch daemon before each bind try, in ms.
     */
    public long getIhwhfBindTimeout() {
        // 1000 when not configured, one second.
        return getLong("ihwhf_bind_timeout", 1000L);
    }

    public void setKernelInstallResult(int versionCode) {
        putInt("kernel_install_result", versionCode);
    }

    // ---- COTA ----

    /**
     * The delivered service configuration, read over this store.
     */
    public OucConfig getOrCreateAccessoryHelper() {
        // Builds a fresh OucConfig on every call. It holds no copy of the values and reads through
        // this store, so results stay current and dropping the object loses nothing.
        return new OucConfig(this);
    }

    public boolean isCotaDownloadAllowed() {
        // Allowed by default until a false is stored.
        return getBoolean("cota_download_allowed", true);
    }

    public String getCurrentVersion() {
        // Until a version is stored, this returns the running build's Build.DISPLAY string.
        return getString("current_version", android.os.Build.DISPLAY);
    }

    public void setCotaMirrorFlag(boolean enabled) {
        putBoolean("cota_mirror_flag", enabled);
    }

    public void setForcedPowerOff(boolean enabled) {
        putBoolean("forced_power_off", enabled);
    }

    public void setCheckStatus(int status) {
        putInt("check_status", status);
    }

    public void setCotaEngineSupported(boolean supported) {
        putBoolean("cota_engine_supported", supported);
    }

    public boolean isCotaEngineReady() {
        // Reads the key that setCotaEngineSupported writes, false until that setter has run.
        return getBoolean("cota_engine_supported", false);
    }

    public void setCotaEngineFlag(boolean enabled) {
        putBoolean("cota_engine_flag", enabled);
    }

    public boolean isEngineReady() {
        // Reads the key that setCotaEngineFlag writes, a separate value from isCotaEngineReady.
        return getBoolean("cota_engine_flag", false);
    }

    public boolean isDataUpdatePathAvailableForCota() {
        // Storage defaults: the data path and the internal sdcard count as available for both COTA
        // and cloud until a false is stored, and the external sdcard counts as unavailable until a
        // true is stored.
        return getBoolean("data_path_available_cota", true);
    }

    public boolean isDataUpdatePathAvailableForCloud() {
        return getBoolean("data_path_available_cloud", true);
    }

    public boolean isInternalSdcardAvailableForCota() {
        return getBoolean("internal_sdcard_available_cota", true);
    }

    public boolean isInternalSdcardAvailableForCloud() {
        return getBoolean("internal_sdcard_available_cloud", true);
    }

    public boolean isExternalSdcardAvailableForCota() {
        return getBoolean("external_sdcard_available_cota", false);
    }

    public boolean isExternalSdcardAvailableForCloud() {
        return getBoolean("external_sdcard_available_cloud", false);
    }

    public String getEngineStatusText() {
        return getString("engine_status_text", "");
    }

    public String getCotaEngineVersion() {
        return getString("cota_engine_version", "");
    }

    public boolean isUpdateAllowedNow() {
        // True until a false is stored.
        return getBoolean("update_allowed_now", true);
    }

    public boolean isAutoDownloadCotaMode() {
        return getBoolean("auto_download_cota_mode", false);
    }

    public void setAutoDownloadSettingDialogShowFlag(boolean show) {
        putBoolean("auto_download_setting_dialog_show", show);
    }

    public int getNextInstallRemindTimeIndex() {
        // 0 when no index has been stored.
        return getInt("next_install_remind_time_index", 0);
    }

    public void setNextInstallRemindTimeIndex(int index) {
        putInt("next_install_remind_time_index", index);
    }

    public long getNextInstallRemindTime() {
        // -1 means no remind time has been stored.
        return getLong("next_install_remind_time", -1L);
    }

    /**
     * The app a COTA package asks to open after install.
     */
    public String getPackageName() {
        return getString("cota_start_package_name", "");
    }

    public void setPackageName(String packageName) {
        putString("cota_start_package_name", packageName);
    }

    public long getStartInstallCotaTime() {
        // -1 means no COTA install start has been recorded; setStartInstallCotaTime overwrites it.
        return getLong("start_install_cota_time", -1L);
    }

    public void setStartInstallCotaTime(long time) {
        putLong("start_install_cota_time", time);
    }

    /**
     * True when the running install was started by the night-upgrade alarm.
     */
    public boolean isNightUpgradeAlarmFrom() {
        return getBoolean("night_upgrade_alarm_from", false);
    }

    public void setNightUpgradeAlarmFrom(boolean fromAlarm) {
        putBoolean("night_upgrade_alarm_from", fromAlarm);
    }

    public void setDownloadServiceStartFlag(boolean started) {
        putBoolean("download_service_start_flag", started);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        // Same lookup as getBoolean.
        return getBoolean(key, defaultValue);
    }

    public boolean isAutoDownloadTriggered() {
        return getBoolean("auto_download_triggered", false);
    }

    public boolean isFirstVersion() {
        // True until setFirstVersion(false) is stored.
        return getBoolean("cota_first_version", true);
    }

    public void setFirstVersion(boolean first) {
        putBoolean("cota_first_version", first);
    }

    public boolean isHaveMixCotaHota() {
        return getBoolean("have_mix_cota_hota", false);
    }

    public void setHaveMixCotaHota(boolean mixed) {
        putBoolean("have_mix_cota_hota", mixed);
    }

    public boolean isNightMode() {
        return getBoolean("night_mode", false);
    }

    public boolean isNightUpgrade() {
        return getBoolean("night_upgrade", false);
    }

    public boolean isNightUpgradeSwitchOn() {
        // Reads the key that setNightUpgradeSwitch writes; UpdateSettings.isNightInstall reads the
        // same key straight from the file.
        return getBoolean("night_upgrade_switch", false);
    }

    public boolean isSilentOrNaviMode() {
        return getBoolean("silent_or_navi_mode", false);
    }

    public void setCotaUpdated(boolean updated) {
        putBoolean("cota_updated", updated);
    }

    public void setFirstRecordReported(boolean reported) {
        putBoolean("first_record_reported", reported);
    }

    public void setIsCotaDownloadFailCheck(boolean failCheck) {
        putBoolean("cota_download_fail_check", failCheck);
    }

    public void setLaunchReason(int reason) {
        putInt("launch_reason", reason);
    }

    public void setRestartTime(long time) {
        putLong("restart_time", time);
    }

    /**
     * Accessory check page: whether a search it started is still wanted (cleared when the page
     * comes back or the search is cancelled).
     */
    public void setFlagY(boolean flag) {
        // The stored key is accessory_check_pending, not a name derived from the method.
        putBoolean("accessory_check_pending", flag);
    }

    /**
     * Update milestones a report carries (ms, 0 when not reached): T1 first boot or last update
     * result, T2 check for a new version, T3 download start, T4 download end, T5 install start.
     */
    public long getT1FirstBootOrUpdateSuccessOrFailTime() {
        return getLong("t1_first_boot_or_update_time", 0L);
    }

    public long getT2CheckNewVersionTime() {
        return getLong("t2_check_new_version_time", 0L);
    }

    public long getT3StartDownloadTime() {
        return getLong("t3_start_download_time", 0L);
    }

    public long getT4AllDownloadFinishTime() {
        return getLong("t4_all_download_finish_time", 0L);
    }

    public long getT5InstallStartTime() {
        return getLong("t5_install_start_time", 0L);
    }

    /**
     * The path of steps the last update took, for reports.
     */
    public String getKeyPathForReport() {
        return getString("key_path_for_report", "");
    }

    /**
     * The battery level in percent, as CommonUtils.refreshBatteryInfo last stored it.
     */
    public int getBatteryLevel() {
        // 100 until a level is stored, so with no reading the battery counts as full.
        return getInt("battery_level", 100);
    }

    /**
     * The delivered configuration (reserved space and the like).
     */
    public OucConfig getRuntimeConfig() {
        // Same as getOrCreateAccessoryHelper: a new OucConfig over this store on each call.
        return new OucConfig(this);
    }

    /**
     * The data path last checked for space; the app's files folder until one was checked.
     */
    public String getLastCheckedPathValue() {
        // The default is built on each call from getFilesDir, so it follows the app's files folder
        // rather than a stored string.
        return getString("last_checked_path", getContext().getFilesDir().getPath());
    }

    public void setDataUpdatePathAvailableForCota(boolean available) {
        putBoolean("data_path_available_cota", available);
    }

    public void setInternalSdcardAvailableForCota(boolean available) {
        putBoolean("internal_sdcard_available_cota", available);
    }

    public boolean isFirstRecordReported() {
        // Reads what setFirstRecordReported writes; false until then.
        return getBoolean("first_record_reported", false);
    }

    public void setBooleanValue(String key, boolean value) {
        // Same as putBoolean under the caller's key.
        putBoolean(key, value);
    }

    public void setCotaCheckFlag(boolean isChecking) {
        putBoolean("cota_check_flag", isChecking);
    }

    public void setCotaDownloadEndReason(int reason) {
        putInt("cota_download_end_reason", reason);
    }

    public void setCotaDownloadNetIoFailedVersion(String version) {
        putString("cota_download_net_io_failed_version", version);
    }

    public void setCotaDownloadVerifyFailedVersion(String version) {
        putString("cota_download_verify_failed_version", version);
    }

    public void setHotInstallDone(boolean isDone) {
        putBoolean("hot_install_done", isDone);
    }

    /**
     * 1 when an installed update waits for a restart.
     */
    public void setNeedRestart(int needRestart) {
        putInt("need_restart", needRestart);
    }

    /**
     * The device's product type (ro.build.product_type; 0 when unset).
     */
    public int getProductType() {
        // Read from the system property on each call, not from the preferences file, so nothing
        // stored here changes it.
        return android.os.SystemProperties.getInt("ro.build.product_type", 0);
    }

    public void setAutoCheckEnabled(boolean isEnabled) {
        putBoolean("auto_check_enabled", isEnabled);
    }

    public void saveRedPointTime(long time) {
        putLong("red_point_time", time);
    }

    public void saveCheckTime(long time) {
        putLong("last_check_time", time);
    }

    /**
     * The check cycle, in minutes.
     */
    public void setCheckCycle(int minutes) {
        putInt("check_cycle_minutes", minutes);
    }

    public void setNightUpgradeSwitch(boolean isOn) {
        putBoolean("night_upgrade_switch", isOn);
    }

    /**
     * A night upgrade asked for this night only (not the standing switch).
     */
    public boolean isOnetimeNightUpgrade() {
        return getBoolean("onetime_night_upgrade", false);
    }

    public void setOnetimeNightUpgrade(boolean isOnetime) {
        putBoolean("onetime_night_upgrade", isOnetime);
    }

    /**
     * The system auto-download switch (Settings.Global hn_system_update_auto_download).
     */
    public boolean isAutoDownloadSwitchOn() {
        // Not kept in the preferences file; HnUpdateUtils answers it.
        return com.hihonor.basemodule.utils.HnUpdateUtils.isAutoDownloadSwitchOn();
    }

    public void setAutoDownloadSwitch(boolean isOn) {
        // Writes 1 for on and 0 for off into Settings.Global. Writing global settings needs the
        // WRITE_SECURE_SETTINGS permission, and without it the call throws SecurityException.
        android.provider.Settings.Global.putInt(context.getContentResolver(), "hn_system_update_auto_download",
                isOn ? 1 : 0);
    }

    /**
     * The user's last auto-check choice (set by setAutoCheckEnabled; on until turned off).
     */
    public boolean confirmLastAutoCheckChoice() {
        return getBoolean("auto_check_enabled", true);
    }

    public String getCheckUpdateSettings() {
        // Empty until settings are stored.
        return getString("check_update_settings", "");
    }
}
