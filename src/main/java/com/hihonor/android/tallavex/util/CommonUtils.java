package com.hihonor.android.tallavex.util;

import android.database.Cursor;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers the updater's flows share: closing cursors and streams, reading lines, device and
 * version facts.
 */
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    public static void closeCursor(Cursor cursor, String tag) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeStream(Closeable stream, String msg) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            OucLog.e(TAG, msg + " " + e.getMessage());
        }
    }

    public static void closeQuietly(AutoCloseable closeable, String msg) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            OucLog.e(TAG, msg + " " + e.getMessage());
        }
    }

    public static String readLine(BufferedReader reader) throws IOException {
        return reader.readLine();
    }

    /**
     * A line, or null at the end or on a read error.
     */
    public static String readLineSafely(BufferedReader reader) {
        try {
            return reader.readLine();
        } catch (IOException e) {
            OucLog.e(TAG, "readLineSafely " + e.getMessage());
            return null;
        }
    }
}
