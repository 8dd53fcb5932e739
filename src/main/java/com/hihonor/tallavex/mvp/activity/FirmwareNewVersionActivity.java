/*
 * Keeps the new-version screen in step with the firmware table and download broadcasts. A content
 * observer and a progress receiver, both registered in onCreate and removed in onDestroy, drive
 * the view. showFirmware rebuilds the whole view from the table each time it runs, so no state is
 * kept between runs. When the table has no rows, the status instead comes from the last automatic
 * check result in the app config.
 */
package com.hihonor.tallavex.mvp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.autoinstall.InstallDispatcher;
import com.hihonor.android.tallavex.util.autoinstall.InstallStatusListener;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.ouc.R;

import java.util.Collections;
import java.util.List;

/**
 * The new-version screen: the version the last check found (the firmware table) with the
 * changelog the check fetched for it, or that the device is up to date. Its buttons run a check,
 * download the version found and install it once all its packages are downloaded and verified.
 */
public class FirmwareNewVersionActivity extends BaseOucActivity {
    /**
     * Its handler runs on the main looper, so showFirmware can touch views directly when the table
     * changes.
     */
    private final ContentObserver firmwareObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            showFirmware();
        }
    };

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A negative progress value is shown as a failed download; any other value is shown as
            // a percentage.
            int progress = FirmwareDownloadHelper2.getProgressFromIntent(intent);
            ((TextView) findViewById(R.id.firmware_new_version_status)).setText(progress < 0
                    ? getString(R.string.firmware_download_failed) : getString(R.string.firmware_download_progress, progress));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_new_version);
        findViewById(R.id.firmware_check_button).setOnClickListener(view -> startCheck());
        findViewById(R.id.firmware_download_button).setOnClickListener(
                view -> FirmwareDownloadHelper2.startDownload(getApplicationContext()));
        findViewById(R.id.firmware_install_button).setOnClickListener(
                view -> InstallDispatcher.startInstall(this, new InstallStatusListener()));
        // The true argument also reports changes to URIs below CONTENT_URI.
        getContentResolver().registerContentObserver(DownloadContract.FirmwareColumns.CONTENT_URI, true,
                firmwareObserver);
        FirmwareDownloadHelper2.registerProgressReceiver(progressReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, because table changes may have happened while the screen was
        // hidden.
        showFirmware();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(firmwareObserver);
        FirmwareDownloadHelper2.unregisterProgressReceiver(progressReceiver);
        super.onDestroy();
    }

    private void startCheck() {
        ((TextView) findViewById(R.id.firmware_new_version_status)).setText(R.string.firmware_checking);
        // The status stays on "checking" until the firmware table changes or the screen resumes
        // and showFirmware runs again.
        startService(new Intent(this, AutoCheckService.class).setAction(AutoCheckService.ACTION_AUTO_CHECK)
                .putExtra("auto_check_reason", "manual"));
    }

    private void showFirmware() {
        TextView status = findViewById(R.id.firmware_new_version_status);
        TextView name = findViewById(R.id.firmware_new_version_name);
        TextView size = findViewById(R.id.firmware_new_version_size);
        View download = findViewById(R.id.firmware_download_button);
        View install = findViewById(R.id.firmware_install_button);
        // Everything is reset first, so nothing from an earlier version remains when the table is
        // now empty.
        download.setVisibility(View.GONE);
        install.setVisibility(View.GONE);
        name.setText("");
        size.setText("");
        showChangelog(Collections.emptyList(), Collections.emptyList());
        // Try-with-resources closes the cursor on the early return as well.
        try (Cursor cursor = getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_name", "fw_byte_size", "fw_state", "fw_version_id"}, null, null, null)) {
            // A null cursor or an empty table falls through to the last-check status below.
            if (cursor != null && cursor.moveToFirst()) {
                status.setText(R.string.firmware_new_version_title);
                name.setText(cursor.getString(0));
                size.setText(getString(R.string.firmware_new_version_size,
                        Formatter.formatShortFileSize(this, cursor.getLong(1))));
                // The changelog file name is the version id with ".xml" appended; a null result
                // leaves the changelog blank.
                ChangeLogDetail.Section changelog =
                        FeatureChangeLogParser.getFeatureChangeLogLanguage(this, cursor.getString(3) + ".xml");
                if (changelog != null) {
                    showChangelog(Collections.singletonList(changelog), Collections.singletonList(cursor.getString(0)));
                }
                // Install is offered only if every row is downloaded; for example, rows in the
                // states downloaded and downloading give false, so the download button is shown.
                boolean isDownloaded = true;
                // Do-while starts at the first row, which moveToFirst has already selected, so no
                // row is skipped.
                do {
                    isDownloaded &= cursor.getInt(2) == FirmwareDownloadHelper2.STATE_DOWNLOADED;
                } while (cursor.moveToNext());
                (isDownloaded ? install : download).setVisibility(View.VISIBLE);
                return;
            }
        }
        // If no check result was ever stored, RESULT_NO_VERSION is used, and the screen reports
        // that there is no new version.
        int result = TallaVexApplication.getConfig().getInt(AutoCheckService.KEY_LAST_CHECK_RESULT,
                AutoCheckService.RESULT_NO_VERSION);
        status.setText(result == AutoCheckService.RESULT_FAILED ? R.string.firmware_check_failed
                : R.string.firmware_no_new_version);
    }

    /**
     * Shows the changelog sections of the version found, a line for each feature (the place
     * FirmwareContract.FirmwareView gives it).
     */
    public void showChangelog(List<ChangeLogDetail.Section> resultList, List<String> resultList1) {
        // Each feature's content goes on its own line, and trim drops the trailing newline; empty
        // lists give empty text.
        StringBuilder text = new StringBuilder();
        for (ChangeLogDetail.Section section : resultList) {
            for (FeatureModule module : section.getModules()) {
                for (Feature feature : module.getFeatureList()) {
                    text.append(feature.getContent()).append('\n');
                }
            }
        }
        ((TextView) findViewById(R.id.firmware_new_version_changelog)).setText(text.toString().trim());
    }
}
