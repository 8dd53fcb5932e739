/*
 * show walks the connected accessories in list order and looks up each controller by its MAC hash.
 * For the first one in STATE_NEW_VERSION, it returns whatever DialogManager reports about showing
 * that accessory's dialog. Later accessories are not tried, even if that call returns false. When
 * no accessory is waiting, show returns false.
 */
package com.hihonor.accessory.ui.dialog;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.ui.onekeyupdate.AccessoryManager;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialog;

/**
 * The queued accessory reminder of the launcher dialogs: shows the new-version dialog of the first
 * connected accessory that has a new version waiting.
 */
public class AccessoryLauncherDialog implements LauncherDialog {
    @Override
    public boolean show() {
        for (AccessoryInfo info : AccessoryManager.getInstance().getConnectedAccessoryList()) {
            AccessoryUpdateManager controller = ControllerRegistry.obtainControllerByMac(info.getDeviceMacHash());
            if (controller.getAccessoryState() == AccessoryUpdateManager.STATE_NEW_VERSION) {
                return DialogManager.showNewVersionDialogIfAllowed(info.getDeviceMacHash());
            }
        }
        return false;
    }
}
