/*
 * Drives the version list screen of its activity. It finds the views, fills two recycler lists
 * (new versions and current versions), and turns status codes into the label and look of one
 * bottom progress button. The presenter pushes state in through the contract methods:
 * showVersions, showDownloadProgress, showLoading(boolean, boolean) and onInstallStarted. A click
 * on the button instead reads the current show state from ParaShowStateUtils and routes to
 * download, install or reboot, with network checks and confirm dialogs on the download paths.
 * initViews has to run after setLayout, because it looks views up in the inflated layout, and
 * setPresenter has to have stored a presenter before a click can start a download or install.
 */
package com.hihonor.android.tallavex.para.ui.versionlist;

import android.app.ActionBar;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import ouc.update.UpdateServiceHelper;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.dialog.ParaBaseDialog;
import com.hihonor.android.tallavex.para.report.ParaHiAnalyticsReporter;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.para.ui.setting.ParaSettingActivity;
import com.hihonor.android.tallavex.para.utils.ParaShowStateUtils;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.ThemeColorUtils;
import com.hihonor.android.app.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.mvp.view.ActionBarThemeHelper;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwprogressbutton.widget.HwProgressButton;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcardview.widget.HnListCardLayout;
import com.hihonor.uimodule.utils.ToastHelper;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import melvanex.MelvaNexUtils;

import reboot.RebootParams;

import java.text.NumberFormat;
import java.util.List;

/**
 * the view class of the ParaVersionListActivity
 */
public class ParaVersionListView extends ActionBarThemeHelper implements ParaVersionListContract.VersionListView {
    /**
     * Click handlers kept as fields: this one is given to the toolbar end icon in initToolbar, and
     * the next one to the update button in setupButtonLayout.
     */
    private final View.OnClickListener settingClickListener = view -> openSettings(view);

    private final View.OnClickListener updateClickListener = view -> onParaButtonClick(view);

    /**
     * the recycler view to show new version list
     */
    private HwRecyclerView newRecyclerView;

    /**
     * the recycler view to show current version list
     */
    private HwRecyclerView currentRecyclerView;

    /**
     * the card view to display the new version list component
     */
    private HnListCardLayout newCardLayout;

    /**
     * the card view to display the current version list component
     */
    private HnListCardLayout currentCardLayout;

    /**
     * the empty page to display when there is no new or current version
     */
    private HwColumnLinearLayout emptyLayout;

    /**
     * the loading layout to display when waiting for load list
     */
    private HwColumnLinearLayout loadingLayout;

    /**
     * the layout shows new title name like 更新类型
     */
    private HwColumnLinearLayout newTitleLayout;

    /**
     * the layout shows current title name like 当前版本
     */
    private HwTextView currentTitle;

    /**
     * the progress button at the bottom of the page to show progress
     */
    private HwProgressButton updateButton;

    /**
     * Container around the update button; every hide or show of the button area toggles this
     * layout, and setupButtonLayout sets its width from the column system.
     */
    private RelativeLayout buttonLayout;

    /**
     * the dynamic button in the update button
     */
    private HwTextView buttonText;

    /**
     * the column system to adapt the text size and match different display size
     */
    private HwColumnSystem columnSystem;

    /**
     * Stays null unless setPresenter receives a ParaVersionListPresenter; the download and install
     * paths dereference it directly.
     */
    private ParaVersionListPresenter presenter;

    /**
     * Source of every view lookup, string, window attribute and dialog host used by this class.
     */
    private ParaVersionListActivity activity;

    public ParaVersionListView(@NonNull ParaVersionListActivity activity) {
        this.activity = activity;
    }

    /**
     * When the current network type requires confirmation, pause the downloads and ask
     * whether to continue; otherwise resume the downloads
     */
    private void onWifiDownloadClick() {
        // The network check comes first: without a usable, non-roaming network the tip is shown
        // and nothing is paused, resumed or asked.
        if (!VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance())) {
            CommonUtils.showNetworkUnavailableTip(activity);
            return;
        }
        // When the auto-download network type matches, all downloads are paused before the confirm
        // dialog appears, so nothing keeps running while the user decides; otherwise the downloads
        // are resumed directly.
        if (VeldaRoUtils.isAutoDownloadNetTypeMatch(activity)) {
            // 1. pause the downloads
            MelvaNexUtils.pauseAllDownloads();
            // 2. show dialog to confirm if need to resume
            // check if the dialog of confirm download is showing before show the new one
            boolean isDialogShown = ParaBaseDialog.isDialogShowing();
            // At most one dialog at a time: if ParaBaseDialog reports any dialog already showing,
            // no second one is created.
            if (!isDialogShown) {
                DialogFactory.create(DialogConstant.DialogType.WIFI_TO_MOBILE).showDialog(activity);
            }
        } else {
            // resume the downloads
            ParaInfoManager.getInstance().resumeDownloadsIfNetwork();
        }
    }

    /**
     * check the network and show mobile dialog when click the button in mobile network
     */
    private void onMobileDownloadClick() {
        if (!VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance())) {
            CommonUtils.showNetworkUnavailableTip(activity);
            return;
        }
        // On a mobile network this click does not start the download itself; it only shows the
        // MOBILE dialog. On other networks the presenter starts the download at once.
        if (NetworkUtils.isMobileNetworkType()) {
            // check if the dialog of mobile network is showing before show the new one
            boolean isDialogShown = ParaBaseDialog.isDialogShowing();
            if (!isDialogShown) {
                DialogFactory.create(DialogConstant.DialogType.MOBILE).showDialog(activity);
            }
        } else {
            // start download
            presenter.startDownload();
        }
    }

    @Override
    public void initToolbar() {
        // The style is applied before the action bar is read. The settings icon then goes at the
        // toolbar end, wired to settingClickListener.
        applyActionBarStyle();
        ActionBar actionBar = activity.getActionBar();
        activity.setTitle(activity.getString(R.string.para_version));
        HwToolbar toolbar = activity.findViewById(R.id.hn_blur_toolbar);
        ActionBarEx.setEndIcon(
                actionBar, toolbar, true, activity.getDrawable(R.drawable.icsvg_public_toolbar_setting), settingClickListener);
        // Accessibility description of the settings icon, taken from the auto-check title string.
        ActionBarEx.setEndContentDescription(toolbar, activity.getText(R.string.notification_autochecke_title));
    }

    @Override
    public void onStart() {
        // The base helper gets the activity first and then applies the theme, which is given by
        // its full style name rather than a resource id.
        super.attachActivity(activity);
        super.applyThemeByName("androidhnext:style/Theme.Magic.NoActionBar");
    }

    @Override
    public void setLayout() {
        // Inflates the page layout inside the scroll container, so initViews can find the views
        // only after this call.
        CotaUiHelper.setScrollContentView(activity, R.layout.activity_para_version, R.id.hw_scroll_para, true, 0);
    }

    @Override
    public void initViews() {
        newRecyclerView = activity.findViewById(R.id.para_version_recyclerview);
        currentRecyclerView = activity.findViewById(R.id.para_my_version_recyclerview);
        newCardLayout = activity.findViewById(R.id.card_layout_new);
        currentCardLayout = activity.findViewById(R.id.card_layout_current);
        emptyLayout = activity.findViewById(R.id.empty_layout);
        loadingLayout = activity.findViewById(R.id.loading_layout);
        newTitleLayout = activity.findViewById(R.id.layout_new_title);
        currentTitle = activity.findViewById(R.id.hn_tv_current_title);

        updateButton = activity.findViewById(R.id.btn_para_all);
        buttonLayout = activity.findViewById(R.id.layout_btn);
        // The bottom blank height used for the navigation bar listener is read through
        // ThemeColorUtils from a fixed resource id and applies to the button area.
        int blankHeightPx = ThemeColorUtils.getTextSizePx(activity, 33620173);
        UiAdaptUtils.setNavigationBarListener(activity, R.id.layout_btn, blankHeightPx);

        // The loading layout is pushed below the action bar by a top margin equal to its height;
        // this happens only when the layout params support margins.
        ViewGroup.LayoutParams layoutParams = loadingLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int height = UiAdaptUtils.getActionBarHeight(activity);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layoutParams;
            p.setMargins(0, height, 0, 0);
        }
        // Runs last, because it needs buttonLayout and updateButton to have been found above.
        setupButtonLayout();
    }

    @Override
    public void hideButton() {
        buttonLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyStateView() {
        showEmptyState();
    }

    @Override
    public void showVersions(
            List<ParaVersionItem> newVersionItems, List<ParaVersionItem> currentVersionItems, boolean isManualCheck) {
        // The two lists are handled independently. A non-empty new list makes its card and title
        // visible and gets a fresh vertical LinearLayoutManager and adapter on every call, so
        // earlier items are replaced rather than merged.
        if (SystemInfoUtils.isListNotEmpty(newVersionItems)) {
            newCardLayout.setVisibility(View.VISIBLE);
            newTitleLayout.setVisibility(View.VISIBLE);

            LinearLayoutManager manager = new LinearLayoutManager(activity);
            newRecyclerView.setLayoutManager(manager);
            manager.setOrientation(RecyclerView.VERTICAL);
            ParaListAdapter newAdapter = new ParaListAdapter(newVersionItems);
            newRecyclerView.setAdapter(newAdapter);
        } else {
            newTitleLayout.setVisibility(View.GONE);
            newCardLayout.setVisibility(View.GONE);

            // manually check the version without new version, and have current version to show
            // will show a Toast
            if (isManualCheck && SystemInfoUtils.isListNotEmpty(currentVersionItems)) {
                ToastHelper.showTextToast(activity, activity.getString(R.string.magic_no_update_found), Toast.LENGTH_LONG);
            }
        }

        if (SystemInfoUtils.isListNotEmpty(currentVersionItems)) {
            currentCardLayout.setVisibility(View.VISIBLE);
            currentTitle.setVisibility(View.VISIBLE);

            LinearLayoutManager manager = new LinearLayoutManager(activity);
            currentRecyclerView.setLayoutManager(manager);
            manager.setOrientation(RecyclerView.VERTICAL);
            manager.setOrientation(RecyclerView.VERTICAL);
            ParaListAdapter currentAdapter = new ParaListAdapter(currentVersionItems);
            currentRecyclerView.setAdapter(currentAdapter);
        } else {
            currentTitle.setVisibility(View.GONE);
            currentCardLayout.setVisibility(View.GONE);
        }

        // The empty page appears only when both lists are empty; otherwise it is hidden
        // explicitly, so an empty state left by an earlier call is cleared.
        if (!SystemInfoUtils.isListNotEmpty(newVersionItems) && !SystemInfoUtils.isListNotEmpty(currentVersionItems)) {
            showEmptyState();
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void setupButtonLayout() {
        // Adaptive for tablet or fold screen
        columnSystem = new HwColumnSystem(activity, 1);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (lp != null && dm != null) {
            columnSystem.updateConfigation(activity, lp.width, lp.height, dm.density);
        }

        ViewGroup.LayoutParams buttonLayoutParams = buttonLayout.getLayoutParams();
        buttonLayoutParams.width = columnSystem.getMaxColumnWidth();
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // buttonText is the progress button's own percentage text view. It is centred here, and
        // every label written later by setButtonText goes into it.
        buttonText = updateButton.getPercentage();
        buttonText.setGravity(Gravity.CENTER);
        updateButton.setOnClickListener(updateClickListener);
    }

    @Override
    public void showLoading(boolean isSuccess, boolean isReboot) {
        // Despite the name, this reports a finished outcome. Success with reboot shows the restart
        // label, success without reboot hides the button and toasts success, and any failure hides
        // the button and toasts failure whatever isReboot says.
        if (isSuccess) {
            if (isReboot) {
                showRestartNow();
            } else {
                buttonLayout.setVisibility(View.GONE);
                ToastHelper.showTextToast(activity, activity.getString(R.string.para_update_success), Toast.LENGTH_LONG);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
            ToastHelper.showTextToast(activity, activity.getString(R.string.para_update_failed), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void setPresenter(@NonNull ParaVersionListContract.VersionListPresenter presenter) {
        // Any other presenter implementation is ignored silently, leaving the field unchanged.
        if (presenter instanceof ParaVersionListPresenter) {
            this.presenter = (ParaVersionListPresenter) presenter;
        }
    }

    @Override
    public void showDownloadProgress(
            int status, long size, int percentage, boolean isAllCompleted, boolean isReboot) {
        LogUtil.logDebug("PARA_OUC", "status :" + status + " size= " + size +
                " percentage= " + percentage + " isAllCompleted=" + isAllCompleted + " isReboot=" + isReboot);
        // The button area is made visible on every progress report before anything else. A reboot
        // request takes precedence over the status, so the restart label wins even while a
        // download status is reported.
        buttonLayout.setVisibility(View.VISIBLE);
        if (isReboot) {
            showRestartNow();
        } else {
            updateButtonStatus(status, size, percentage, isAllCompleted);
        }
    }

    private void updateButtonStatus(int status, long size, int percentage, boolean isAllCompleted) {
        LogUtil.logDebug("PARA_OUC", "updateBtnStatus, status: "
                + status + "totalSize: " + size);
        // Status 0 resets the button and shows the total size through Formatter. Status 1 shows
        // progress. Statuses 3 and 6 hide the button with a failure toast, but only once all items
        // are completed. Status 5 shows install only when all are completed. Status 7 shows
        // installing. Statuses 8 and 9 hide the button. Statuses 10 and 11 show the continue
        // label. Any other status leaves the button untouched.
        switch (status) {
            case 0:
                updateButton.resetUpdate();
                String totalSize = Formatter.formatFileSize(activity, size);
                setButtonText(activity.getString(R.string.res_all_model_update, totalSize));
                break;
            case 1:
                showDownloadingProgress(percentage);
                break;
            case 3:
            case 6:
                if (isAllCompleted) {
                    buttonLayout.setVisibility(View.GONE);
                    ToastHelper.showTextToast(activity, activity.getString(R.string.para_update_failed), Toast.LENGTH_LONG);
                }
                break;
            case 5:
                if (isAllCompleted) {
                    showInstallButton();
                }
                break;
            case 7:
                showInstalling();
                break;
            case 8:
            case 9:
                buttonLayout.setVisibility(View.GONE);
                break;
            case 10:
            case 11:
                showContinueState();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the progress and restores full opacity, then shows the continue label.
     */
    private void showContinueState() {
        updateButton.resetUpdate();
        updateButton.setAlpha(1f);
        setButtonText(activity.getString(R.string.resource_continue));
    }

    @Override
    public void onInstallStarted() {
        showInstalling();
    }

    private void showDownloadingProgress(int percentage) {
        int progress = percentage;
        // A reported 0 is replaced by the percentage held in DownloadProgressManager. For example,
        // a report of 0 while the manager holds 42 draws the bar at 42 and the label with "42%".
        if (percentage == 0) {
            progress = DownloadProgressManager.getInstance().getPercentage();
        }
        // NumberFormat renders the number with the default locale's digits before the percent sign
        // is appended.
        String percent = NumberFormat.getNumberInstance().format(progress) + "%";
        String text = activity.getString(R.string.para_downloading_progress, percent);
        updateButton.incrementProgressBy(1);
        updateButton.setProgress(progress);
        updateButton.setAlpha(1f);
        setButtonText(text);
    }

    /**
     * Resets the progress and restores full opacity, then shows the install label.
     */
    private void showInstallButton() {
        updateButton.resetUpdate();
        updateButton.setAlpha(1f);
        setButtonText(activity.getString(R.string.Emotion_50_selfupdate_install_button));
    }

    /**
     * The bar is filled to 100 and dimmed to half opacity while installing. The reset states above
     * (continue, install, restart) and the downloading state set opacity back to 1.
     */
    private void showInstalling() {
        updateButton.incrementProgressBy(1);
        updateButton.setProgress(100);
        updateButton.setAlpha(0.5f);
        setButtonText(activity.getString(R.string.para_installing));
    }

    /**
     * Resets the progress and restores full opacity, then shows the restart-now label.
     */
    private void showRestartNow() {
        updateButton.resetUpdate();
        updateButton.setAlpha(1f);
        setButtonText(activity.getString(R.string.para_restart_now));
    }

    /**
     * the entrance to start setting activity
     *
     * @param v View
     */
    private void openSettings(View v) {
        Intent intent = new Intent(activity, ParaSettingActivity.class);
        // SINGLE_TOP reuses the settings screen if it is already on top instead of stacking
        // another copy; the launch goes through ActivityLauncher.startActivitySafely.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(activity, intent);
    }

    private void onParaButtonClick(View view) {
        // The click reads the current show state from ParaShowStateUtils, not the last status
        // drawn on the button. Each handled state also reports to ParaHiAnalyticsReporter with a
        // first argument of 2 and a per-branch action code; unhandled states do nothing and report
        // nothing.
        int status = ParaShowStateUtils.getParaShowState();
        LogUtil.logInfo("PARA_OUC", "mParaBtnClicker, status: " + status);
        switch (status) {
            // State 0 takes the mobile-aware download path, state 10 the network-type confirm
            // path, states 5 and 11 go to the presenter's install, and state 8 reboots.
            case 0:
                onMobileDownloadClick();
                ParaHiAnalyticsReporter.reportStatusAndAction(2, 1);
                break;
            case 10:
                onWifiDownloadClick();
                ParaHiAnalyticsReporter.reportStatusAndAction(2, 4);
                break;
            case 5:
            case 11:
                presenter.startInstall();
                ParaHiAnalyticsReporter.reportStatusAndAction(2, 2);
                break;
            case 8:
                // The reboot is requested through UpdateServiceHelper with the reason supplied by
                // RebootParams.
                UpdateServiceHelper.rebootSystem(RebootParams.getRebootReason());
                ParaHiAnalyticsReporter.reportStatusAndAction(2, 3);
                break;
            default:
                break;
        }
    }

    private void setButtonText(String text) {
        // shrink long text so that it fits in the button
        buttonText.setAutoSizeTextTypeUniformWithConfiguration(8, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        buttonText.setText(text);
    }

    /**
     * show the empty page
     */
    private void showEmptyState() {
        // Both cards are hidden and the empty page is shown, with its top margin set to the action
        // bar height in the same way as the loading layout in initViews.
        newCardLayout.setVisibility(View.GONE);
        currentCardLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = emptyLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int height = UiAdaptUtils.getActionBarHeight(activity);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layoutParams;
            p.setMargins(0, height, 0, 0);
        }
    }
}
