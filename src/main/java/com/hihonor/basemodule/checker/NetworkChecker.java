/*
 * Decides whether the current network is acceptable, as a link in a ConditionChecker chain. It
 * first requires that NetworkUtils reports a network as available. It then compares the configured
 * networkType code with the roaming network type that NetworkUtils returns for the application.
 */
package com.hihonor.basemodule.checker;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;

import ouc.update.UpdateServiceHelper;

public class NetworkChecker extends ConditionChecker {
    private static final String TAG = "HnUpdateService";

    /**
     * Required network code: -1 accepts any available network; 1, 2 and 4 need an exact match; 3
     * accepts 2, 3 or 4; any other value always fails.
     */
    private int networkType;

    public NetworkChecker(int networkType) {
        this.networkType = networkType;
    }

    @Override
    protected boolean isSatisfied() {
        // With no network available the check fails, even when networkType is -1.
        if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            LogUtil.logWarn(TAG, "network is not available");
            return false;
        }

        if (networkType == -1) {
            return true;
        }
        int currentNetworkType = NetworkUtils.getRoamingNetworkType(UpdateServiceHelper.getApplication());
        LogUtil.logInfo(TAG, "currentNetworkType: " + currentNetworkType);
        switch (networkType) {
            case 1:
                return currentNetworkType == 1;
            case 2:
                return currentNetworkType == 2;
            case 3:
                // For example, with networkType 3, a current type of 4 passes, while a current
                // type of 1 fails.
                return currentNetworkType == 3 || currentNetworkType == 2 || currentNetworkType == 4;
            case 4:
                return currentNetworkType == 4;
            default:
                return false;
        }
    }

    @Override
    public String getName() {
        return "Network";
    }
}
