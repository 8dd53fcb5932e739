/*
 * Maps type names to small integer codes and compresses byte arrays in memory with Deflate.
 */
package com.hihonor.hianalytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public final class DeflateUtil {
    /**
     * Maps preins to 2, maint to 1 and anything else to 0, null included; comparing from the
     * literal side keeps a null type from throwing.
     */
    public static int getTypeCode(String type) {
        if ("preins".equals(type)) {
            return 2;
        }
        return "maint".equals(type) ? 1 : 0;
    }

    private static void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                HaLog.error("StreamUtil", "closeStream(): Exception: close OutputStream error!");
            }
        }
    }

    /**
     * finish() must come before the loop or finished() never turns true. Each pass appends exactly
     * the bytes deflate wrote into the 1024-byte buffer, and end() then frees the Deflater's
     * native memory.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            byteArrayOutputStream.write(buffer, 0, deflater.deflate(buffer));
        }
        byte[] result = byteArrayOutputStream.toByteArray();
        deflater.end();
        closeStream(byteArrayOutputStream);
        return result;
    }
}
