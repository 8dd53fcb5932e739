/*
 * Implements the settings store contract by forwarding each call to one backing piece: the
 * application config object, the default shared preferences, or static helpers for reminders,
 * notifications, auto-install and analytics. The constructor captures the config, the application
 * context and the preferences once, and later calls reuse them. Several getters and setters fetch
 * the config again from the application instead of using the stored field. No state of its own is
 * kept beyond these three references.
 */
package settings.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.notify.manager.RemindManager;
import com.hihonor.android.tallavex.notify.utils.NotifyRuleHelper;
import com.hihonor.android.tallavex.ui.activities.HwSettingsActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;

import firmware2.SettingsContract;

/**
 * OucSettingsAdapter: settings store backed by the OUC config and the default shared preferences
 */
public class OucSettingsAdapter implements SettingsContract.SettingsStore {

    /**
     * Default preferences of the application context; every put writes through commit, which saves
     * synchronously and blocks until the write finishes, and its boolean result is discarded.
     */
    private SharedPreferences preferences;
    private ConfigStore config;
    private Context context;

    /**
     * Needs the application instance and its config to exist before construction, since all three
     * fields are read from it here and are never reassigned afterwards.
     */
    public OucSettingsAdapter() {
        config = TallaVexApplication.getConfig();
        context = TallaVexApplication.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    @Override
    public void refreshSettingsState() {
        CommonUtils.refreshSettingsState();
    }

    @Override
    public void setSettingsActivityTop(boolean flag) {
        // Keys the top-activity flag by the settings activity's fully qualified class name, so the
        // stored entry follows that name.
        config.setTopActivity(HwSettingsActivity.class.getName(), flag);
    }

    @Override
    public void setOnetimeNightUpgrade(boolean flag) {
        config.setOnetimeNightUpgrade(flag);
    }

    @Override
    public boolean isOnetimeNightUpgrade() {
        return TallaVexApplication.getConfig().isOnetimeNightUpgrade();
    }

    @Override
    public boolean isAutoDownloadSwitchOn() {
        return TallaVexApplication.getConfig().isAutoDownloadSwitchOn();
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public boolean confirmLastAutoCheckChoice() {
        return config.confirmLastAutoCheckChoice();
    }

    @Override
    public void setNightUpgradeSwitch(boolean flag) {
        TallaVexApplication.getConfig().setNightUpgradeSwitch(flag);
    }

    @Override
    public void reportSettingSwitchState(int type, boolean flag) {
        HiAnalyticsReporter.reportSettingSwitchState(context, type, flag);
    }

    @Override
    public void refreshRemindState() {
        // The remind times are reset first, and the reminder is then refreshed against that reset
        // state.
        RemindManager.resetRemindTimes();
        RemindManager.refreshRemind();
    }

    @Override
    public void reportAboutSetting(String key, boolean flag) {
        // Sends the about-setting event through the Async reporter method, unlike
        // reportSettingSwitchState, which calls the non-Async one.
        HiAnalyticsReporter.reportAboutSettingAsync(context, key, flag);
    }

    @Override
    public void updateAutoInstallState() {
        AutoInstallUtils.updateAutoInstallState(context);
    }

    @Override
    public void setAutoDownloadSwitch(boolean flag) {
        TallaVexApplication.getConfig().setAutoDownloadSwitch(flag);
    }

    @Override
    public String getCheckUpdateSettings() {
        return config.getCheckUpdateSettings();
    }

    @Override
    public void handleNotifyState() {
        NotifyRuleHelper.handleNotifyState();
    }

    @Override
    public void refreshNotificationByOverNightSwitch() {
        CotaManager.refreshNotificationByOverNightSwitch(context);
    }

    @Override
    public boolean isNightUpgradeSwitchOn() {
        return TallaVexApplication.getConfig().isNightUpgradeSwitchOn();
    }


    /**
     * Reads the flag with false as default; the flag argument is not used.
     */
    @Override
    public boolean getBoolean(@NonNull SharedPreferences sp, @NonNull String key, boolean flag) {
        return sp.getBoolean(key, false);
    }

    @Override
    public void putBoolean(String key, boolean flag) {
        preferences.edit().putBoolean(key, flag).commit();
    }
}
