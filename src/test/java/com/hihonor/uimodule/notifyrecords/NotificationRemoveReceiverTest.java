/*
 * Checks that sending a notification's delete PendingIntent, built by NotificationRecords, removes
 * that type from the static record set. Other records stay, and isObteFen stays true while any
 * record is left. Removing the last record empties the set and turns isObteFen false. setUp clears
 * all records because the set outlives a test.
 */
package com.hihonor.uimodule.notifyrecords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationRemoveReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NotificationRecords.removeAllRecords();
    }

    private void dismiss(String type) throws Exception {
        // The delete intent a notification carries, sent as the system does when it is swiped away.
        NotificationRecords.buildPendingIntent(app, type).send();
        // The broadcast is delivered through the main looper, so the receiver runs only once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removedNotificationDropsOnlyItsRecord() throws Exception {
        NotificationRecords.addRecord(NotificationKeys.HOTA_NOTIFY_TYPE);
        NotificationRecords.addRecord(NotificationKeys.COTA_NOTIFY_TYPE);
        dismiss(NotificationKeys.HOTA_NOTIFY_TYPE);
        Set<String> records = NotificationRecords.getRecords();
        assertFalse(records.contains(NotificationKeys.HOTA_NOTIFY_TYPE));
        assertTrue(records.contains(NotificationKeys.COTA_NOTIFY_TYPE));
        // One record remains, so the flag is still on.
        assertTrue(NotificationRecords.isObteFen());
    }

    @Test
    public void lastRemovedRecordClearsRestoreFlag() throws Exception {
        NotificationRecords.addRecord(NotificationKeys.PARA_NOTIFY_TYPE);
        // Adding a record turns the flag on, so the assert after the dismiss shows a real change.
        assertTrue(NotificationRecords.isObteFen());
        dismiss(NotificationKeys.PARA_NOTIFY_TYPE);
        assertFalse(NotificationRecords.hasRecords());
        assertFalse(NotificationRecords.isObteFen());
    }
}
