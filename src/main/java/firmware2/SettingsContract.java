/*
 * Declares the three roles of the settings feature. SettingsPresenter, a BasePresenter, loads,
 * saves, resets and summarises the settings. SettingsStore reads and writes the update switches,
 * reminders and reports. SettingsView, a ViewCallback bound to SettingsPresenter, adds, removes
 * and updates androidx Preference items. Both the presenter and the view expose getPreferenceItems
 * with the same AutoUpdateSettingPresenter list type, so either side can supply the items.
 */
package firmware2;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import accessory.settings.AutoUpdateSettingPresenter;

import app.lifecycle2.BasePresenter;

import com.hihonor.tallavex.mvp.view.ViewCallback;

import java.util.List;

public interface SettingsContract {
    /**
     * Every action the view triggers arrives here, and the view reaches it through its
     * ViewCallback binding.
     */
    interface SettingsPresenter extends BasePresenter {
        void loadPreferences();

        void loadSummary();

        void showDialog();

        void onSettingsChanged();

        /**
         * 保存设置项进行保存
         */
        void saveSettings();

        void showSummary();

        void onRestore();

        void clearCache();

        void resetSettings();

        /**
         * Handle a preference change
         *
         * @param changedPreference changed Preference
         * @param element element
         * @return boolean boolean
         */
        boolean handlePreferenceChange(Preference changedPreference, Object element);

        /**
         * 显示确认框
         */
        void showReset();

        boolean isAutoUpdateEnabled();

        /**
         * 更新show自动更新的文本
         */
        void refreshSummary();

        /**
         * Returns the same element type as SettingsView.getPreferenceItems, so the two lists can
         * be exchanged.
         */
        List<AutoUpdateSettingPresenter> getPreferenceItems();

        void updateItems();

        void refreshSettings();

        void updateState();
    }

    /**
     * Preference storage: the update switches (auto download, night upgrade), reminders,
     * notifications and the setting reports.
     */
    interface SettingsStore {
        /**
         * The refresh methods re-read the stored state; the put and set methods are the ones that
         * change it.
         */
        void refreshSettingsState();

        void refreshRemindState();

        /**
         * Reports the switch state of the setting with the given event id.
         */
        void reportSettingSwitchState(int type, boolean flag);

        /**
         * The SharedPreferences instance is passed in rather than held by the store, and
         * defaultValue is what the caller gets when the key is absent.
         */
        boolean getBoolean(SharedPreferences preferences, String key, boolean defaultValue);

        void reportAboutSetting(String key, boolean flag);

        boolean isAutoDownloadSwitchOn();

        boolean confirmLastAutoCheckChoice();

        void updateAutoInstallState();

        /**
         * putString and putBoolean are the generic writers. The named switch setters below cover
         * the keys that have a fixed meaning.
         */
        void putString(String key, String value);

        void setSettingsActivityTop(boolean flag);

        /**
         * Refreshes the notice shown for the overnight-upgrade switch.
         */
        void refreshNotificationByOverNightSwitch();

        void putBoolean(String key, boolean value);

        void handleNotifyState();

        boolean isNightUpgradeSwitchOn();

        /**
         * The one-time night-upgrade flag is separate from the persistent switch set by
         * setNightUpgradeSwitch, and it is read back with isOnetimeNightUpgrade rather than
         * isNightUpgradeSwitchOn.
         */
        void setOnetimeNightUpgrade(boolean flag);

        void setNightUpgradeSwitch(boolean flag);

        void setAutoDownloadSwitch(boolean flag);

        boolean isOnetimeNightUpgrade();

        /**
         * Returns the stored check-update settings.
         */
        String getCheckUpdateSettings();
    }

    /**
     * Binding the view to the SettingsPresenter interface lets the preference callbacks be routed
     * back through that interface.
     */
    interface SettingsView extends ViewCallback<SettingsPresenter> {
        void showPreferences();

        void removePreference2(Preference preference);

        void setDebugSwitch(boolean isBootSyncVersion);

        void showAutoCheckSwitch();

        void showProgress();

        void showDebugInfo();

        void clearSelection();

        /**
         * Receives the changed Preference and its new value, matching the presenter's
         * handlePreferenceChange arguments.
         */
        void onPreferenceChange(Preference preference, Object newValue);

        void showHelp();

        void setEnabledItems(boolean enabled);

        void setAutoCheckSwitch(boolean wifiOnly);

        void addPreference2(Preference ruleName);

        void showNotification();

        void updateSummary();

        void showTitle();

        void reloadPreferences();

        void showAboutDialog();

        void hideProgress();

        void finishActivity();

        void setChecked(boolean checked);

        List<AutoUpdateSettingPresenter> getPreferenceItems();

        @Override
        void onStart();

        void hidePreferences();

        void showRestartDialog();

        void showError();

        void setWifiSwitch(boolean wifiOnly);
    }
}
