/*
 * Copies an input stream into an output stream through an 8 KiB buffer while counting bytes, and
 * gives up as soon as the count passes the limit. Neither stream is closed here.
 */
package com.hihonor.android.tallavex.adapter;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into another up to a byte limit.
 */
public final class StreamCopier {
    private static final int BUFFER_SIZE = 8192;

    private StreamCopier() {
    }

    /**
     * False when the input is longer than limit bytes or a read or write fails.
     */
    public static boolean copyData(InputStream in, OutputStream out, long limit) {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                // The check comes before the write, so the chunk that crosses the limit is never
                // written, but earlier chunks stay in the output. With limit 10000, the first 8192
                // bytes are written, the next read brings the total to 16384 and the copy stops. A
                // stream of exactly limit bytes passes.
                if (total > limit) {
                    OucLog.error("StreamCopier", "copyData over limit " + limit);
                    return false;
                }
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            OucLog.error("StreamCopier", "copyData " + e.getMessage());
            return false;
        }
    }
}
