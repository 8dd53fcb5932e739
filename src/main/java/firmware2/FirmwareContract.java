package firmware2;

import android.content.Intent;

import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component;
import com.hihonor.basemodule.changelog.ChangeLogDetail.AppLinkInfo;
import com.hihonor.basemodule.changelog.ChangeLogDetail.Section;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;

import app.lifecycle2.BasePresenter;

import com.hihonor.tallavex.mvp.view.ViewCallback;

import java.util.List;

/**
 * Firmware download contract
 *
 */
public interface FirmwareContract {
    /**
     * Dialog-side operations for the firmware page: upgrade type, download and error dialogs,
     * cancel, retry, and option switches.
     */
    interface FirmwareDialogView extends BasePresenter {
        //display the upgrade prompt box
        void showUpgradeType(int methodIndex);

        //display download dialog
        void showDownloadDialog();

        void onFinish();

        void hideProgress();

        /**
         * setCancel
         *
         * @param cancel The Boolean argument of the cancel operation
         */
        void setCancelable(boolean cancel);

        //dismiss the showUpgradeType
        void dismissDialog();

        void onRetry();

        void setInstalling(boolean method);

        void setPauseEnabled(boolean isShowUnzipAlertDlg);

        boolean isRunning();

        /**
         * Display showError dialog
         */
        void showError();

        /**
         * Sets whether the upgrade is mandatory.
         */
        void setMandatory(boolean auto);

        /**
         * if auto upgrade is checked
         *
         * @param checked auto upgrade check or not
         */
        void setAutoUpgrade(boolean checked);

        /**
         * show wifi only mode
         *
         * @param isAccessibilityEnabled if wifi only mode enabled
         */
        void setWifiOnlyMode(boolean isAccessibilityEnabled);

        /**
         * Starts the given intent from the dialog host.
         */
        void launchIntent(Intent manageTelePhony);
    }

    /**
     * Firmware page view covering checking, download, install and result states, progress,
     * warnings and dialogs.
     */
    interface FirmwareView extends ViewCallback<FirmwareDialogView> {
        void clearCache();

        void dismissProgress();

        void showComponents(List<AppLinkInfo> appList, StringBuffer updateAction, boolean isInstalling);

        /**
         * show check view
         */
        void showChecking();

        /**
         * Failed to obtain the update status
         */
        void showNetworkError();

        /**
         * No update is displayed
         */
        void showNoUpdate();

        /**
         * show Success view
         */
        void showSuccess();

        /**
         * new version file fail to download
         */
        void showFailure();

        void showPercent(int percent);

        void showWaiting();

        void showBatteryWarning();

        void showStorageWarning();

        /**
         * Shows a download progress state from the given value.
         */
        void setDownloadProgress(int stateWaiting);

        /**
         * Updates the progress counter from the current and maximum counts and a state flag.
         */
        void updateProgressCount(int continuousProgressCurrent, int continuousProgressMax, boolean oldState);

        /**
         * Hide download function button
         */
        void hideDownloadButton();

        void hideWaiting();

        /**
         * show No Upgrade Needed Layout
         */
        void showUnavailable();

        void setRebootRequired(boolean rebootState);

        void hideLoading();

        void showRestartHint();

        void showDialog();

        void setMobileDataAllowed(boolean explainInfo);

        void showErrorCode(int errorCode);

        /**
         * if enable check button
         *
         * @param enabled if enable check button
         */
        void setCheckEnabled(boolean enabled);

        void showVersion(String versionContent);

        void showRetryButton();

        void showDeleteDialog();

        void setAutoInstall(boolean autoInstall);

        /**
         * set Download Error info
         */
        void showDownloadError();

        /**
         * if checked WifiOnlyDownload
         *
         * @param isWifiOnlyDownloadChecked if checked WifiOnlyDownload
         */
        void setWifiOnly(boolean isWifiOnlyDownloadChecked);

        void showMobileDataDialog();

        void showLoading();

        void showCancelDialog();

        void showStep(int step);

        void showInstallSuccess();

        void showEmptyView();

        void showDownloading();

        void showInstallFailure();

        /**
         * Gives access to the hosting firmware activity.
         */
        FirmwareNewVersionActivity getHostActivity();

        void hideAllDialogs();

        void showRebootDialog();

        void showNoticeDialog();

        void showInstallDialog();

        void showCancelled();

        /**
         * Enables or disables the upgrade action.
         */
        void setUpgradeEnabled(boolean isUseMaxCheckCountAsMaxProgressCount);

        /**
         * Shows the changelog sections with the forced language list.
         */
        void showChangelog(List<Section> resultList, List<String> resultList1);

        /**
         * display download progress
         *
         * @param progress progress
         */
        void setProgress(int progress);

        void showDownloadState(int state);
    }

    /**
     * Firmware data source: version and component details, download state and progress, and
     * download control.
     */
    interface FirmwareInfo {
        //get the components to be updated
        List<Component> getSelectedComponents();

        //get all the components in the new version
        List<Component> getFullComponents();

        /**
         * Cancels the current download.
         */
        void cancelDownload();

        //do manual check for the new version
        void performCheck();

        //get the current state of the firmware file
        int getDownloadState();

        /**
         * Returns the components of the new version.
         */
        List<Component> getComponents();

        //get the newest component in the new version
        Component getNewestComponent();

        //get the list of names of the components to be updated
        List<String> getPackageNames();

        /**
         * Tells whether a new version is available.
         */
        boolean isUpdateAvailable();

        //get the downloading percent
        int getProgressPercent();

        //get the retry count
        int getRetryCount();

        //get the version description, e.g. changelog
        String getDescription();

        //get the version name
        String getVersionName();

        //get the release notes
        String getReleaseNote();

        //get the file size
        long getFileSize();

        //get the checksum of the firmware package
        String getChecksum();

        //get the primary component info
        Component getPrimaryComponent();

        /**
         * Returns the download strategy information for the version.
         */
        CotaXmlParser.AutoVersionInfo.ComponentInfo getDownloadStrategy();

        //check if the machine is auto upgrade version
        boolean isAutoUpgrade();

        //get the remaining days to do the update
        int getRemainingDays();

        //is it mandatory update
        boolean isMandatory();

        //check if the machine is on pause
        boolean isPaused();

        /**
         * Tells whether a network is available for downloading.
         */
        boolean isNetworkAvailable();

        //check if installation is running
        boolean isInstalling();

        /**
         * Sets the Wi-Fi-only option and reports the result.
         */
        boolean setWifiOnly(boolean wifiOnly);

        /**
         * Tells whether a reboot is needed to finish the update.
         */
        boolean isRebootRequired();

        //get the stage of the version
        int getStateAt(int index);

        /**
         * Tells whether the battery level allows the update.
         */
        boolean isBatteryOk();

        /**
         * Resumes a paused download.
         */
        void resumeDownload();

        /**
         * Reloads the firmware information.
         */
        void refresh();
    }
}
