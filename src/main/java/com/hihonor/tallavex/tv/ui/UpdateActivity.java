/*
 * Shows the pending version and one button whose job depends on the saved download status. Once
 * that status reads as done, the button installs; otherwise it opens the download screen and
 * closes this one. The status and version are read again on every resume, so returning from a
 * download shows the new state.
 */
package com.hihonor.tallavex.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.manager.InstallManager;
import com.hihonor.tallavex.tv.util.UpdateConstants;

/**
 * The TV update screen: it shows the version that is ready and starts its download, or its
 * install once downloaded. Opened with is_force_show, the screen cannot be left with the back
 * key.
 */
public class UpdateActivity extends BaseActivity {
    private static final String TAG = "HnUpdateService";

    private static final String FORCE_SHOW_KEY = "is_force_show";

    private boolean isForceShow;

    private TextView messageText;

    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_update_activity);
        // The flag is read once per creation and defaults to false, so the back key works unless
        // the opener asks otherwise.
        isForceShow = getIntent().getBooleanExtra(FORCE_SHOW_KEY, false);
        messageText = findViewById(R.id.tv_update_message);
        actionButton = findViewById(R.id.tv_update_button);
        actionButton.setOnClickListener(view -> onActionClick());
        LogUtil.logInfo(TAG, "UpdateActivity isForceShow=" + isForceShow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isDownloaded = isPackageDownloaded();
        String version = UpdateConstants.getString(this, UpdateConstants.NEW_VERSION_INFO_KEY);
        messageText.setText(getString(isDownloaded ? R.string.new_package_downloaded : R.string.exist_update_version)
            + " " + version);
        // The button text follows the same downloaded check that onActionClick makes on click.
        actionButton.setText(isDownloaded ? R.string.now_update : R.string.download_and_install);
        // The button takes focus so the remote's OK key reaches it without moving focus first.
        actionButton.requestFocus();
    }

    private boolean isPackageDownloaded() {
        return UpdateConstants.DownloadStatus.DOWNLOAD_DONE_STATUS.equals(
            UpdateConstants.getString(this, UpdateConstants.DOWNLOAD_STATUS_KEY));
    }

    private void onActionClick() {
        if (isPackageDownloaded()) {
            // The second argument is false here, while the screenless install in
            // TvUpdateHelper.startUpdate passes true.
            InstallManager.getInstance().startInstall(this, false);
            return;
        }
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra(UpdateConstants.DOWNLOAD_INTENT_ACTION, 1);
        intent.putExtra(UpdateConstants.DOWNLOAD_SIZE_ACTION, CommonUtils.getTotalDownloadSizeBytes());
        startActivity(intent);
        // This screen closes after handing over to the download screen, so back from there does
        // not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isForceShow && keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the activity is not finished; every other key
            // passes through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
