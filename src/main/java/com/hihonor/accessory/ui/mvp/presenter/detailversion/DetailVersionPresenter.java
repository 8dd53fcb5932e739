/*
 * Drives the version-detail page for one accessory address, joining a view, a model, and the
 * notifier and dialog controller registered for that address. resume and refresh both render
 * firmware info, map the model's state onto the view, and open the check page when the model has
 * no description. Model results arrive through one ProgressCallback and pass through
 * handleViewState; the view is then either reset or a dialog is shown for the code. An installing
 * flag, set by state 190 and cleared only by reload, makes refreshViewState show the install level
 * instead of mapping the model's state.
 */
package com.hihonor.accessory.ui.mvp.presenter.detailversion;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.model.changelog.ChangelogListener;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.dialog.AccessoryDialogController;
import com.hihonor.accessory.ui.dialog.DialogManager;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.ThemedBaseActivity;
import com.hihonor.accessory.ui.notification.AccessoryNotifier;
import com.hihonor.accessory.ui.notification.AccessoryNotifierRegistry;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.net.NetworkUtils;

import java.util.List;

import app.activity.ActivityTracker;
import detailversioncontract.DetailVersionContract;
import accessory.ui.versiondetail.VersionDetailPresenter;

public class DetailVersionPresenter implements DetailVersionContract.Presenter {
    private static final String TAG = "ACC_OUC";

    private AccessoryDialogController dialog;

    private AccessoryNotifier notification;

    private DetailVersionContract.Model model;

    private DetailVersionContract.View view;

    private Activity activity;

    private String address;

    private String source;

    /**
     * Once true, refreshViewState stops reading the model's state until reload clears it.
     */
    private boolean installing;

    private String productName;

    public DetailVersionPresenter(@NonNull ThemedBaseActivity activity, @NonNull String address,
                                  String source) {
        view = new VersionDetailPresenter(activity, this, source);
        model = new accessory.ui.presenter.DetailVersionPresenter(address);
        notification = AccessoryNotifierRegistry.getNotifier(address);
        dialog = DialogManager.getAccessoryDialog(address);
        this.activity = activity;
        this.address = address;
        // Read once at construction; showFirmwareInfo and showEmpty reuse this value.
        productName = model.getSerialNumber();
        this.source = source;
    }

    @Override
    public void start() {
    }

    private void jumpToCheckIfNeeded() {
        // Opens CheckActivity when the model has no description, unless the page was opened with
        // source MainEntranceActivity; resume and refresh both run this as their last step.
        if (TextUtils.isEmpty(model.getDescription())
                && !"MainEntranceActivity".equals(source)) {
            AccessoryUiHelper.startDetailActivity(activity, CheckActivity.class, address);
        }
    }

    @Override
    public void refresh() {
        view.onFinished();
        hideContent();
        showFirmwareInfo();
        refreshViewState();
        view.setEnabled(true);
        jumpToCheckIfNeeded();
    }

    private void refreshViewState() {
        if (installing) {
            view.setLevel(190);
            return;
        }
        handleViewState(model.getAccessoryState());
        int state = model.getAccessoryState();
        // A prepare status only resets the view; any other state goes to the dialog controller.
        if (AccessoryUiHelper.isPrepareStatus(state)) {
            view.reset();
            return;
        }
        dialog.showDialog(state);
    }

    @Override
    public void resume() {
        model.registerCallback(modelListener);
        // Auto notification stays enabled while the page is shown; notifyFirmwareState turns it
        // off and pushes the state to the notifier instead.
        model.enableAutoNotify();
        notification.cancelNotification();
        showFirmwareInfo();
        refreshViewState();
        view.setEnabled(false);
        jumpToCheckIfNeeded();
    }

    @Override
    public void stop() {
        view.onResume();
    }

    @Override
    public void disconnect() {
        model.stop();
        // The dialog registered for this address is dropped unless the source is
        // MainEntranceActivity.
        if (!"MainEntranceActivity".equals(source)) {
            DialogManager.removeAccessoryDialog(address);
        }
    }

    @Override
    public void showProgress(int scrollState, boolean isLastItemVisible,
                             boolean isCurrentVersionExpanded, String currentVersion) {
        ReportManager.getInstance().reportNewVersionAction(scrollState, address,
                isLastItemVisible, isCurrentVersionExpanded, currentVersion);
    }

    @Override
    public void hideContent() {
        List<List<FeatureModule>> featureList = model.getFeatures();
        OucLog.debug(TAG, "local featureList size: " + featureList.size());
        // Features already held locally are shown at once. Only an empty list starts a pull
        // through bind, whose onFinish reads the list again and shows it only if it is now
        // non-empty.
        if (!featureList.isEmpty()) {
            OucLog.debug(TAG, "not pull changelog");
            view.showFeatures(featureList, model.getAccessoryState());
            return;
        }
        model.bind(new ChangelogListener() {

            @Override
            public void onStart() {
                OucLog.debug(TAG, "start to pullChangelogFromServer");
                view.refresh();
            }

            @Override
            public void onFinish() {
                OucLog.debug(TAG, "pullChangelogFromServer is done");
                view.attach();
                List<List<FeatureModule>> featureList = model.getFeatures();
                if (!featureList.isEmpty()) {
                    view.showFeatures(featureList, model.getAccessoryState());
                }
            }
        });
    }

    private void showFirmwareInfo() {
        view.showChanges(model.isValid(), model.isEnabled(), productName);
    }

    @Override
    public void onBack() {
        model.pause();
    }

    private ProgressCallback modelListener = new ProgressCallback() {

        @Override
        public void onProgress(int progress) {
            view.setPageIndex(progress);
        }

        @Override
        public void onResult(int caseCode) {
            // For 190, the raw code drives the view and sets installing; for any other result the
            // model's current state drives it instead. The toast and the dialog below still use
            // the raw code.
            if (caseCode == 190) {
                installing = true;
                handleViewState(caseCode);
            } else {
                handleViewState(model.getAccessoryState());
            }
            AccessoryUiHelper.handleUiToast(caseCode, DetailVersionActivity.class.getName());
            if (AccessoryUiHelper.isPrepareStatus(caseCode)) {
                view.reset();
            } else {
                dialog.showDialog(caseCode);
            }
        }
    };

    private void handleViewState(int state) {
        OucLog.info(TAG, "handleView state is " + state);
        switch (state) {
            // State -1 leaves the view untouched.
            case -1:
                return;
            case 50:
                // Passes 50 together with the model's index to scrollTo.
                view.scrollTo(50, model.getIndex());
                return;
            case 60:
            case 90:
            case 100:
            case 120:
            case 130:
            case 150:
                view.notifyChanged();
                return;
            case 160:
            case 175:
                // 160 and 175 are passed through as they are; later branches reuse
                // setSelected(160).
                view.setSelected(state);
                return;
            case 180:
                handleInstall();
                return;
            case 185:
                view.setSize(model.getState());
                return;
            case 190:
                installing = true;
                view.setLevel(state);
                return;
            case 210:
            case 240:
            case 250:
            case 260:
            case 270:
            case 280:
            case 290:
            case 310:
                OucLog.info(TAG, "install handleView");
                // Each of these codes is written back to the model with an empty string, and the
                // view is put in the same selection as 160.
                model.setStatus(state, "");
                view.setSelected(160);
                return;
            default:
                OucLog.info(TAG, "handleView default state =" + state);
                // Any state not listed above, including 0, ends in loadMore.
                view.loadMore();
                return;
        }
    }

    private void handleInstall() {
        // A running model shows its current state as the size value, as state 185 does; otherwise
        // the view falls back to the 160 selection.
        if (model.isRunning()) {
            OucLog.debug(TAG, "install by front mode");
            view.setSize(model.getState());
        } else {
            view.setSelected(160);
        }
    }

    @Override
    public void notifyFirmwareState() {
        // Auto notification is switched off before the state is read and sent, and the
        // prepare-install dialog is dismissed afterwards.
        model.disableAutoNotify();
        int state = model.getAccessoryState();
        OucLog.debug(TAG, "firmwareState for notification is " + state);
        notification.onStatusChanged(state);
        dialog.dismissPrepareInstallDialog();
    }

    @Override
    public void setLoading(boolean isLoading) {
        model.setChecked(isLoading);
    }

    @Override
    public String getTitle() {
        return address;
    }

    @Override
    public int getCurrentPage() {
        // The page value is the model's accessory state code, not an index.
        return model.getAccessoryState();
    }

    @Override
    public void destroy() {
        view.destroy();
        ActivityTracker.getInstance().removeActivity(activity);
    }

    @Override
    public void dismiss() {
        model.reset();
    }

    @Override
    public void startUpdate() {
        model.start();
    }

    @Override
    public void reload() {
        view.load();
        view.onFinished();
        hideContent();
        // Clearing the flag here is the only way the page goes back from the install level to
        // normal state handling.
        installing = false;
    }

    @Override
    public boolean isVisible() {
        return model.isValid();
    }

    @Override
    public String getAction() {
        return model.getSubModelId();
    }

    @Override
    public String getSubtitle() {
        return model.getTitle();
    }

    @Override
    public String getContent() {
        // Formatter turns the model's byte count into a size string with a unit, localized for
        // this activity.
        return Formatter.formatFileSize(activity, model.getSize());
    }

    @Override
    public String getVersionText() {
        return model.getSubtitle();
    }

    @Override
    public String getLink() {
        return model.getDescription();
    }

    @Override
    public String getHint() {
        return model.getCategory();
    }

    @Override
    public void showEmpty() {
        // Without network only the cache is cleared. With network, type 1 always cancels the
        // model. Any other type calls setHeader with the address, unless the device is tracked by
        // MAC and productName is exactly "all", which cancels instead. For example, type 0 with an
        // untracked device shows the header.
        if (!AccessoryUtils.isNetworkAvailable(activity)) {
            view.clearCache();
            return;
        }
        boolean isAuto = AccessoryDao.getInstance()
                .isDeviceTrackedByMac(activity, address);
        if (NetworkUtils.getNetworkType(activity) != 1 && (!isAuto
                || !"all".equals(productName))) {
            view.setHeader(address);
        } else {
            model.cancel();
        }
    }

    @Override
    public int getCount() {
        // Returns the model's update progress as the count.
        return model.getUpdateProgress();
    }
}
