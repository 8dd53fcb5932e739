/*
 * Points PatchResultReporter at a temporary folder and writes a result file for patch type 8 and
 * an empty one for type 2. It records 8 as the last patch type, then starts
 * ModemPatchResultService with its alarm action. Exactly one report row is expected, with operate
 * type 17, extends1 "2" and extends2 "8". The type-8 file must be removed and the type-2 file
 * kept.
 */
package com.hihonor.android.tallavex.hotpatch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.ModemPatchResultAlarm;
import com.hihonor.android.tallavex.hotpatch.ModemPatchResultService;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.config.ConfigStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The modem patch result check, started by its alarm's intent: the result is reported to the
 * report table like the other update results.
 */
@RunWith(RobolectricTestRunner.class)
public class ModemPatchResultServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsAndRemovesResultOfLastPatchType() throws Exception {
        // The directory is set before the files are created and the service starts, so the service
        // looks in the temporary folder.
        PatchResultReporter.getInstance().setResultDir(folder.getRoot().getPath());
        File typeEight = folder.newFile(HotPatchUtil.getResultFileName(8));
        Files.write(typeEight.toPath(), "MODEM:1,0 HOTA_SUCCESS".getBytes(StandardCharsets.UTF_8));
        // A result file for a type that is not the last one; it must survive the check.
        File typeTwo = folder.newFile(HotPatchUtil.getResultFileName(2));
        // The last patch type selects which result file is read and deleted.
        TallaVexApplication.getConfig().putInt(ConfigStore.KEY_PATCH_TYPE_LAST, 8);

        Intent intent = new Intent(ModemPatchResultAlarm.ACTION_INSTALL_RESULT_CHECK);
        // The query follows startCommand with no looper idle, so the report has to be written
        // during that call.
        Robolectric.buildService(ModemPatchResultService.class, intent).create().startCommand(0, 1);

        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.ReportColumns.CONTENT_URI, new String[] {"rp_operate_type", "extends1", "extends2"},
                null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(17, cursor.getInt(0));
            assertEquals("2", cursor.getString(1));
            assertEquals("8", cursor.getString(2));
            // Only one row exists, so the type-2 file produced no report.
            assertFalse(cursor.moveToNext());
        }
        assertFalse(typeEight.exists());
        assertTrue(typeTwo.exists());
    }
}
