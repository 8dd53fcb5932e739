/*
 * Runs a firmware row of the accessory provider through insert, update, query and delete by way of
 * the application's ContentResolver, so each call takes the same route a client's would. setUp
 * registers a new provider instance before each test. The refusal test covers three ways a
 * selection can reach past allowed columns: an extra unknown column, a subquery on another table,
 * and a second statement.
 */
package com.hihonor.accessory.provider.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The accessory provider through a ContentResolver: rows go in and come back by their columns,
 * and a selection that names a column outside the table's whitelist is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Robolectric registers the provider under this authority, and the resolver calls below
        // reach it through the authority of the contract's CONTENT_URIs.
        ProviderInfo info = new ProviderInfo();
        info.authority = "accessory";
        Robolectric.buildContentProvider(AccessoryProvider.class).create(info);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void insertQueryUpdateDeleteFirmwareByDevice() {
        ContentValues values = new ContentValues();
        values.put("device_mac", "AA:BB");
        values.put("fw_version", "2.0.0");
        // Only a non-null row URI is checked here; the row is found again later by its column
        // values, not by its id.
        assertNotNull(resolver.insert(AccessoryContract.FirmwareColumns.CONTENT_URI, values));

        ContentValues state = new ContentValues();
        state.put("fw_state", 30);
        // The two selection arguments bind in order, "AA:BB" to device_mac and "2.0.0" to
        // fw_version, and a count of 1 shows that exactly the inserted row matched both.
        assertEquals(1, resolver.update(AccessoryContract.FirmwareColumns.CONTENT_URI, state,
                "device_mac = ? AND fw_version = ?", new String[] {"AA:BB", "2.0.0"}));
        // A null projection returns every column, so fw_state can be looked up by name;
        // try-with-resources closes the cursor even if an assertion fails.
        try (Cursor cursor = resolver.query(AccessoryContract.FirmwareColumns.CONTENT_URI, null,
                "device_mac = ?", new String[] {"AA:BB"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Reading back 30 shows that the update wrote this column and not only reported a
            // count.
            assertEquals(30, cursor.getInt(cursor.getColumnIndexOrThrow("fw_state")));
        }
        // The same device_mac key removes the single row, and a count of 1 shows that no other row
        // shares the key.
        assertEquals(1, resolver.delete(AccessoryContract.FirmwareColumns.CONTENT_URI,
                "device_mac = ?", new String[] {"AA:BB"}));
    }

    @Test
    public void selectionOutsideWhitelistIsRefused() {
        // The selection is valid SQL and starts with an allowed column, so the check has to
        // inspect the whole clause and not just its first column.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                AccessoryContract.FirmwareColumns.CONTENT_URI, null, "device_mac = ? OR secret = 1",
                new String[] {"AA:BB"}, null));
        // The only plain column here is allowed, and the selection has no placeholders, so the
        // refusal comes from the subquery that reads sqlite_master.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                AccessoryContract.DeviceColumns.CONTENT_URI, null,
                "device_mac IN (SELECT name FROM sqlite_master)", null, null));
        ContentValues state = new ContentValues();
        state.put("fw_state", 1);
        // The ContentValues hold a well-formed column, so the refusal of this update comes from
        // the selection alone, which carries a second statement.
        assertThrows(IllegalArgumentException.class, () -> resolver.update(
                AccessoryContract.ReportColumns.CONTENT_URI, state, "1 = 1; DROP TABLE report", null));
    }
}
