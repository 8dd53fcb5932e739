/*
 * Sends the PILE_APP_INSTALL_FINISH broadcast with one succeeded and one failed package, after
 * seeding the pre-upgrade app list with both. Report rows are then counted by operate type 307 or
 * 308 and the description "90,", and the scanning flags are read back. The receiver acts only when
 * PMS_SCANNING_BY_TALLAVEX is set. In that case it writes one row of each event, sets the finish
 * flag, and clears both the result flag, the ownership flag and the stored app list.
 */
package com.hihonor.android.tallavex.cloudrom.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The PMS install-finish broadcast turns into report rows and the scan's end.
 */
@RunWith(RobolectricTestRunner.class)
public class PmsInstallResultReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        // Report rows are written through this provider, so it has to be registered before the
        // broadcast is sent.
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        // Both apps share otaBaseVersionId "b1" and status 71; com.a is later reported as
        // succeeded and com.b as failed.
        StringTypeConfigEnum.OTA_LF_APPS_INFO_BEFORE_UPGRADE.writeValue(
                "[{\"pkgName\":\"com.a\",\"otaBaseVersionId\":\"b1\",\"status\":71,\"versionCode\":3},"
                + "{\"pkgName\":\"com.b\",\"otaBaseVersionId\":\"b1\",\"status\":71,\"versionCode\":5}]");
    }

    private void sendFinish() {
        // setPackage limits delivery to this app, and the idle call afterwards runs the receiver
        // on the main looper before the test asserts.
        context.sendBroadcast(new Intent("com.hihonor.server.action.PILE_APP_INSTALL_FINISH")
                .setPackage(context.getPackageName())
                .putExtra("install_successed_packages", "com.a")
                .putExtra("install_failed_packages", "com.b"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts report rows of one event type whose description is exactly "90,".
     */
    private int reports(int event) {
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.ReportColumns.CONTENT_URI, null,
                "rp_operate_type=? AND rp_desc_info=?", new String[] {String.valueOf(event), "90,"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void reportsResultsOfOwnScan() {
        // Marks the scan as started by this app; ignoresScanOfOthers shows that without this flag
        // no rows are written and the finish flag stays false.
        BooleanTypeConfigEnum.PMS_SCANNING_BY_TALLAVEX.writeValue(true);
        sendFinish();

        assertEquals(1, reports(307));
        assertEquals(1, reports(308));
        assertFalse(BooleanTypeConfigEnum.PMS_SCANNING_UPGRADE_RESULT_FLAG.readValue());
        assertTrue(BooleanTypeConfigEnum.PMS_SCANNING_FINISH_FLAG.readValue());
        assertFalse(BooleanTypeConfigEnum.PMS_SCANNING_BY_TALLAVEX.readValue());
        // The stored app list is cleared to an empty string once its results are reported.
        assertEquals("", StringTypeConfigEnum.OTA_LF_APPS_INFO_BEFORE_UPGRADE.readValue());
    }

    @Test
    public void ignoresScanOfOthers() {
        sendFinish();

        assertEquals(0, reports(307));
        assertFalse(BooleanTypeConfigEnum.PMS_SCANNING_FINISH_FLAG.readValue());
    }
}
