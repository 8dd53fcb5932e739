/*
 * Maps a notify type to a notifier: type 0 gives the TV notifier on smart-home devices and the
 * progress dialog elsewhere, and any other type gives null, which the listeners treat as nothing
 * to show.
 */
package com.hihonor.android.tallavex.enterprise.notify;

import androidx.annotation.Nullable;

import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.ui.TvInstallNotifier;

public class InstallNotifierFactory {
    private InstallNotifierFactory() {
    }

    @Nullable
    public static InstallNotifier getNotifier(int type) {
        switch (type) {
            case 0:
                if (DeviceUtils.isSmartHome()) {
                    return TvInstallNotifier.getInstance();
                }
                return ProgressDialogNotifier.getInstance();
            default:
                break;
        }

        return null;
    }
}
