/*
 * Maps the device's active connection to a small integer kind using the application-wide
 * ConnectivityManager, and logs each outcome under the same tag. Checks run in order: mobile, then
 * Wi-Fi, then Ethernet. Anything else, including having no active network, falls back to 0.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.DeviceUtils;

/**
 * Network Type Util.
 *
 */
public class NetworkTypeUtil {

    /**
     * Private so the class is used only through its static method.
     */
    private NetworkTypeUtil() {
    }

    /**
     * @brief get Network Kind
     *
     * @return 0 for none or other network, 1 for mobile, 3 for wifi, 4 for wired network
     */
    public static int getNetworkKind() {
        ConnectivityManager myConnectivityManager = (ConnectivityManager) TallaVexApplication.
                getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (myConnectivityManager == null) {
            LogUtil.logDebug("Plugin_OUC", "couldn't get connectivity manager");
            return 0;
        }
        NetworkInfo myNetworkInfo = myConnectivityManager.getActiveNetworkInfo();
        // A null active network fails every typed branch and ends in the final 0 case.
        if (myNetworkInfo != null && myNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            LogUtil.logDebug("Plugin_OUC", "using mobile network");
            return 1;
        } else if (myNetworkInfo != null && myNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            LogUtil.logDebug("Plugin_OUC", "using wifi network");
            // Wi-Fi is reported as 1, the same value as mobile, when NetworkUtils.getWifiType
            // returns 1, and as 3 otherwise.
            return NetworkUtils.getWifiType(TallaVexApplication.getInstance()) == 1
                    ? 1 : 3;
        } else if (DeviceUtils.isSmartHome() && myNetworkInfo != null
                && myNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            // Ethernet counts as 4 only on smart-home devices; elsewhere it falls through to 0.
            LogUtil.logDebug("Plugin_OUC", "wired network");
            return 4;
        } else {
            LogUtil.logDebug("Plugin_OUC", "using other network");
            return 0;
        }

    }
}
