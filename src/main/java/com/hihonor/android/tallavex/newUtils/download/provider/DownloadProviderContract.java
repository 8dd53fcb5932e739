/*
 * Names one content Uri two ways, TaskTable.contentUri and Entries.uri, so queries by task and
 * queries by state hit the same table.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.net.Uri;

/**
 * Uris of the COTA component table (the atl table of CotaUpdateProvider).
 */
public final class DownloadProviderContract {
    private DownloadProviderContract() {
    }

    /**
     * The component (task) rows: one per COTA package, with its download state.
     */
    public static final class TaskTable {
        /** Uri of the component table. */
        public static final Uri contentUri = Uri.parse("content://hwcota_download/atl");

        private TaskTable() {
        }
    }

    /**
     * The same rows, as queried by state.
     */
    public static final class Entries {
        /** Uri of the component table. */
        public static final Uri uri = TaskTable.contentUri;

        private Entries() {
        }
    }
}
