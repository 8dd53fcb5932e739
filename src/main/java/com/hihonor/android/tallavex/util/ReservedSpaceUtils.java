package com.hihonor.android.tallavex.util;

import android.database.Cursor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;

/**
 * The part of the firmware update that is still to be downloaded.
 */
public final class ReservedSpaceUtils {
    private ReservedSpaceUtils() {
    }

    /**
     * Bytes of the packages not downloaded yet.
     */
    public static long getDownloadSize() {
        long left = 0L;
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, new String[] {"fw_byte_size"}, "fw_state<>?",
                new String[] {String.valueOf(FirmwareDownloadHelper2.STATE_DOWNLOADED)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                left += cursor.getLong(0);
            }
        }
        return left;
    }
}
