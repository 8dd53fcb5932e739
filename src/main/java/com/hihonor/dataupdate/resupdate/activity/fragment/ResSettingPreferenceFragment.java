/*
 * Builds the resource auto-update settings screen as a card-styled preference list. super.onCreate
 * loads the XML preferences through onCreatePreferences, and only then does onCreate add a
 * code-built auto-download switch to a category and set the detail entry's title. The switch's
 * listener flips a stored flag. Turning it off unchecks it at once and opens a dialog whose
 * buttons either confirm the off state or switch it back on. onAttach must store the host activity
 * first, because the switch, the dialog and the blur binding in onResume all use it.
 */
package com.hihonor.dataupdate.resupdate.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.dataupdate.resupdate.activity.ResSettingsActivity;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateSettings;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.hihonor.uimodule.dialog.DialogWrapper;

/**
 * 资源自动更新设置界面
 *
 */
public class ResSettingPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Keys looked up in the hierarchy loaded from the XML resource; if either is absent, the null
     * checks below skip the matching step.
     */
    private static final String autoDetailKey = "res_auto_detail";
    private static final String updateCategoryKey = "res_auto_update_preference";

    /**
     * Assigned in onAttach only when the context is an Activity; it is dereferenced in onResume,
     * when building the switch, and when building the dialog.
     */
    private ResSettingsActivity settingsActivity;

    @Override
    public void onPause() {
        LogUtil.logInfo("RES_OUC", "onPause!!!");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logInfo("RES_OUC", "onResume!!!");

        // 配置listView纹理
        HnBlurBasePattern listViewBlurBasePattern = settingsActivity.findViewById(ResUpdateResources.IdRes.BLUR_PATTERN);
        // Binds the preference list to the activity's blur pattern view on each resume; it needs
        // settingsActivity to be set already.
        HnPatternHelper.bindRecyclerView(getListView(), listViewBlurBasePattern);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the default divider once the view exists; onCreateAdapter also clears it before
        // the card adapter is built.
        super.setDivider(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which runs onCreatePreferences; before that, findPreference
        // cannot find the category or the detail entry.
        addAutoDownloadSwitch();
        refreshAutoDetailTitle();
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        LogUtil.logInfo("RES_OUC", "setonCreateAdapter");
        setDivider(null);
        // The card adapter replaces the framework's default adapter for the whole screen.
        return new HnCardPreferenceGroupAdapter(preferenceScreen);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(ResUpdateResources.XmlRes.PREFERENCES);
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("RES_OUC", "onDestroy!!!");
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast assumes the host is a ResSettingsActivity.
            settingsActivity = (ResSettingsActivity) context;
        }
    }

    private void addAutoDownloadSwitch() {
        PreferenceManager currentPreferenceManager = getPreferenceManager();
        HnCardPreferenceCategory preCategory = null;
        if (currentPreferenceManager != null) {
            preCategory = (HnCardPreferenceCategory) currentPreferenceManager.findPreference(updateCategoryKey);
        }
        // The switch is created in code rather than in XML; if the category is not found, it is
        // still configured but never added to the screen.
        HnCardSwitchPreference hwSwitch = new HnCardSwitchPreference(settingsActivity);
        hwSwitch.setLayoutResource(ResUpdateResources.LayoutRes.CARD_SWITCH_PREFERENCE);
        if (preCategory != null) {
            preCategory.addPreference(hwSwitch);
        }
        hwSwitch.setKey("res_auto_download_update");
        hwSwitch.setTitle(getString(ResUpdateResources.StringRes.AUTO_DOWNLOAD_SWITCH_TITLE));
        // The starting state comes from the stored setting, not from a persisted preference value.
        hwSwitch.setChecked(ResUpdateSettings.isAutoDownloadEnabled());
        hwSwitch.setOnPreferenceChangeListener((preference, newValue) -> toggleAutoDownload(hwSwitch, preference, newValue));
    }

    /**
     * 自动下载总开关切换时，根据切换结果，记录按钮的状态值
     */
    private boolean toggleAutoDownload(HnCardSwitchPreference hwSwitch, Preference preference, Object newValue) {
        LogUtil.logInfo("RES_OUC", "hwSwitch is onPreferenceChange!!!" + hwSwitch.getKey());
        // Branches on the stored flag and ignores newValue, so each change flips the stored state.
        // For example, stored true becomes false, the switch is unchecked and the dialog opens;
        // stored false becomes true, the switch is checked and event 833 is reported with 1.
        if (ResUpdateSettings.isAutoDownloadEnabled()) {
            ResUpdateSettings.setAutoDownloadEnabled(false);
            hwSwitch.setChecked(false);
            showAutoDownloadDialog(hwSwitch);
        } else {
            ResUpdateSettings.setAutoDownloadEnabled(true);
            hwSwitch.setChecked(true);
            ResUeReporter.reportEvent833(1);
        }
        // Returning false stops the framework from applying newValue itself, because the checked
        // state was already set above.
        return false;
    }

    private static void disableAutoDownload(HnCardSwitchPreference hwSwitch, DialogInterface dialog, int which) {
        ResUpdateSettings.setAutoDownloadEnabled(false);
        hwSwitch.setChecked(false);
        // Runs from the dialog's positive button; the off state set before the dialog is kept, and
        // the confirmation is reported with 2.
        ResUeReporter.reportEvent833(2);
    }

    private static void enableAutoDownload(HnCardSwitchPreference hwSwitch, DialogInterface dialog, int which) {
        ResUpdateSettings.setAutoDownloadEnabled(true);
        // Runs from the negative button and restores the on state that toggleAutoDownload cleared
        // before showing the dialog; no event is reported.
        hwSwitch.setChecked(true);
    }

    /**
     * 自动下载开关取消时，显示自动下载方式弹窗
     */
    private void showAutoDownloadDialog(HnCardSwitchPreference hwSwitch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
        builder.setTitle(getString(ResUpdateResources.StringRes.CLOSE_AUTO_DOWNLOAD_TITLE));
        builder.setMessage(getString(ResUpdateResources.StringRes.CLOSE_AUTO_DOWNLOAD_MESSAGE));
        builder.setPositiveButton(getString(ResUpdateResources.StringRes.CLOSE_AUTO_DOWNLOAD_CONFIRM),
                (dialog, which) -> disableAutoDownload(hwSwitch, dialog, which));
        builder.setNegativeButton(getString(ResUpdateResources.StringRes.CLOSE_AUTO_DOWNLOAD_CANCEL),
                (dialog, which) -> enableAutoDownload(hwSwitch, dialog, which));
        DialogWrapper dialog = new DialogWrapper(builder.create());
        Dialog innerDialog = dialog.getDialog();
        if (innerDialog != null && innerDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = innerDialog.getWindow().getAttributes();
            // The window type becomes an application overlay only when overlay permission is
            // granted; otherwise it keeps its default type.
            if (Settings.canDrawOverlays(settingsActivity)) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            innerDialog.getWindow().setAttributes(lp);
            // 设置弹窗属于该activity级别的弹窗
            innerDialog.setOwnerActivity(settingsActivity);
        }
        // With outside touches and back disabled, the user can close the dialog only with one of
        // its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 刷新自动下载条目标题
     */
    private void refreshAutoDetailTitle() {
        // If the key is absent the lookup gives null and the title stays as the XML defines it.
        HnCardPreference autoDetailPreference = getPreferenceManager().findPreference(autoDetailKey);
        String title = getString(ResUpdateResources.StringRes.RES_AUTO_DETAIL_TITLE);
        if (autoDetailPreference != null) {
            autoDetailPreference.setTitle(title);
        }
    }
}
