/*
 * Sorts the install status that OvmodeStateReader reports by comparing it with fixed codes, and
 * records failed A/B installs in the app config under one key per package type. Each check reads
 * the status again rather than caching it, so two checks in a row can disagree if the state
 * changes between them.
 */
package com.hihonor.tallavex.vab.util;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * The state of an A/B (virtual A/B) update, read from the install-status table: none, installing,
 * or installed and waiting for the reboot into the new slot. Also keeps the versions whose A/B
 * install failed, one per package type.
 */
public final class VabUpdateUtils {
    private static final int STATUS_NONE = 0;

    private static final int STATUS_INSTALLING = 7;

    private static final int STATUS_WAIT_REBOOT = 8;

    private static final int STATUS_WAIT_REBOOT_FORCED = 21;

    private static final String FAIL_INFO_KEY = "vab_upgrade_fail_";

    private VabUpdateUtils() {
    }

    private static int queryStatus() {
        return OvmodeStateReader.getInstance().queryInstallStatus();
    }

    /**
     * An A/B update has been started and not yet cleared.
     */
    public static boolean hasPendingUpdate() {
        // Any status other than 0 counts, including 7, 8, 21 and codes this class does not name.
        return queryStatus() != STATUS_NONE;
    }

    public static boolean isUpdating() {
        return queryStatus() == STATUS_INSTALLING;
    }

    /**
     * Every package is installed to the other slot; a reboot finishes the update.
     */
    public static boolean isRebootRequired() {
        // Read once, so both comparisons see the same status.
        int status = queryStatus();
        return status == STATUS_WAIT_REBOOT || status == STATUS_WAIT_REBOOT_FORCED;
    }

    public static boolean isNeedReboot() {
        return isRebootRequired();
    }

    public static void addUpgradeFailInfo(long versionId, int versionType) {
        // The key is the prefix plus the type; for example, type 2 gives vab_upgrade_fail_2. A
        // later failure of the same type overwrites the earlier id.
        TallaVexApplication.getConfig().putLong(FAIL_INFO_KEY + versionType, versionId);
    }

    public static void clearUpgradeFailInfo(int versionType) {
        TallaVexApplication.getConfig().putLong(FAIL_INFO_KEY + versionType, 0L);
    }
}
