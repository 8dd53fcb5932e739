/*
 * Maps a DialogType to the ParaBaseDialog that shows it, using DeviceUtils.isSmartHome where the
 * TV and other variants differ. Both countdown types share CountdownDialog and are told apart by
 * the type passed to its constructor.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;

import com.hihonor.android.tallavex.para.dialog.tv.AutoUpdateOpenDialog;
import com.hihonor.android.tallavex.para.dialog.tv.TvPushDialog;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

public class DialogFactory {

    private DialogFactory() {

    }

    /**
     * NORMAL, and LAUNCHER on non-smart-home devices, break out of the switch and get
     * ParaOpenAutoUpdateDialog; every other case returns from inside it. A null dialogType throws
     * NullPointerException at the switch.
     */
    public static ParaBaseDialog create(DialogConstant.DialogType dialogType) {
        switch (dialogType) {
            case COUNTDOWN:
                return new CountdownDialog(DialogConstant.DialogType.COUNTDOWN);
            case TV_STANDBY_OR_SCREEN_OFF:
                return new CountdownDialog(DialogConstant.DialogType.TV_STANDBY_OR_SCREEN_OFF);
            case NORMAL:
                break;
            case PUSH:
                if (DeviceUtils.isSmartHome()) {
                    return new TvPushDialog();
                } else {
                    return new LauncherPushDialog();
                }
            case LAUNCHER:
                if (DeviceUtils.isSmartHome()) {
                    return new ParaNoticeDialog();
                }
                break;
            case TV_OPEN_AUTO_UPDATE:
                return new AutoUpdateOpenDialog();
            case WIFI_TO_MOBILE:
                return new ParaReminderDialog418();
            case MOBILE:
                return new ParaReminderDialog422();
            default:
                // Reached only by enum constants not listed above; its buildDialog returns no
                // builder.
                return new ParaBaseDialog() {
                    @Override
                    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
                        return null;
                    }
                };
        }
        return new ParaOpenAutoUpdateDialog();
    }
}
