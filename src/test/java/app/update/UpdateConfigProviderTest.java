/*
 * Tests UpdateConfigProvider through the application ContentResolver. Each test writes one
 * force-upgrade row with UpdateConfigDbHelper.upsertConfig and then queries the provider URI. The
 * test checks the autoUpdateFlag column the provider derives from the force-upgrade and
 * support-force-upgrade columns of that row.
 */
package app.update;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.tallavex.tv.manager.AutoUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The TV update config other apps read: each query first works out the auto update flag from
 * the stored force-upgrade config.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateConfigProviderTest {
    /**
     * The path is the table name under the provider authority, the same authority setUp registers
     * the provider with.
     */
    private static final Uri URI = Uri.parse("content://" + DbConstants.authority + "/" + DbConstants.tableName);

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The manager keeps the Application it was first made with; each test has a new one.
        Field context = AutoUpdateManager.class.getDeclaredField("context");
        // The field is private, so reflection must lift the access check before the test
        // Application can be written into the AutoUpdateManager singleton.
        context.setAccessible(true);
        context.set(AutoUpdateManager.getInstance(), RuntimeEnvironment.getApplication());
        ProviderInfo info = new ProviderInfo();
        info.authority = DbConstants.authority;
        // Creating the provider with this ProviderInfo registers it under the authority, so
        // ContentResolver.query on URI reaches it.
        Robolectric.buildContentProvider(UpdateConfigProvider.class).create(info);
    }

    private int queryAutoUpdateFlag() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(URI, null, null, null, null)) {
            // Exactly one row is expected, so an upsert that left two rows would fail here before
            // the flag is read.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndexOrThrow(DbConstants.autoUpdateFlagColumn));
        }
    }

    @Test
    public void forcedPackageWithAutoDownloadIsAutoUpdate() {
        ContentValues values = new ContentValues();
        values.put(DbConstants.forceUpgradeColumn, 1);
        values.put(DbConstants.supportForceUpgradeColumn, 1);
        values.put(DbConstants.packageTypeColumn, 16);
        // A null selection and null arguments are passed, with package type 16 in both tests; only
        // the two force columns differ between them.
        new UpdateConfigDbHelper(RuntimeEnvironment.getApplication()).upsertConfig(values, null, null);

        assertEquals(1, queryAutoUpdateFlag());
    }

    @Test
    public void unforcedPackageIsNotAutoUpdate() {
        ContentValues values = new ContentValues();
        values.put(DbConstants.forceUpgradeColumn, 0);
        values.put(DbConstants.supportForceUpgradeColumn, 0);
        values.put(DbConstants.packageTypeColumn, 16);
        new UpdateConfigDbHelper(RuntimeEnvironment.getApplication()).upsertConfig(values, null, null);

        // With both force columns 0, the flag must be 0 even though the package type matches the
        // other test.
        assertEquals(0, queryAutoUpdateFlag());
    }
}
