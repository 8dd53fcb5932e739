package com.hihonor.android.tallavex.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;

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
    }
}
