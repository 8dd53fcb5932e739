package com.hihonor.android.tallavex.cloudrom.utils;

import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

/**
 * Cloud ROM helpers: the state of the PMS scan that installs the cloud ROM apps.
 */
public final class CloudRomUtils {
    private CloudRomUtils() {
    }

    /**
     * Marks the scan this app started as over; a later install-finish broadcast is then not
     * this app's.
     */
    public static void setPmsScanningFinish(boolean isFinish) {
        TallaVexLog.info("CLOUD_OUC", "setPmsScanningFinish " + isFinish);
        if (isFinish) {
            BooleanTypeConfigEnum.PMS_SCANNING_BY_TALLAVEX.writeValue(false);
        }
    }
}
