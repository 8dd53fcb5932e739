/*
 * Shows A/B install progress. A content observer on the installation table calls refresh, which
 * reads status and progress through OvmodeStateReader. The reboot button is shown when
 * VabUpdateUtils reports that a reboot is required.
 */
package com.hihonor.tallavex.tv.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.ouc.R;
import com.hihonor.tallavex.vab.util.OvmodeStateReader;
import com.hihonor.tallavex.vab.util.VabRebootUtils;
import com.hihonor.tallavex.vab.util.VabUpdateUtils;
import com.hihonor.tallavex.vab.util.provider.InstallationContract;

/**
 * Progress of an A/B install, read from the install-status table whenever it changes. When every
 * package is installed, a button restarts the TV into the new version.
 */
public class InstallProgressActivity extends BaseActivity {
    private ProgressBar progressBar;

    private TextView progressText;

    private Button rebootButton;

    /**
     * Uses the main looper so that refresh can update views from onChange.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_install_progress_activity);
        progressBar = findViewById(R.id.tv_install_progress_bar);
        progressText = findViewById(R.id.tv_install_progress_text);
        rebootButton = findViewById(R.id.tv_install_reboot_button);
        // The reason string is passed unchanged to VabRebootUtils.
        rebootButton.setOnClickListener(view -> VabRebootUtils.reboot("manul"));
        getContentResolver().registerContentObserver(InstallationContract.CONTENT_URI, true, observer);
        // The observer fires only on changes, so the first state is read here.
        refresh();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    private void refresh() {
        OvmodeStateReader reader = OvmodeStateReader.getInstance();
        // Status and progress are read again before getProgress, so that value reflects the
        // table's current contents.
        reader.updateStatusAndProgress();
        // The cast truncates; for example, 99.7 is shown as 99%.
        int percent = (int) reader.getProgress();
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
        boolean isRebootRequired = VabUpdateUtils.isRebootRequired();
        rebootButton.setVisibility(isRebootRequired ? View.VISIBLE : View.GONE);
        if (isRebootRequired) {
            // Moves remote-control focus to the button as soon as it appears, so a single press
            // confirms the reboot.
            rebootButton.requestFocus();
        }
    }
}
