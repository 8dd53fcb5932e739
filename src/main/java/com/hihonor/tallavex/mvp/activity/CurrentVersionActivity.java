package com.hihonor.tallavex.mvp.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.ouc.R;

/**
 * The current-version screen: the device's firmware version and when updates were last looked
 * for.
 */
public class CurrentVersionActivity extends BaseOucActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_current_version);
        setTitle(R.string.firmware_current_version_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView name = findViewById(R.id.firmware_current_version_name);
        name.setText(TallaVexApplication.getSettings().getFirmwareVersion());
        long lastCheck = TallaVexApplication.getConfig().getLong(AutoCheckService.KEY_LAST_CHECK_TIME, 0L);
        TextView checked = findViewById(R.id.firmware_current_last_check);
        checked.setText(lastCheck == 0L ? getString(R.string.firmware_never_checked)
                : getString(R.string.firmware_last_check, DateFormat.getDateFormat(this).format(lastCheck)));
    }
}
