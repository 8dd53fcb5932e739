/*
 * Passes straight through to the combined status of the selected apps.
 */
package com.hihonor.android.tallavex.cota2.provider;

/**
 * The combined state of the COTA app list, for flows that wait on it (5 = all apps verified).
 */
public final class Cota2StateProvider {
    private Cota2StateProvider() {
    }

    public static int getCota2State() {
        return ApkStatusHelper.getApkStatus();
    }
}
