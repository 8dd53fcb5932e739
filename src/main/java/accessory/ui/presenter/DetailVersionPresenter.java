/*
 * Adapts the detail-version screen's model contract onto one AccessoryUpdateManager, which is
 * looked up by MAC address when the presenter is built. Every method forwards to that controller.
 * The contract method names often differ from the controller calls they make, so read the body
 * rather than the name. The controller reference is the only state. A progress callback is added
 * and removed under one fixed key, and auto-notify is switched on and off under the
 * DetailVersionActivity class name.
 */
package accessory.ui.presenter;

import detailversioncontract.DetailVersionContract;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.model.changelog.ChangelogListener;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.basemodule.changelog.FeatureModule;

import java.util.List;

public class DetailVersionPresenter implements DetailVersionContract.Model {
    /**
     * Set once in the constructor and never reassigned. No method checks it for null before using
     * it.
     */
    private AccessoryUpdateManager controller;

    public DetailVersionPresenter(String mac) {
        controller = ControllerRegistry.obtainControllerByMac(mac);
    }

    @Override
    public String getTitle() {
        return controller.getUpdateTag();
    }

    @Override
    public String getSubtitle() {
        return controller.getDownloadPath();
    }

    @Override
    public String getDescription() {
        return controller.getFirmwareModel().getDescription();
    }

    @Override
    public void setChecked(boolean isChecked) {
        controller.setAutoUpdate(isChecked);
        // Both the auto-update flag and the choose-and-auto-update flag get the same value, so
        // they stay in step.
        controller.setChooseAndAutoUpdate(isChecked);
    }

    @Override
    public void setStatus(int accessoryState, String mac) {
        controller.reportInstallFailure(accessoryState, mac);
    }

    @Override
    public boolean isEnabled() {
        return controller.isUpdateWaiting();
    }

    @Override
    public void start() {
        controller.cancelDownload();
    }

    @Override
    public void stop() {
        // Uses the same key as registerCallback, so the callback removed is the one this presenter
        // added.
        controller.removeCallback("detail_version_activity_callback");
    }

    @Override
    public void bind(ChangelogListener listener) {
        controller.fetchChangelogDetail(listener);
    }

    @Override
    public void reset() {
        controller.install(false, false);
    }

    @Override
    public void showNotice(String contentTitle, String bigContent, String content) {
        controller.reportError(contentTitle, bigContent, content);
    }

    @Override
    public int getUpdateProgress() {
        return controller.getUpdateProgress();
    }

    @Override
    public void cancel() {
        controller.autoDownload(false);
    }

    @Override
    public long getSize() {
        return controller.getPollingTime();
    }

    @Override
    public int getIndex() {
        return controller.getRetryCount();
    }

    @Override
    public int getState() {
        return controller.getInstallProgress();
    }

    @Override
    public String getCategory() {
        return controller.getCategory();
    }

    @Override
    public List<List<FeatureModule>> getFeatures() {
        return controller.getChangelogModules();
    }

    @Override
    public void registerCallback(ProgressCallback callback) {
        controller.addCallback("detail_version_activity_callback", callback);
        // The cache refresh runs only after the callback has been registered under the key.
        controller.refreshCache();
    }

    @Override
    public String getSerialNumber() {
        return controller.getFirmwareTag();
    }

    @Override
    public void disableAutoNotify() {
        // The activity class name is the key, so enableAutoNotify and disableAutoNotify act on the
        // same entry.
        controller.setAutoNotify(DetailVersionActivity.class.getName(), false);
    }

    @Override
    public void enableAutoNotify() {
        controller.setAutoNotify(DetailVersionActivity.class.getName(), true);
    }

    @Override
    public boolean isValid() {
        return controller.isAutoUpdateEnabled();
    }

    @Override
    public String getSubModelId() {
        return controller.getSubModelId();
    }

    @Override
    public boolean isRunning() {
        return controller.getFirmwareModel().isRunning();
    }

    @Override
    public int getAccessoryState() {
        return controller.getAccessoryState();
    }

    @Override
    public void pause() {
        controller.stopService();
    }
}
