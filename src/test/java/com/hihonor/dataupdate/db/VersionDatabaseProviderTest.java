/*
 * Checks the version content provider against a freshly reset test database. setUp attaches a
 * provider instance under its authority, so that DataUpdateClient reads go through it. One test
 * stores two versions of different types and expects only the matching one back. The other sets a
 * Binder calling pid that is not this process's and expects the resolver query to return null
 * instead of a cursor.
 */
package com.hihonor.dataupdate.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ProviderInfo;
import android.database.Cursor;

import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.DataUpdateTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import app.version3.VersionDetail;

import java.util.List;

/**
 * The version provider (authority versioninfodb) answers only the app's own processes.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionDatabaseProviderTest {
    @Before
    public void setUp() {
        DataUpdateTestSupport.resetDatabase();
        ProviderInfo info = new ProviderInfo();
        info.authority = VersionDatabaseProvider.AUTHORITY;
        // The ProviderInfo authority is how the content resolver routes CONTENT_URI queries to
        // this provider instance.
        Robolectric.buildContentProvider(VersionDatabaseProvider.class).create(info);
    }

    @Test
    public void clientReadsStoredVersionsOfItsTypeThroughProvider() {
        DataUpdateTestSupport.storeVersion("com.hihonor.ouc", 18, "v1", 0);
        // Same package but type 15, so the query for type 18 below must leave it out.
        DataUpdateTestSupport.storeVersion("com.hihonor.ouc", 15, "v2", 0);

        List<VersionDetail> versions = DataUpdateClient.getInstance(RuntimeEnvironment.getApplication())
                .queryVersions("com.hihonor.ouc", 18);

        assertEquals(1, versions.size());
        // The version stored as "v1" reads back with a "local-" prefix.
        assertEquals("local-v1", versions.get(0).getLocalVersionId());
    }

    @Test
    public void callerOfAnotherProcessGetsNothing() {
        DataUpdateTestSupport.storeVersion("com.hihonor.ouc", 18, "v1", 0);
        // Every call the provider sees from here on reports this foreign pid as its caller.
        ShadowBinder.setCallingPid(424242);

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VersionDatabaseProvider.CONTENT_URI, null, null, null, null);

        assertNull(cursor);
    }
}
