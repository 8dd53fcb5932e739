/*
 * Answers whether the COTA app list is fully installed by asking ApkDataAccess; it keeps no state
 * of its own.
 */
package com.hihonor.android.tallavex.newUtils;

import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;

/**
 * State of the COTA app list as the COTA flow asks for it.
 */
public final class CotaApkHelper {
    private CotaApkHelper() {
    }

    /**
     * @return true when every app of the list is installed at its offered version
     */
    public static boolean isApkListInstalled() {
        return ApkDataAccess.isApkListInstalled();
    }
}
