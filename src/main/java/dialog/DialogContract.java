/*
 * Declares what a check dialog needs from its accessory: type, name, serial, firmware version and
 * connect state to show, a checked flag it sets and reads back, a progress listener, and connect
 * and disconnect.
 */
package dialog;

import com.hihonor.accessory.controller.ProgressCallback;

/**
 * Contract of the accessory dialogs: what a dialog reads from and sets on its accessory.
 */
public interface DialogContract {
    /**
     * The accessory a check dialog is about.
     */
    interface CheckDialog {
        int getAccessoryType();

        void setListener(ProgressCallback listener);

        String getDeviceName();

        void setChecked(boolean checked);

        boolean isChecked();

        String getSerialNumber();

        String getFirmwareVersion();

        int getConnectState();

        void disconnect();

        void connect();
    }
}
