/*
 * Static helpers that pass straight through to CotaManager for the COTA state a firmware check
 * reads and resets.
 */
package com.hihonor.android.tallavex.newUtils;

import android.content.Context;

/**
 * The COTA state a firmware check looks at and resets: a new COTA found, its install reminders,
 * a download not finished yet.
 */
public final class CotaStatusUtils {
    private CotaStatusUtils() {
    }

    public static void setStatusForNewCotaFound(Context context, int status) {
        CotaManager.setStatusForNewCotaFound(context, status);
    }

    public static void resetInstallRemindTimes() {
        CotaManager.resetInstallRemindTimes();
    }

    /**
     * A COTA version is known and its download has not completed.
     */
    public static boolean isCotaPendingDownload() {
        // Both conditions must hold; when no version id is known, && skips the completion check
        // and the result is false.
        return CotaManager.hasCotaVersionId() && !CotaManager.isCotaDownloadComplete();
    }
}
