/*
 * Builds the DialogConfig for optimization and system-update dialogs from a type code. getConfig
 * fills a fresh config in three fixed passes: a default title and button set applied to every
 * type, then per-type overrides for restore-style dialogs, then restart button text for
 * restart-style dialogs. Later passes overwrite earlier ones, so a type keeps any default its case
 * does not replace. Strings come from a static application context shared by every instance.
 */
package app.dialog;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.notify.utils.NotifyTipHelper;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.vab.util.VabUpdateUtils;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper;

public class OptimizationDialogParams implements DialogWrapper.ConfigProvider {
    private static Context appContext = TallaVexApplication.getInstance();

    /**
     * When UpdateTypeUtils.isDcotaUpdate() holds, the title is CommonUtils.getOptimizationTitle();
     * otherwise it is the software-update name. The positive details button is left unset whenever
     * NotifyTipHelper reports that a tip is needed for this type.
     */
    private void setUpdateTitleAndButtons(DialogConfig config, int dialogValue) {
        config.setTitle(UpdateTypeUtils.isDcotaUpdate() ? CommonUtils.getOptimizationTitle() :
                appContext.getString(R.string.optimization_app_software_update_name));
        config.setNegativeText(appContext.getString(R.string.optimization_download_and_install_button));
        if (!NotifyTipHelper.isTipNeededForDialog(dialogValue)) {
            config.setPositiveText(appContext.getString(R.string.optimization_details_button));
        }
        config.setNeutralText(appContext.getString(R.string.optimization_remain_later_button));
    }

    private void setRestoreButtons(DialogConfig config, int dialogValue) {
        switch (dialogValue) {
            case 2:
            case 22:
                // Types 2 and 22 switch to type -1, which AlertDialogWrapper maps to its dedicated
                // theme on non-smart-home devices. The title is blanked only when tips are open
                // and the tip card filter list is non-empty; otherwise the first-pass title stays.
                config.setType(-1);
                if (SystemInfoUtils.isTipsOpen(true) &&
                        SystemInfoUtils.isListNotEmpty(SystemInfoUtils.getTipCardBeanResult(true).getFilterList())) {
                    config.setTitle("");
                }
                break;
            case 3:
                config.setTitle(appContext.getString(R.string.optimization_app_software_update_name));
                config.setNegativeText(appContext.getString(R.string.optimization_download_and_install_button));
                config.setNeutralText(appContext.getString(R.string.Emotion_50_restore_later));
                break;
            case 7:
                config.setNegativeText(appContext.getString(R.string.optimization_restartupdate_button));
                break;
            case 8:
                config.setTitle(appContext.getString(R.string.optimization_app_software_update_name));
                break;
            case 16:
                config.setNegativeText(appContext.getString(R.string.magic_data_download_confirm));
                config.setTitle(appContext.getString(R.string.optimization_app_software_update_name));
                break;
            case 9:
                config.setTitle(appContext.getString(R.string.Emotion_60_hot_patch_nti_download_title));
                break;
            case 14:
                config.setTitle(appContext.getString(R.string.optimization_app_software_update_name));
                config.setNegativeText(appContext.getString(R.string.optimization_download_and_install_button));
                config.setNeutralText(appContext.getString(R.string.Emotion_50_restore_later));
                break;
            case 27:
                config.setTitle(appContext.getString(R.string.third_app_label));
                config.setNegativeText(appContext.getString(R.string.third_app_check_style2_button_sure));
                config.setPositiveText(appContext.getString(R.string.third_app_check_style2_button_no_check));
                // Type 27 clears the remind-later neutral text set by the first pass and replaces
                // both the negative and the positive labels.
                config.setNeutralText(null);
                break;
            case 26:
                config.setTitle(appContext.getString(R.string.dcota_system_app_repair));
                config.setNegativeText(appContext.getString(R.string.dcota_download_remind_button_text));
                break;
            default:
                break;
        }
    }

    /**
     * Every listed case applies the same pair: restart text from getRestartButtonText and
     * remind-later text from UpgradeRemindDialogs. For example, type 20 ends with those two labels
     * plus the title and positive button from the first pass.
     */
    private void setRestartButtons(DialogConfig config, int dialogValue) {
        switch (dialogValue) {
            case 5:
            case 6:
            case 10:
            case 12:
            case 13:
                config.setNegativeText(getRestartButtonText());
                config.setNeutralText(UpgradeRemindDialogs.getRemainLaterText());
                break;
            case 19:
            case 20:
            case 21:
                config.setNegativeText(getRestartButtonText());
                config.setNeutralText(UpgradeRemindDialogs.getRemainLaterText());
                break;
            case 23:
            case 24:
            case 25:
                config.setNegativeText(getRestartButtonText());
                config.setNeutralText(UpgradeRemindDialogs.getRemainLaterText());
                break;
            default:
                break;
        }
    }

    private String getRestartButtonText() {
        // Both checks must pass for the restart-now label; if either fails, the restart-update
        // label is returned.
        if (CommonUtils.isRestartSupported() && VabUpdateUtils.isNeedReboot()) {
            return appContext.getString(R.string.para_restart_now);
        }
        return appContext.getString(R.string.optimization_restartupdate_button);
    }

    @Override
    public DialogConfig getConfig(int dialogType) {
        // The two override switches share no case, so a type is touched by at most one of them
        // beyond the shared first pass. Unlisted types keep only the first-pass defaults.
        DialogConfig config = new DialogConfig();
        setUpdateTitleAndButtons(config, dialogType);
        setRestoreButtons(config, dialogType);
        setRestartButtons(config, dialogType);
        return config;
    }
}
