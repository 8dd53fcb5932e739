/*
 * Builds the content uris of the download provider's tables from one authority, so the provider
 * and its callers use identical strings.
 */
package com.hihonor.android.tallavex.provider;

import android.net.Uri;

/**
 * The uris of UpdateDbProvider's tables (authority tallavex_download).
 */
public final class DownloadContract {
    public static final String AUTHORITY = "tallavex_download";

    private static final String BASE = "content://" + AUTHORITY + "/";

    private DownloadContract() {
    }

    /**
     * The firmware table: one row for each package of the version found by the last check.
     */
    public static final class FirmwareColumns {
        public static final Uri CONTENT_URI = Uri.parse(BASE + "firmware");

        /**
         * The same table as the package tree's former name kept it.
         */
        public static final Uri ALT_CONTENT_URI = Uri.parse("content://hnouc_download/firmware");

        private FirmwareColumns() {
        }
    }

    /**
     * The report table.
     */
    public static final class ReportColumns {
        public static final Uri CONTENT_URI = Uri.parse(BASE + "report");

        private ReportColumns() {
        }
    }
}
