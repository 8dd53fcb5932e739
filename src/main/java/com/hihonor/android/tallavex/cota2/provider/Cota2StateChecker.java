/*
 * Answers three layered questions about the COTA app list. The enabled check reads only the system
 * switch. The active and valid checks also need stored app rows or a recorded version id, and they
 * skip the database when COTA is off.
 */
package com.hihonor.android.tallavex.cota2.provider;

import com.hihonor.android.tallavex.newUtils.CotaSettings;

/**
 * Whether the COTA app list (cota2) is in use on this device.
 */
public class Cota2StateChecker {
    private Cota2StateChecker() {
    }

    /**
     * @return true when COTA is switched on, so the app table is watched
     */
    public static boolean isCota2Enabled() {
        return CotaSettings.getInstance().isCotaSystemPropEnabled();
    }

    /**
     * @return true when COTA is on and an app list is stored
     */
    public static boolean isCota2Active() {
        return isCota2Enabled() && ApkDataAccess.hasLocalApkRecords();
    }

    /**
     * @return true when COTA is on and an app list was installed before
     */
    public static boolean isCota2Valid() {
        return isCota2Enabled() && ApkDataAccess.hasCotaVersionId();
    }
}
