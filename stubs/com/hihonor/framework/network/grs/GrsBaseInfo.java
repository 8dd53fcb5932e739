// Stand-in for the vendor's network-routing SDK request info com.hihonor.framework.network.grs.GrsBaseInfo:
// the app name and service country a route is asked for.
package com.hihonor.framework.network.grs;

public class GrsBaseInfo {
    private String appName;

    private String serCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }
}
