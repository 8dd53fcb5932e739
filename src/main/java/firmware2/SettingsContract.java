package firmware2;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import accessory.settings.AutoUpdateSettingPresenter;

import app.lifecycle2.BasePresenter;

import com.hihonor.tallavex.mvp.view.ViewCallback;

import java.util.List;

/**
 * Contract for the update settings screen: presenter, preference store and view.
 */
public interface SettingsContract {
    /**
     * Settings presenter: loading, saving, resetting and summarizing preferences.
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

        /**
         * Resets all settings.
         */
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

        /**
         * Tells whether automatic update is enabled.
         */
        boolean isAutoUpdateEnabled();

        /**
         * 更新show自动更新的文本
         */
        void refreshSummary();

        /**
         * Returns the auto-update setting items shown on the screen.
         */
        List<AutoUpdateSettingPresenter> getPreferenceItems();

        void updateItems();

        void refreshSettings();

        void updateState();
    }

    /**
     * Preference storage: flags, strings, auto-check, Wi-Fi-only, notification and debug options.
     */
    interface SettingsStore {
        void loadState();

        void clearPrefs();

        /**
         * Sets the flag at the given index.
         */
        void setFlag(int index, boolean value);

        /**
         * Reads a boolean key, falling back to the default value when it is absent.
         */
        boolean readBoolean(SharedPreferences preferences, String key, boolean defaultValue);

        void storeFlag(String key, boolean value);

        boolean isNotificationEnabled();

        boolean isFirstRun();

        void saveState();

        void putString3(String key, String value);

        void setAutoCheck(boolean autoCheck);

        /**
         * Restores the default settings.
         */
        void resetDefaults();

        void putBoolean3(String key, boolean value);

        void reportUsage();

        boolean isWifiOnly();

        void setDebugMode(boolean debug);

        void setNotify(boolean enabled);

        void setAutoDownload(boolean wifiOnly);

        boolean isDebugMode();

        /**
         * Returns the stored server URL.
         */
        String getServerUrl();
    }

    /**
     * Settings view: adding and removing preferences, switch states, dialogs and progress.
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
         * Called when a preference takes a new value.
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

        /**
         * Redeclared from the base view callback.
         */
        @Override
        void onStart();

        void hidePreferences();

        void showRestartDialog();

        void showError();

        void setWifiSwitch(boolean wifiOnly);
    }
}
