/*
 * Shows the installed base version and starts a manual check on click, then waits for the local
 * check-done broadcast. The receiver lives from onCreate to onDestroy. A result that arrives while
 * another screen is on top still updates this one or opens the update screen.
 */
package com.hihonor.tallavex.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateUtils;

/**
 * The TV version screen: the installed version and a button that checks for a new one. When a
 * check ends, a version found opens the update screen; otherwise the result is shown.
 */
public class VersionCheckActivity2 extends BaseActivity {
    private TextView statusText;

    private final BroadcastReceiver checkDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A found version opens UpdateActivity without the force flag, so the user can leave
            // it with back.
            if (intent.getBooleanExtra(AutoCheckService.EXTRA_FOUND, false)) {
                ActivityLauncher.startActivitySafely(VersionCheckActivity2.this,
                    new Intent(VersionCheckActivity2.this, UpdateActivity.class));
                return;
            }
            // Without a found flag, the saved result decides the text. Only RESULT_FAILED shows
            // the failure; any other value, including a missing one that defaults to
            // RESULT_NO_VERSION, shows that no new version exists.
            int result = TallaVexApplication.getConfig().getInt(AutoCheckService.KEY_LAST_CHECK_RESULT,
                AutoCheckService.RESULT_NO_VERSION);
            statusText.setText(result == AutoCheckService.RESULT_FAILED ? R.string.firmware_check_failed
                : R.string.firmware_no_new_version);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_version_check_activity);
        TextView versionText = findViewById(R.id.tv_version_text);
        versionText.setText(UpdateUtils.getBaseVersion());
        statusText = findViewById(R.id.tv_version_status);
        Button checkButton = findViewById(R.id.tv_version_check_button);
        checkButton.setOnClickListener(view -> {
            // The checking text is set before the request and stays until a check-done broadcast
            // replaces it.
            statusText.setText(R.string.tv_checking_version);
            // The reason "manual" marks the check as one the user started.
            TvUpdateHelper.startCheckNewVersion(this, "manual");
        });
        checkButton.requestFocus();
        LocalBroadcastManager.getInstance(this).registerReceiver(checkDoneReceiver,
            new IntentFilter(AutoCheckService.ACTION_CHECK_DONE));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // receiver stops before the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkDoneReceiver);
        super.onDestroy();
    }
}
