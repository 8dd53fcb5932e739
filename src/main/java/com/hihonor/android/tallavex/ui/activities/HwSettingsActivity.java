/*
 * Binds two switches on the update settings screen to stored flags. Each switch starts from its
 * stored value and writes straight back on every change. The auto-install switch also calls
 * AutoInstallUtils to apply the new state once it has been stored.
 */
package com.hihonor.android.tallavex.ui.activities;

import android.os.Bundle;
import android.widget.Switch;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.ouc.R;

/**
 * The update settings: updates at night (download and install while the device is idle) and
 * the automatic install of downloaded updates.
 */
public class HwSettingsActivity extends BaseOucActivity {
    /**
     * ConfigStore key of the night-update switch (UpdateSettings.isNightInstall reads it).
     */
    public static final String KEY_NIGHT_UPGRADE = "night_upgrade_switch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_settings);
        setTitle(R.string.firmware_settings_title);
        Switch night = findViewById(R.id.firmware_settings_night_upgrade);
        // The checked state is set before the listener is attached, so showing the initial value
        // does not write it back as if the user had changed it.
        night.setChecked(TallaVexApplication.getConfig().getBoolean(KEY_NIGHT_UPGRADE, false));
        night.setOnCheckedChangeListener((view, isChecked) ->
                TallaVexApplication.getConfig().putBoolean(KEY_NIGHT_UPGRADE, isChecked));
        Switch autoInstall = findViewById(R.id.firmware_settings_auto_install);
        autoInstall.setChecked(AutoInstallUtils.isAutoInstallEnabled(this));
        autoInstall.setOnCheckedChangeListener((view, isChecked) -> {
            // The flag is stored first, so updateAutoInstallState runs only after the new choice
            // has been saved.
            TallaVexApplication.getConfig().putBoolean(AutoInstallUtils.KEY_ENABLED, isChecked);
            AutoInstallUtils.updateAutoInstallState(this);
        });
    }
}
