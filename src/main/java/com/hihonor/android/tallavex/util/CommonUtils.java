package com.hihonor.android.tallavex.util;

import android.database.Cursor;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers the updater's flows share: closing cursors and streams, reading lines, device and
 * version facts.
 */
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static final Pattern NUMBER = Pattern.compile("\\d+");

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

    /**
     * Compares two version names by their number groups in order ("8.0.0.120" before "8.0.1.10",
     * "9.0.0.1(C00)" after "8.2.0.5"): negative, 0 or positive. A missing name is the lowest.
     */
    public static int compareVersion(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        Matcher left = NUMBER.matcher(first);
        Matcher right = NUMBER.matcher(second);
        while (true) {
            boolean hasLeft = left.find();
            boolean hasRight = right.find();
            if (!hasLeft || !hasRight) {
                return hasLeft ? 1 : (hasRight ? -1 : 0);
            }
            int diff = new BigInteger(left.group()).compareTo(new BigInteger(right.group()));
            if (diff != 0) {
                return diff;
            }
        }
    }
}
