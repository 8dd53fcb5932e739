/*
 * Holds the check page's views and turns presenter calls into text on them. load inflates the
 * layout and wires the main button, whose click goes to onSuccess when the presenter's error code
 * is 3 and to retryCheck otherwise. The menu buttons route to onComplete and onInstallStart. Every
 * setter can be called before load, because each checks its view for null. Status changes go
 * through setStatus, which also shows an indeterminate spinner while busy.
 */
package com.hihonor.accessory.ui.mvp.view.check;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.accessory.ui.mvp.view.activity.ThemedBaseActivity;
import com.hihonor.ouc.R;

import checkcontract.CheckContract;

/**
 * The check page of one accessory: its name and versions, the state of the search, and buttons
 * to search again, open the new version, the current version or the settings.
 */
public class CheckPageView {
    private final ThemedBaseActivity activity;

    /**
     * The click lambdas read this field when clicked, so it may be set after load but must be set
     * before any click.
     */
    private CheckContract.Presenter presenter;

    private TextView title;

    private TextView subtitle;

    private TextView status;

    private ProgressBar progress;

    private LinearLayout content;

    private Button button;

    /**
     * Set while the page comes back from a configuration change (nothing restarts by itself).
     */
    private boolean isAutoInstall;

    public CheckPageView(ThemedBaseActivity activity) {
        this.activity = activity;
    }

    public void setPresenter(CheckContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the page.
     */
    public void load() {
        activity.setContentView(R.layout.accessory_page);
        title = activity.findViewById(R.id.accessory_page_title);
        subtitle = activity.findViewById(R.id.accessory_page_subtitle);
        status = activity.findViewById(R.id.accessory_page_status);
        progress = activity.findViewById(R.id.accessory_page_progress);
        content = activity.findViewById(R.id.accessory_page_content);
        button = activity.findViewById(R.id.accessory_page_button);
        // Views are looked up first, so initMenuListView finds content instead of returning early.
        initMenuListView();
        button.setOnClickListener(view -> onButton());
    }

    private void onButton() {
        // The error code is read at click time, so one button switches action without being
        // rewired.
        if (presenter.getErrorCode() == 3) {
            presenter.onSuccess();
        } else {
            presenter.retryCheck();
        }
    }

    /**
     * The extra actions of the page: current version and update settings.
     */
    public void initMenuListView() {
        // Before load, content is null and no buttons are made.
        if (content == null) {
            return;
        }
        // Cleared first so that a second call does not duplicate the two buttons.
        content.removeAllViews();
        Button current = new Button(activity);
        current.setText(R.string.accessory_detail_info);
        // The labels come from resources; the click targets are onComplete here and onInstallStart
        // below.
        current.setOnClickListener(view -> presenter.onComplete());
        Button settings = new Button(activity);
        settings.setText(R.string.accessory_goto_set);
        settings.setOnClickListener(view -> presenter.onInstallStart());
        content.addView(current);
        content.addView(settings);
    }

    public void setAutoInstall(boolean isAutoInstall) {
        this.isAutoInstall = isAutoInstall;
    }

    /**
     * Name the user knows the accessory by.
     */
    public void setUserId(String name) {
        if (title != null) {
            title.setText(name);
        }
    }

    /**
     * Device type, model and sub model of the accessory.
     */
    public void registerPlugin(String category, String model, String subModel) {
        // Fills only an empty title, so a name from setUserId wins whichever order the calls come
        // in. A null model falls back to category.
        if (title != null && title.getText().length() == 0) {
            title.setText(model == null ? category : model);
        }
    }

    /**
     * Serial number of the accessory.
     */
    public void setDownloadPath(String serialNumber) {
        // Shares the subtitle with removePlugin and verify, so whichever runs last is shown.
        setSubtitle(serialNumber);
    }

    /**
     * Firmware the accessory runs.
     */
    public void removePlugin(String currentVersion) {
        setSubtitle(currentVersion);
    }

    /**
     * A new version was found.
     */
    public void addPlugin(String name) {
        // Not busy, so the spinner is hidden while the new version is shown.
        setStatus(activity.getString(R.string.accessory_download_and_update) + " " + name, false);
        setButton(R.string.accessory_detail_info);
    }

    /**
     * The accessory runs the latest version.
     */
    public void setInstallPath(String currentVersion) {
        setStatus(activity.getString(R.string.accessory_finish) + " " + currentVersion, false);
        setButton(R.string.accessory_update);
    }

    public void setHash(String hash) {
        if (subtitle != null && hash != null && !hash.isEmpty()) {
            // Appends, so a second call adds the hash again; a null or empty hash leaves the
            // subtitle unchanged.
            subtitle.setText(subtitle.getText() + " (" + hash + ")");
        }
    }

    /**
     * A search is running.
     */
    public void clearCache() {
        // The only setStatus call that keeps the spinner shown.
        setStatus(activity.getString(R.string.accessory_prepare_install), true);
    }

    public void refresh() {
        // refresh and release show the same busy state as clearCache.
        clearCache();
    }

    public void release() {
        clearCache();
    }

    /**
     * No network: the search cannot run.
     */
    public void install() {
        setStatus(activity.getString(R.string.Emotion15_download_limit_nowifi_notify), false);
    }

    /**
     * The accessory went away.
     */
    public void dispose() {
        setStatus(activity.getString(R.string.accessory_notification_bluetooth_disconnect), false);
    }

    public void verify() {
        // Also removes any hash that setHash appended.
        setSubtitle("");
    }

    public void reset() {
        setStatus("", false);
    }

    public void startDownload() {
        // The download methods only toggle the spinner and leave the status text as it is.
        showProgress(true);
    }

    public void resumeDownload() {
        showProgress(true);
    }

    public void stopDownload() {
        showProgress(false);
    }

    public void onFinished() {
        showProgress(false);
    }

    private void setSubtitle(String text) {
        if (subtitle != null) {
            subtitle.setText(text);
        }
    }

    private void setStatus(String text, boolean isBusy) {
        if (status != null) {
            status.setText(text);
        }
        showProgress(isBusy);
    }

    private void setButton(int textId) {
        if (button != null) {
            button.setText(textId);
        }
    }

    private void showProgress(boolean isShown) {
        if (progress != null) {
            // Indeterminate mode is switched together with visibility, so the bar never shows a
            // percent value here.
            progress.setIndeterminate(isShown);
            progress.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }
}
