/*
 * Hashes two strings plus the current time with SHA-256 and hands the digest and that time to a
 * callback.
 */
package com.hihonor.hianalytics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestGenerator {

    public interface DigestCallback {
        void onDigest(long timestamp, byte[] digest);
    }

    /**
     * The input is prefix, suffix and decimal millisecond time joined, e.g. "a", "b" at 1000 gives
     * "ab1000" in UTF-8. Passing the same timestamp to onDigest lets the receiver rebuild the
     * input; with a null callback the digest is dropped.
     */
    public static void generateDigest(String prefix, String suffix, DigestCallback digestCallback) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        long currentTimeMillis = System.currentTimeMillis();
        String input = prefix + suffix + currentTimeMillis;
        try {
            byte[] digest = instance.digest(input.getBytes("UTF-8"));
            if (digestCallback != null) {
                digestCallback.onDigest(currentTimeMillis, digest);
            }
        } catch (UnsupportedEncodingException e) {
            HaLog.error("Generator", "getHmac(): UnsupportedEncodingException: Exception when writing the log file.");
        }
    }
}
