/*
 * Chooses a DialogConfig for a dialog type by asking DialogTypeChecker about each category in turn
 * and delegating to a new provider for that category on every call. The first matching category
 * wins, so checker order matters if ranges overlap. A type matching none gets a plain
 * DialogConfig.
 */
package app.dialog;

import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper;

import app.ui.dialog.DialogTypeChecker;

public class DialogParamsFactory implements DialogWrapper.ConfigProvider {
    @Override
    public DialogConfig getConfig(int dialogType) {
        if (DialogTypeChecker.isOptimizationType(dialogType)) {
            return new OptimizationDialogParams().getConfig(dialogType);
        } else if (DialogTypeChecker.isSettingsType(dialogType)) {
            return new SettingsDialogBuilder().getConfig(dialogType);
        } else if (DialogTypeChecker.isDownloadType(dialogType)) {
            return new DownloadDialogBuilder().getConfig(dialogType);
        } else if (DialogTypeChecker.isInstallType(dialogType)) {
            return new InstallDialogBuilder().getConfig(dialogType);
        } else if (DialogTypeChecker.isParaType(dialogType)) {
            return new ParaDialogParams().getConfig(dialogType);
        } else {
            return new DialogConfig();
        }
    }
}
