/*
 * Drives the COTA content provider only through the ContentResolver of the shared COTA setup. One
 * test writes two component rows, updates and deletes them by row uri and by selection, and counts
 * rows after each step. The other test checks the refusals: the download table and an unknown path
 * take no insert, the update and delete calls change zero rows, and the unknown path has an empty
 * type.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.android.tallavex.newUtils.CotaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The COTA provider (hwcota_download) as a ContentResolver sees it: the component table answers
 * insert, query, update and delete by table and by row; the old download table takes no rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaUpdateProviderTest {
    /**
     * The resolver of the context prepared in setUp; every call to the provider goes through it.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = CotaTestSupport.setUpCota().getContentResolver();
    }

    /**
     * Sets only the version_id and state columns.
     */
    private static ContentValues row(String versionId, int state) {
        ContentValues values = new ContentValues();
        values.put("version_id", versionId);
        values.put("state", state);
        return values;
    }

    /**
     * try-with-resources closes each cursor once its count is read, so repeated queries leave no
     * cursor open.
     */
    private int count(Uri uri, String selection, String[] args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void componentRowsLiveThroughTheProvider() {
        Uri table = DownloadProviderContract.TaskTable.contentUri;
        Uri first = resolver.insert(table, row("v1", 0));
        resolver.insert(table, row("v2", 0));
        assertEquals(2, count(table, null, null));
        assertEquals("atl", first.getPathSegments().get(0));

        ContentValues done = new ContentValues();
        done.put("state", 5);
        // Updating through the row uri changes only that row, so exactly one of the two rows ends
        // with state 5.
        assertEquals(1, resolver.update(first, done, null, null));
        assertEquals(1, count(table, "state=?", new String[] {"5"}));
        // A row uri narrows the caller's selection to that row.
        assertEquals(0, count(first, "version_id=?", new String[] {"v2"}));

        // Deletion is checked both ways: v1 by its row uri, then v2 by a selection over the whole
        // table, which leaves the table empty.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, resolver.delete(table, "version_id=?", new String[] {"v2"}));
        assertEquals(0, count(table, null, null));
    }

    @Test
    public void downloadTableAndUnknownUrisTakeNothing() {
        // The download table refuses writes even for a specific row id: the insert returns null
        // and the update changes zero rows.
        assertNull(resolver.insert(CotaDownloads.Impl.CONTENT_URI, row("v1", 0)));
        assertEquals(0, resolver.update(ContentUris.withAppendedId(CotaDownloads.Impl.CONTENT_URI, 1),
            row("v1", 1), null, null));
        Uri unknown = Uri.parse("content://hwcota_download/other");
        assertNull(resolver.insert(unknown, row("v1", 0)));
        assertEquals(0, resolver.delete(unknown, null, null));
        // An unmatched path yields an empty MIME type string, not null.
        assertEquals("", resolver.getType(unknown));
    }
}
