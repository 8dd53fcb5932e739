/*
 * Wraps the accessory controller found by MAC address in the CheckDialog contract. The getters and
 * the checked flag are passed straight to controller calls.
 */
package app.accessory;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.ProgressCallback;
import dialog.DialogContract.CheckDialog;

public class AccessoryWrapper implements CheckDialog {
    private AccessoryUpdateManager controller;

    /**
     * The controller is looked up once here and never replaced, so every later call reaches this
     * same instance.
     */
    public AccessoryWrapper(String mac) {
        controller = ControllerRegistry.obtainControllerByMac(mac);
    }

    @Override
    public int getAccessoryType() {
        return controller.getAccessoryState();
    }

    @Override
    public void setListener(ProgressCallback listener) {
        // The listener is not kept; only the controller's cache is refreshed.
        controller.refreshCache();
    }

    @Override
    public String getDeviceName() {
        return controller.getCategory();
    }

    @Override
    public void setChecked(boolean checked) {
        // The checked state is the controller's auto-update flag, so isChecked reads back what
        // this call writes.
        controller.setAutoUpdate(checked);
    }

    @Override
    public boolean isChecked() {
        return controller.isAutoUpdateEnabled();
    }

    @Override
    public String getSerialNumber() {
        return controller.getFirmwareTag();
    }

    @Override
    public String getFirmwareVersion() {
        return controller.getSubModelId();
    }

    @Override
    public int getConnectState() {
        return controller.getState();
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void connect() {

    }
}
