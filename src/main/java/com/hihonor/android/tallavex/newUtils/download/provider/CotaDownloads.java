/*
 * Constants for reaching the COTA download table: its content Uri, and a check that sorts status
 * codes. Callers query CONTENT_URI and test each row's status with Status.isCompleted.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.net.Uri;

/**
 * Contract of the COTA download table served by CotaUpdateProvider (authority hwcota_download).
 */
public final class CotaDownloads {
    private CotaDownloads() {
    }

    /**
     * The download table.
     */
    public static final class Impl {
        /** Uri of the download table. */
        public static final Uri CONTENT_URI = Uri.parse("content://hwcota_download/download");

        private Impl() {
        }
    }

    /**
     * Download status codes: 1xx pending/running, 2xx success, 4xx/5xx failed.
     */
    public static final class Status {
        private Status() {
        }

        /**
         * @return true for a finished download, successful or not
         */
        public static boolean isCompleted(int status) {
            // The range is half-open, 200 to 599: 200 and 404 count as completed, while 190 and
            // 600 do not.
            return status >= 200 && status < 600;
        }
    }
}
