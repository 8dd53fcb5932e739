/*
 * Exercises UpdateDbProvider through a ContentResolver, the way other components reach the update
 * database. It covers bulk insert, single insert, update by row URI, selection queries, delete,
 * and the refusal of an unknown path. Each test registers the provider afresh under
 * DownloadContract.AUTHORITY before taking the resolver.
 */
package com.hihonor.android.tallavex.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update database through its provider, as the other parts reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDbProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * A firmware row with the given version and state 0; the test later selects rows by both
     * columns.
     */
    private static ContentValues firmware(String version) {
        ContentValues values = new ContentValues();
        values.put("fw_version", version);
        values.put("fw_state", 0);
        return values;
    }

    /**
     * Counts the matching rows, and try-with-resources closes the cursor. A null cursor from query
     * would fail here with a NullPointerException.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void firmwareRowsCrud() {
        Uri table = DownloadContract.FirmwareColumns.CONTENT_URI;
        // Two bulk rows plus one single insert give the three rows counted below.
        assertEquals(2, resolver.bulkInsert(table, new ContentValues[] {firmware("1.0"), firmware("2.0")}));
        Uri row = resolver.insert(table, firmware("3.0"));
        assertEquals(3, count(table, null));

        ContentValues state = new ContentValues();
        state.put("fw_state", 5);
        // Updating through the row's own URI, with no selection, touches only that row, so exactly
        // one row then has state 5.
        assertEquals(1, resolver.update(row, state, null, null));
        assertEquals(1, count(table, "fw_state=?", "5"));
        // The id parsed from the inserted row's URI addresses exactly that row.
        assertEquals(1, count(ContentUris.withAppendedId(table, ContentUris.parseId(row)), null));

        assertEquals(1, resolver.delete(table, "fw_version=?", new String[] {"1.0"}));
        // Deleting the 1.0 row leaves the 2.0 and 3.0 rows.
        assertEquals(2, count(table, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTableIsRefused() {
        resolver.insert(Uri.parse("content://" + DownloadContract.AUTHORITY + "/nothing"), firmware("1.0"));
    }
}
