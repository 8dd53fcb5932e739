package com.hihonor.android.tallavex.util;

import android.content.Context;

import com.hihonor.basemodule.net.NetworkUtils;

/**
 * Values reports carry about the device's state.
 */
public final class ReportParams {
    private ReportParams() {
    }

    /**
     * Type of the active network (ConnectivityManager type), as the network utils read it.
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
