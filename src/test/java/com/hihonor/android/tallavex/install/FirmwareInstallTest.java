package com.hihonor.android.tallavex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;
import com.hihonor.tallavex.vab.util.provider.InstallationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

/**
 * A downloaded and verified firmware package is installed from the new-version screen through
 * the system package's installer: the update engine applies it and the installer restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareInstallTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installButtonAppliesPackageThroughItsInstaller() throws Exception {
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
        ProviderInfo info = new ProviderInfo();
        info.authority = "tallavex_installation";
        Robolectric.buildContentProvider(InstallationProvider.class).create(info);
        ShadowSystemProperties.override("ro.build.ab_update", "true");
        File zip = folder.newFile("update.zip");
        Files.write(zip.toPath(), "package-130".getBytes());
        ContentValues row = new ContentValues();
        row.put("fw_name", "MagicOS 8.0.0.130");
        row.put("fw_byte_size", zip.length());
        row.put("fw_state", FirmwareDownloadHelper2.STATE_DOWNLOADED);
        row.put("fw_storePath", zip.getPath());
        TallaVexApplication.getContext().getContentResolver().insert(DownloadContract.FirmwareColumns.CONTENT_URI, row);
        TallaVexApplication.getConfig().putBoolean(AutoInstallUtils.KEY_ENABLED, true);

        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        View install = screen.findViewById(R.id.firmware_install_button);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();

        for (int i = 0; i < 200 && TallaVexApplication.getConfig().getInt("need_restart", 0) != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, TallaVexApplication.getConfig().getInt("need_restart", 0));
        assertTrue(TallaVexApplication.getConfig().getBoolean("hot_install_done", false));
        assertEquals(MainEntranceActivity.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
