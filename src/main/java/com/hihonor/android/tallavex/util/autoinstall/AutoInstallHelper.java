/*
 * Reads back the comma-separated codes that an automatic install left in ConfigStore under
 * auto_install_result_codes, for the install reports. A missing key reads as an empty string.
 */
package com.hihonor.android.tallavex.util.autoinstall;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * State of the automatic (night or idle) install that the install reports carry.
 */
public final class AutoInstallHelper {
    /**
     * ConfigStore key of the codes an automatic install recorded, comma-separated.
     */
    public static final String KEY_RESULT_CODES = "auto_install_result_codes";

    private AutoInstallHelper() {
    }

    /**
     * The codes of the last automatic install; "" when the user installed by hand.
     */
    public static String getResultCodes() {
        return TallaVexApplication.getConfig().getString(KEY_RESULT_CODES, "");
    }
}
