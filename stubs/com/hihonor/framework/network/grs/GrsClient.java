// Stand-in for the vendor's network-routing SDK client com.hihonor.framework.network.grs.GrsClient:
// every service of every country routes to the app's update server (the server URL setting).
package com.hihonor.framework.network.grs;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;

public class GrsClient {
    public GrsClient(Context context, GrsBaseInfo baseInfo) {
    }

    public String synGetGrsUrl(String serviceName, String key) {
        return TallaVexApplication.getSettings() == null ? "" : TallaVexApplication.getSettings().getServerUrl();
    }
}
