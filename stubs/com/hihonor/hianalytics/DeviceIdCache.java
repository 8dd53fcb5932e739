// Stand-in for the vendor analytics SDK's settings holder com.hihonor.hianalytics.DeviceIdCache:
// the identifiers read so far and the SDK's app settings, as set.
package com.hihonor.hianalytics;

import android.content.Context;

public class DeviceIdCache {
    private String imei = "";

    private String sn = "";

    private String key = "";

    private String udid = "";

    private String userId = "";

    private String channel = "";

    private String[] channels = new String[0];

    private String region = "";

    private boolean enabled = true;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannels(String[] channels) {
        this.channels = channels;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Uploading is allowed while the SDK is enabled. */
    public boolean isUploadAllowed() {
        return enabled;
    }

    public boolean isTracking() {
        return enabled;
    }

    public Context getContext() {
        return AppInfoDelegate.getContext();
    }

    public String getAppId() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }

    public String getProcessName() {
        return getAppId();
    }

    public String getAppKey() {
        return "";
    }

    public String getAppVersion() {
        return "";
    }

    public int getVersionCode() {
        return 0;
    }

    public String getSdkVersion() {
        return "";
    }

    public int getLogLevel() {
        return android.util.Log.INFO;
    }

    public String getDeviceId() {
        return udid;
    }

    public String getHostName() {
        return "";
    }

    public String[] getBlockedTags() {
        return new String[0];
    }

    public boolean isBackground() {
        return false;
    }
}
