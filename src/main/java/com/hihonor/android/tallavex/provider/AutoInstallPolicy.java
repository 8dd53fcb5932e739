/*
 * Reports whether the currently active network claims internet capability.
 */
package com.hihonor.android.tallavex.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * When the app may download and install by itself: the network it needs.
 */
public final class AutoInstallPolicy {
    private AutoInstallPolicy() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return false;
        }
        // With no active network the capabilities come back null and the result is false.
        // NET_CAPABILITY_INTERNET only means the network claims internet access, not that it has
        // been validated.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
