/*
 * Reads the firmware version the last check stored in the download provider's firmware table and
 * turns the first row into a BlVersionInfo. A missing row, a null cursor or any runtime failure of
 * the query yields null rather than an exception.
 */
package com.hihonor.tallavex.vab.util;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.android.tallavex.provider.DownloadContract;

import bl.check.response.BlVersionInfo;

/**
 * The firmware version the last check found, as a version record (id, number, package type).
 */
public final class UpdateInfoUtils {
    private UpdateInfoUtils() {
    }

    /**
     * @return the found firmware version from the first row of the firmware table, or null when
     *     no version was found; an id that is not a number reads as -1
     */
    public static BlVersionInfo getFirmwareInfo(Context context) {
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
            new String[] {"fw_version_id", "fw_version", "fw_package_type"}, null, null, null)) {
            // The try-with-resources closes the cursor on every exit, and it skips the close when
            // query returns null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            BlVersionInfo info = new BlVersionInfo();
            long id;
            try {
                // Long.parseLong also throws NumberFormatException for null, so a null column
                // reads as -1, just as text like "12a" does.
                id = Long.parseLong(cursor.getString(0));
            } catch (NumberFormatException e) {
                id = -1L;
            }
            info.setTargetBlVersionId(id);
            info.setTargetBlVersionNumber(cursor.getString(1));
            info.setBlVersionType(cursor.getInt(2));
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
