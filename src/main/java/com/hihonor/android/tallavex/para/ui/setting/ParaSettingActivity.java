/*
 * Shows one switch that mirrors the auto-download preference and writes every toggle straight back
 * to ParaPreferences.
 */
package com.hihonor.android.tallavex.para.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.ouc.R;

/**
 * Settings of the parameter updates: whether they download automatically.
 */
public class ParaSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_para_setting);
        setTitle(R.string.para_setting_title);
        Switch autoDownload = findViewById(R.id.para_auto_download_switch);
        // The switch is checked before the listener is attached, so setting the initial state does
        // not write the preference back.
        autoDownload.setChecked(ParaPreferences.getInstance().isAutoDownloadUpdate());
        autoDownload.setOnCheckedChangeListener(
            (button, isChecked) -> ParaPreferences.getInstance().setAutoDownloadUpdate(isChecked));
    }
}
