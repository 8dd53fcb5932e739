/*
 * Package-private wrappers over the base module's class of the same name, so the download classes
 * here call it unqualified. The roaming check goes through isNetworkRoaming2.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.content.Context;

/**
 * Network state as the COTA download service asks for it.
 */
final class NetworkUtils {
    private NetworkUtils() {
    }

    static boolean isNetworkAvailable(Context context) {
        // Fully qualified because this class's own name shadows the base module's.
        return com.hihonor.basemodule.net.NetworkUtils.isNetworkAvailable(context);
    }

    static boolean isNetworkRoaming(Context context) {
        return com.hihonor.basemodule.net.NetworkUtils.isNetworkRoaming2(context);
    }
}
