/*
 * Drives the check page for one accessory address: it builds an AccessoryPresenter model and a
 * CheckPageView, registers itself on the view, and reacts to the model's result codes through one
 * ProgressCallback. Two integer fields steer the flow. loadingStatus picks between the delayed
 * loading path in refreshLoading and the status path in handleCheckStatus, and checkState records
 * the check outcome that the view and onSuccess read. Starting a check sets needsDetailJump, so a
 * later result that maps to 30 opens the detail page once. resume and onConfigChange both
 * re-render the page, but only resume reconnects the model, attaches the listener and clears the
 * retry counter.
 */
package com.hihonor.accessory.ui.mvp.presenter.check;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;
import com.hihonor.accessory.ui.mvp.view.activity.CurrentVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.SettingActivity;
import com.hihonor.accessory.ui.mvp.view.activity.ThemedBaseActivity;
import com.hihonor.accessory.ui.mvp.view.check.CheckPageView;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.util.ArrayList;

import app.activity.ActivityTracker;
import checkcontract.CheckContract;
import accessory4.AccessoryPresenter;

public class CheckPresenter implements CheckContract.Presenter {
    private static final String TAG = "ACC_OUC";

    private String source;

    private String address;

    private CheckPageView checkView;

    private AccessoryPresenter firmwareModel;

    /**
     * Set whenever a check is started with network available; the first result that maps to 30
     * consumes and clears it, and then calls onSuccess.
     */
    private boolean needsDetailJump = false;

    /**
     * Starts at 1, takes 2 while a check runs, and takes 3 or 4 from results; reset and
     * updateCheckState put it back to 1. getErrorCode exposes this value.
     */
    private int checkState = 1;

    /**
     * Values 0 and 3 come from initModel, 1 from onInstallFinish, 2 from a retried -10 result, and
     * 3 from a result that maps to 10. Only 3 leads to handleCheckStatus; every other value goes
     * to refreshLoading.
     */
    private int loadingStatus = 0;

    /**
     * Counts -10 results since the last resume or the last result that mapped to 10.
     */
    private int retryCount;

    private ConfigStore config;

    /**
     * Limits the offline prompt in startCheck to one showing for this presenter's lifetime;
     * nothing shown here resets it.
     */
    private boolean promptShown;

    private ThemedBaseActivity activity;

    public CheckPresenter(@NonNull ThemedBaseActivity activity, @NonNull String address, @NonNull String source) {
        this.source = source;
        this.address = address;
        // Runs before checkView exists but after source and address are set, because it reads
        // both.
        initModel();
        checkView = new CheckPageView(activity);
        checkView.setPresenter(this);
        config = TallaVexApplication.getConfig();
        this.activity = activity;
    }

    private void initModel() {
        // Both branches build the same model for the address and differ only in the starting
        // loadingStatus. A non-empty source gives 0, so resume takes the delayed loading path. An
        // empty or null source gives 3, so resume goes straight to handleCheckStatus.
        if (!TextUtils.isEmpty(source)) {
            OucLog.debug(TAG, "initModelByFrom isFromSetting is true");
            firmwareModel = new AccessoryPresenter(address);
            loadingStatus = 0;
        } else {
            firmwareModel = new AccessoryPresenter(address);
            loadingStatus = 3;
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void resume() {
        // When the model reports status 1, the view's dispose step runs before the model
        // reconnects.
        if (firmwareModel.getStatus() == 1) {
            OucLog.info(TAG, "cancel disconnect");
            checkView.dispose();
        }
        config.setFlagY(false);
        // Connects first and then attaches the listener on every resume; clearing retryCount below
        // lets each resume allow three -10 retries again.
        firmwareModel.connect();
        checkView.setAutoInstall(false);
        firmwareModel.setListener(modelListener);
        checkView.load();
        retryCount = 0;
        if (loadingStatus == 3) {
            handleCheckStatus();
        } else {
            refreshLoading();
        }
    }

    @Override
    public void stop() {
        checkView.startDownload();
    }

    @Override
    public void onProgress(int progress) {
        firmwareModel.setProgress(progress);
    }

    @Override
    public void disconnect() {
        firmwareModel.disconnect();
    }

    @Override
    public void onInstallStart() {
        ArrayList<String> addresses = new ArrayList<>();
        addresses.add(address);
        Intent intent = new Intent(activity, SettingActivity.class);
        // SINGLE_TOP reuses a SettingActivity already at the top of the task instead of stacking a
        // new one; the single address travels in the address_list extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("address_list", addresses);
        ActivityLauncher.startActivitySafely(activity, intent);
    }

    @Override
    public void onInstallFinish() {
        // Reached directly, or 500 ms after refreshLoading sees status 0. Moving to 1 means a
        // later refreshLoading only releases the view and schedules nothing more.
        loadingStatus = 1;
        firmwareModel.setPackageName(source);
    }

    @Override
    public void retryCheck() {
        // Takes the same start steps as startCheck, except that without network the install prompt
        // is shown every time rather than once.
        if (AccessoryUtils.isNetworkAvailable(activity)) {
            needsDetailJump = true;
            checkState = 2;
            checkView.clearCache();
            firmwareModel.pause();
        } else {
            checkView.install();
        }
    }

    @Override
    public void cancelCheck() {
        config.setFlagY(false);
        firmwareModel.cancel();
    }

    @Override
    public void reset() {
        checkView.reset();
        checkView.stopDownload();
        checkView.onFinished();
        // Returning to 1 and 0 makes the next resume or config change take the delayed loading
        // path again.
        checkState = 1;
        loadingStatus = 0;
    }

    @Override
    public void onConfigChange() {
        checkView.reset();
        checkView.onFinished();
        checkView.initMenuListView();
        // Unlike resume, this keeps the existing model connection and listener and does not clear
        // retryCount.
        checkView.setAutoInstall(true);
        checkView.load();
        if (firmwareModel.getStatus() == 1) {
            OucLog.info(TAG, "configChange cancel disconnect");
            checkView.dispose();
        }
        if (loadingStatus == 3) {
            handleCheckStatus();
        } else {
            refreshLoading();
        }
    }

    @Override
    public void onFailure() {
        ActivityTracker.getInstance().finishActivities();
    }

    @Override
    public int getErrorCode() {
        return checkState;
    }

    @Override
    public void onSuccess() {
        // No navigation happens while a check is still running (state 2); the case-30 path sets
        // state 3 before it calls this method.
        if (checkState == 2) {
            OucLog.debug(TAG, "forwardToDetailVersion fail TYPE_CHECKING");
            return;
        }
        // Jumps only when ActivityTracker reports CheckActivity as the top activity.
        if (!ActivityTracker.getInstance().isTopActivity(CheckActivity.class.getName())) {
            OucLog.info(TAG, "currentActivityIsNotCheckActivity, doNotJump");
            return;
        }
        AccessoryUiHelper.startDetailActivity(activity, DetailVersionActivity.class, address);
    }

    @Override
    public void onRollback() {
        AccessoryUiHelper.openBluetoothSettings(activity);
    }

    @Override
    public void onComplete() {
        AccessoryUiHelper.startDetailActivity(activity, CurrentVersionActivity.class, address);
    }

    private void refreshLoading() {
        checkView.resumeDownload();
        OucLog.debug(TAG, "loadingStatus is " + loadingStatus);
        switch (loadingStatus) {
            case 0:
                checkView.release();
                // Status 0 releases the view and schedules delayedInit on the shared pool after
                // 500 ms, which moves the status to 1. Status 3 and any other value match no case,
                // so only the resumeDownload call above takes effect.
                ThreadPoolManager.getInstance().postDelayed(() -> delayedInit(), 500L);
                return;
            case 1:
                checkView.release();
                return;
            case 2:
                checkView.refresh();
                return;
        }
    }

    private void delayedInit() {
        OucLog.info(TAG, "check delay init");
        onInstallFinish();
    }

    private ProgressCallback modelListener = new ProgressCallback() {
        @Override
        public void onResult(int caseCode) {
            // The toast uses the raw caseCode while the switch uses the mapped value; a code that
            // maps to none of the cases produces only the toast.
            AccessoryUiHelper.handleUiToast(caseCode, CheckActivity.class.getName());
            switch (AccessoryUiHelper.mapCaseCode(caseCode)) {
                case 10:
                    // Switching to 3 makes later resumes and config changes go straight to
                    // handleCheckStatus.
                    loadingStatus = 3;
                    retryCount = 0;
                    handleCheckStatus();
                    return;
                case 30:
                    checkState = 3;
                    checkView.removePlugin(firmwareModel.getPluginVersion());
                    checkView.addPlugin(firmwareModel.getPluginName());
                    // Because checkState is already 3, onSuccess passes its state-2 guard and can
                    // open DetailVersionActivity.
                    if (needsDetailJump) {
                        needsDetailJump = false;
                        onSuccess();
                    }
                    return;
                case 40:
                    checkState = 4;
                    checkView.setInstallPath(firmwareModel.getPluginVersion());
                    return;
                case 190:
                case 301:
                case 302:
                    AccessoryUiHelper.handleUi(caseCode, address, activity);
                    return;
                case 230:
                    // Only a running check (state 2) is resolved here. An empty plugin name ends
                    // in state 4; otherwise the state becomes 3 and the plugin entries are
                    // refreshed. The hash is pushed in every case.
                    if (checkState == 2) {
                        if (TextUtils.isEmpty(firmwareModel.getPluginName())) {
                            checkState = 4;
                            checkView.setInstallPath(firmwareModel.getPluginVersion());
                        } else {
                            checkState = 3;
                            checkView.removePlugin(firmwareModel.getPluginVersion());
                            checkView.addPlugin(firmwareModel.getPluginName());
                        }
                    }
                    checkView.setHash(firmwareModel.getHash());
                    return;
                case -10:
                    // Example: starting from 0, the first three -10 results raise the counter to
                    // 1, 2 and 3, and each one sets status 2 and refreshes the view. The fourth
                    // raises it to 4 and opens Bluetooth settings through onRollback, and so does
                    // every later one until the counter is cleared.
                    retryCount++;
                    if (retryCount <= 3) {
                        loadingStatus = 2;
                        checkView.refresh();
                        return;
                    }
                    onRollback();
                    return;
                case 235:
                    checkView.dispose();
                    return;
            }
        }

        @Override
        public void onProgress(int progress) {
        }
    };

    @Override
    public String getPackageName() {
        return address;
    }

    @Override
    public void destroy() {
        ActivityTracker.getInstance().removeActivity(activity);
    }

    private void handleCheckStatus() {
        // Fills the view first, then recomputes checkState from the model, so the switch acts on
        // the recomputed value.
        refreshView();
        updateCheckState();
        OucLog.debug(TAG, "checkStatus is " + checkState);
        switch (checkState) {
            case 1:
                // In state 1 the plugin name is set as the user id only when it is non-empty and
                // the accessory type is not 190; a check is then started.
                if (!TextUtils.isEmpty(firmwareModel.getPluginName()) &&
                        firmwareModel.getAccessoryType() != 190)
                    checkView.setUserId(firmwareModel.getPluginName());
                startCheck();
                return;
            case 2:
                // Both branches clear the cache; a non-empty plugin name is also set as the user
                // id first.
                if (!TextUtils.isEmpty(firmwareModel.getPluginName())) {
                    checkView.setUserId(firmwareModel.getPluginName());
                    checkView.clearCache();
                } else {
                    checkView.clearCache();
                }
                return;
            case 3:
                checkView.removePlugin(firmwareModel.getPluginVersion());
                checkView.addPlugin(firmwareModel.getPluginName());
                return;
            case 4:
                checkView.setInstallPath(firmwareModel.getPluginVersion());
                return;
        }
    }

    private void startCheck() {
        if (AccessoryUtils.isNetworkAvailable(activity)) {
            needsDetailJump = true;
            checkState = 2;
            checkView.clearCache();
            // Without network, checkState stays unchanged, so a later handleCheckStatus call tries
            // to start the check again.
            firmwareModel.pause();
        } else if (!promptShown) {
            promptShown = true;
            checkView.install();
        }
    }

    private void refreshView() {
        checkView.verify();
        checkView.setDownloadPath(firmwareModel.getSerialNumber());
        checkView.registerPlugin(firmwareModel.getDeviceName(), firmwareModel.getDownloadUrl(),
                firmwareModel.getFirmwareVersion());
        checkView.removePlugin(firmwareModel.getPluginVersion());
    }

    private void updateCheckState() {
        // An enabled model always forces state 1. Otherwise only state 3 with an empty plugin name
        // drops to 1, and states 2 and 4 are kept.
        if (firmwareModel.isEnabled()) {
            checkState = 1;
        } else if (checkState == 3 && TextUtils.isEmpty(firmwareModel.getPluginName())) {
            checkState = 1;
        }
    }
}
