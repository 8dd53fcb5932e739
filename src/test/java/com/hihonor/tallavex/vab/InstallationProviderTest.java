/*
 * Registers the A/B install-status provider under its authority and goes through the content
 * resolver. It checks that VabUpdateUtils reads pending, updating and reboot-required states from
 * the rows, that a caller from another process has only whitelisted columns written, that a row id
 * in the URI limits an OR selection, and that a selection naming a column outside the whitelist is
 * refused.
 */
package com.hihonor.tallavex.vab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Process;

import com.hihonor.tallavex.vab.util.VabUpdateUtils;
import com.hihonor.tallavex.vab.util.provider.InstallationContract;
import com.hihonor.tallavex.vab.util.provider.InstallationContract.InstallationColumns;
import com.hihonor.tallavex.vab.util.provider.InstallationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The A/B install-status table through its provider: the A/B state read from it, the column
 * whitelist for other processes, and the selection check.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "tallavex_installation";
        // Creates and registers the provider for this authority, so resolver calls on the contract
        // URI reach it.
        Robolectric.buildContentProvider(InstallationProvider.class).create(info);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        // Puts the calling pid back to this process, so later tests are not treated as coming from
        // another process.
        ShadowBinder.setCallingPid(Process.myPid());
    }

    /**
     * Fixed update type 100 and progress 40; only status and completion vary between callers.
     */
    private void insertRow(int status, int completion) {
        ContentValues values = new ContentValues();
        values.put(InstallationColumns.UPDATE_TYPE, 100);
        values.put(InstallationColumns.INSTALL_STATUS, status);
        values.put(InstallationColumns.INSTALL_COMPLETION, completion);
        values.put(InstallationColumns.INSTALL_PROGRESS, 40);
        assertNotNull(resolver.insert(InstallationContract.CONTENT_URI, values));
    }

    @Test
    public void stateFollowsTheRows() {
        // Status 1 with completion 0 reads as both pending and updating.
        insertRow(1, 0);
        assertTrue(VabUpdateUtils.hasPendingUpdate());
        assertTrue(VabUpdateUtils.isUpdating());

        ContentValues done = new ContentValues();
        done.put(InstallationColumns.INSTALL_STATUS, 2);
        done.put(InstallationColumns.INSTALL_COMPLETION, 1);
        // A null selection matches every row; the table holds one row, so the count is 1.
        assertEquals(1, resolver.update(InstallationContract.CONTENT_URI, done, null, null));
        assertTrue(VabUpdateUtils.isRebootRequired());
    }

    @Test
    public void otherProcessesWriteOnlyWhitelistedColumns() {
        insertRow(1, 0);
        // A calling pid one higher than this process's pid makes the provider treat the call as
        // coming from another process.
        ShadowBinder.setCallingPid(Process.myPid() + 1);
        ContentValues values = new ContentValues();
        values.put(InstallationColumns.INSTALL_PROGRESS, 90);
        // Written together with a whitelisted column, so one update shows both outcomes.
        values.put(InstallationColumns.DOT_INSTALL_PROGRESS, 7);
        resolver.update(InstallationContract.CONTENT_URI, values, null, null);
        try (Cursor cursor = resolver.query(InstallationContract.CONTENT_URI, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(90, cursor.getInt(cursor.getColumnIndexOrThrow(InstallationColumns.INSTALL_PROGRESS)));
            // Still 0 because this column was never written, so the value 7 was dropped.
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(InstallationColumns.DOT_INSTALL_PROGRESS)));
        }
    }

    @Test
    public void rowUpdateWithOrConditionTouchesOnlyThatRow() {
        insertRow(1, 0);
        insertRow(2, 0);
        ContentValues done = new ContentValues();
        done.put(InstallationColumns.INSTALL_COMPLETION, 1);
        // Both rows match the OR, but the id in the URI limits the update to row 1, so the count
        // is 1, not 2.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(InstallationContract.CONTENT_URI, 1), done,
            "install_status = 1 OR install_status = 2", null));
    }

    @Test
    public void selectionOutsideWhitelistIsRefused() {
        // The column named secret is not on the whitelist, so the provider throws before touching
        // any row.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(InstallationContract.CONTENT_URI,
            "install_status = 1 OR secret = 1", null));
    }
}
