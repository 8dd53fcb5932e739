package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.net.NetworkUtils;

/**
 * The network type the update downloads see, and which notifier style they use.
 */
public final class NetworkTypeHelper {
    private NetworkTypeHelper() {
    }

    /**
     * @return the current network type (NetworkUtils.NET_TYPE_*)
     */
    public static int getNetworkType() {
        return NetworkUtils.getNetworkType(TallaVexApplication.getContext());
    }

    /**
     * @return true when downloads use the system notifier: the updater's own style is used only
     *     while the updater's screen is in front
     */
    public static boolean useSystemNotifier() {
        return !TallaVexApplication.getAppConfig().isForeground();
    }
}
