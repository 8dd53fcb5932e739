/*
 * Space and file checks for the COTA app install: two delegate to CotaUtils, and
 * isSpaceEnoughToInstall compares the usable bytes of the data partition.
 */
package com.hihonor.android.tallavex.cota2;

import android.os.Environment;

/**
 * Space questions of the COTA app install.
 */
public final class CotaAppUtils {
    private CotaAppUtils() {
    }

    /**
     * @return the bytes the selected apps need
     */
    public static long getRequiredSpace() {
        return CotaUtils.getRequiredSpace();
    }

    /**
     * @return true when the data partition has more free bytes than asked
     */
    public static boolean isSpaceEnoughToInstall(long needed) {
        // The comparison is strictly greater: with exactly the needed bytes free, e.g. 500 free
        // for 500 needed, the answer is false.
        return Environment.getDataDirectory().getUsableSpace() > needed;
    }

    /**
     * @return true when a selected app's file is downloaded
     */
    public static boolean isCotaAppFileExists() {
        return CotaUtils.isCotaAppFileExists();
    }
}
