/*
 * Wraps the update controller registered for one accessory address, looked up once at
 * construction. connect refreshes the controller's cache, registers the listener under a fixed key
 * and turns auto-notify on for the current-version screen. disconnect only turns auto-notify off
 * and removeCallback only drops the listener, so the two are separate steps. The remaining getters
 * read straight through to the controller.
 */
package currentversionmodel;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.basemodule.changelog.FeatureModule;

import java.util.List;

/**
 * Model of the current-version page: the firmware one accessory runs, over its update controller.
 */
public class CurrentVersionAdapter {
    /**
     * The same key is used to add and to remove, so removeCallback undoes exactly the registration
     * connect made.
     */
    private static final String CALLBACK_KEY = "current_version_activity_callback";

    private static final String SCREEN = "com.hihonor.accessory.ui.mvp.view.activity.CurrentVersionActivity";

    private final AccessoryUpdateManager controller;

    private ProgressCallback listener;

    public CurrentVersionAdapter(String address) {
        controller = ControllerRegistry.obtainControllerByMac(address);
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts listening to the accessory's update and marks the page as showing it.
     */
    public void connect() {
        controller.refreshCache();
        // A listener set after connect is not registered until connect runs again.
        if (listener != null) {
            controller.addCallback(CALLBACK_KEY, listener);
        }
        controller.setAutoNotify(SCREEN, true);
    }

    public void disconnect() {
        // Only auto-notify is switched off; the callback stays registered until removeCallback.
        controller.setAutoNotify(SCREEN, false);
    }

    public void removeCallback() {
        controller.removeCallback(CALLBACK_KEY);
    }

    public List<List<FeatureModule>> getFeatureModuleGroups() {
        return controller.getChangelogModules();
    }

    /**
     * OTA package name of the accessory.
     */
    public String getPackageName() {
        return controller.getAccessoryInfo().getPackageName();
    }

    public String getDeviceName() {
        return controller.getDownloadPath();
    }

    public String getFirmwareVersion() {
        return controller.getFirmware();
    }
}
