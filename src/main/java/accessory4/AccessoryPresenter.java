/*
 * Adapts the update controller of one accessory, looked up by MAC address when the presenter is
 * built, to the PluginApi.PluginTask interface. Each method forwards to one controller call.
 * Several getters return controller values under different names: getPluginName returns the
 * download path, getStatus the accessory type and getHash the firmware name. setListener and
 * cancel add and remove the same "check_callback" registration. connect and disconnect switch
 * auto-notify for CheckActivity on and off.
 */
package accessory4;

import androidx.annotation.NonNull;

import app.update2.PluginApi;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;

public class AccessoryPresenter implements PluginApi.PluginTask {
    private AccessoryUpdateManager controller;

    public AccessoryPresenter(@NonNull String macAddress) {
        // The registry lookup runs only here, so every later call goes to this one controller and
        // the presenter stays tied to a single MAC address.
        this.controller = ControllerRegistry.obtainControllerByMac(macAddress);
    }

    @Override
    public String getPluginName() {
        return controller.getDownloadPath();
    }

    @Override
    public String getPluginVersion() {
        return controller.getFirmware();
    }

    @Override
    public int getAccessoryType() {
        return controller.getAccessoryState();
    }

    @Override
    public int getStatus() {
        return controller.getAccessoryType();
    }

    @Override
    public void setPackageName(String packageName) {
        controller.initAccessoryInfo(packageName);
    }

    @Override
    public void setListener(ProgressCallback ngaProgressCallback) {
        // This uses the fixed key "check_callback", which is the same key that cancel() removes.
        controller.addCallback("check_callback", ngaProgressCallback);
        // The cache refresh runs after the callback is added, so anything the refresh reports can
        // reach the new callback.
        controller.refreshCache();
    }

    @Override
    public String getDeviceName() {
        return controller.getCategory();
    }

    @Override
    public void disconnect() {
        controller.setAutoNotify(CheckActivity.class.getName(), false);
    }

    @Override
    public void connect() {
        controller.setAutoNotify(CheckActivity.class.getName(), true);
    }

    @Override
    public String getDownloadUrl() {
        return controller.getUpdateTag();
    }

    @Override
    public void cancel() {
        controller.removeCallback("check_callback");
    }

    @Override
    public String getSerialNumber() {
        return controller.getFirmwareTag();
    }

    @Override
    public void pause() {
        // Pausing is passed on only as an update check with false and a null second argument;
        // nothing else is stopped here.
        controller.checkForUpdates(false, null);
    }

    @Override
    public void setProgress(int progress) {
        // The progress value is handed to the controller as its source type.
        controller.setSourceType(progress);
    }

    @Override
    public String getFirmwareVersion() {
        return controller.getSubModelId();
    }

    @Override
    public int getConnectState() {
        return controller.getConnectState();
    }

    @Override
    public String getHash() {
        return controller.getFirmwareName();
    }

    @Override
    public boolean isEnabled() {
        // The upgrade flag is read once and then cleared. The first call can return true, and
        // calls after it return false until the controller sets the flag again.
        boolean result = controller.isUpgradeFlag();
        controller.setUpgradeFlag(false);
        return result;
    }
}
