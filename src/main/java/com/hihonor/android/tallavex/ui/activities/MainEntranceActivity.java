package com.hihonor.android.tallavex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.CurrentVersionActivity;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;

/**
 * The updater's main entrance: the device's current version and the entries that lead to the
 * update screens.
 */
public class MainEntranceActivity extends BaseOucActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entrance);
        TextView version = findViewById(R.id.main_entrance_version);
        version.setText(getString(R.string.main_entrance_current_version,
                TallaVexApplication.getSettings().getFirmwareVersion()));
        findViewById(R.id.main_entrance_firmware_current).setOnClickListener(
                view -> startActivity(new Intent(this, CurrentVersionActivity.class)));
        findViewById(R.id.main_entrance_firmware_new).setOnClickListener(
                view -> startActivity(new Intent(this, FirmwareNewVersionActivity.class)));
    }
}
