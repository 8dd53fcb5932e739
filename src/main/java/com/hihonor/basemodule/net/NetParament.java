/*
 * Parcelable holder for network settings: user agent, proxy host and port as text, read/write
 * timeout, connect timeout, and the proxy and Wi-Fi flags. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order and types. CREATOR fills a new instance
 * through the package-private static setters. HttpClientHelper and NetworkRequest read the
 * timeouts as milliseconds.
 */
package com.hihonor.basemodule.net;

import android.os.Parcel;
import android.os.Parcelable;

public class NetParament implements Parcelable {
    public static final Creator<NetParament> CREATOR = new Creator<NetParament>() {
        /**
         * createFrom Parcel
         *
         * @param in param
         * @return NetParament
         */
        @Override
        public NetParament createFromParcel(Parcel in) {
            NetParament netParament = new NetParament();
            // Reads must follow writeToParcel's order exactly: user agent, proxy host, proxy port,
            // timeout, connection timeout, need-proxy, ignore-Wi-Fi. Reordering one side shifts
            // every later value.
            setUserAgent2(netParament, in.readString());
            setProxyHost2(netParament, in.readString());
            setProxyPort2(netParament, in.readString());
            setTimeout2(netParament, in.readInt());
            setConnectionTimeout2(netParament, in.readInt());
            // Parcel.readBoolean and writeBoolean exist only from Android API 29, so parcelling
            // needs that level.
            setNeedProxy2(netParament, in.readBoolean());
            setIgnoreWifiType2(netParament, in.readBoolean());
            return netParament;
        }

        /**
         * new Array
         *
         * @param size size
         * @return NetParament[]
         */
        @Override
        public NetParament[] newArray(int size) {
            return new NetParament[size];
        }
    };
    /**
     * Connect timeout in milliseconds, as HttpClientHelper and NetworkRequest apply it.
     */
    private int connectionTimeout;
    /**
     * Neither written to nor read from the Parcel, so a copy rebuilt by CREATOR has it false.
     */
    private boolean isCurrentPlmnSupportAutoDownload;
    private boolean isIgnoreWifiType;
    private boolean isNeedProxy;
    private String proxyHost;
    /**
     * Stored as text; this class does no parsing or range check on it.
     */
    private String proxyPort;
    /**
     * Read and write timeout in milliseconds, separate from connectionTimeout.
     */
    private int timeout;
    private String userAgent;

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * get ConnectionTimeout
     *
     * @return ConnectionTimeout
     */
    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    /**
     * get ProxyHost
     *
     * @return ProxyHost
     */
    public String getProxyHost() {
        return this.proxyHost;
    }

    /**
     * get proxyPort
     *
     * @return proxyPort
     */
    public String getProxyPort() {
        return this.proxyPort;
    }

    /**
     * get timeout
     *
     * @return timeout
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * get UserAgent
     *
     * @return UserAgent
     */
    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * isCurrentPlmnSupportAutoDownload
     *
     * @return isCurrentPlmnSupportAutoDownload
     */
    public boolean isCurrentPlmnSupportAutoDownload() {
        return this.isCurrentPlmnSupportAutoDownload;
    }

    /**
     * IsIgnoreWifiType
     *
     * @return IsIgnoreWifiType
     */
    public boolean isIgnoreWifiType() {
        return this.isIgnoreWifiType;
    }

    /**
     * isNeedProxy
     *
     * @return isNeedProxy
     */
    public boolean isNeedProxy() {
        return this.isNeedProxy;
    }

    /**
     * set ConnectionTimeout
     *
     * @param connectionTimeout connectionTimeout
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // No range check is made: zero or negative values are stored as given.
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * set CurrentPlmnSupportAutoDownload
     *
     * @param isCurrentPlmnSupportAutoDownload isCurrentPlmnSupportAutoDownload
     */
    public void setCurrentPlmnSupportAutoDownload(boolean isCurrentPlmnSupportAutoDownload) {
        this.isCurrentPlmnSupportAutoDownload = isCurrentPlmnSupportAutoDownload;
    }

    /**
     * setIgnoreWifiType
     *
     * @param isIgnoreWifiType isIgnoreWifiType
     */
    public void setIgnoreWifiType(boolean isIgnoreWifiType) {
        this.isIgnoreWifiType = isIgnoreWifiType;
    }

    /**
     * set is NeedProxy
     *
     * @param isNeedProxy isNeedProxy
     */
    public void setNeedProxy(boolean isNeedProxy) {
        this.isNeedProxy = isNeedProxy;
    }

    /**
     * setProxyHost
     *
     * @param proxyHost proxyHost
     */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * setProxyPort
     *
     * @param proxyPort proxyPort
     */
    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * setTimeout
     *
     * @param timeout timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * setUserAgent
     *
     * @param userAgent userAgent
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Writes seven fields in the order CREATOR reads them back; isCurrentPlmnSupportAutoDownload
     * is left out.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null strings are allowed: Parcel.writeString records null, and readString returns it as
        // null.
        parcel.writeString(this.userAgent);
        parcel.writeString(this.proxyHost);
        parcel.writeString(this.proxyPort);
        parcel.writeInt(this.timeout);
        parcel.writeInt(this.connectionTimeout);
        parcel.writeBoolean(this.isNeedProxy);
        parcel.writeBoolean(this.isIgnoreWifiType);
    }

    /**
     * setConnectionTimeout2
     *
     * @param netParament       netParament
     * @param connectionTimeout connectionTimeout
     */
    static void setConnectionTimeout2(NetParament netParament, int connectionTimeout) {
        // Static setters that CREATOR uses while rebuilding an instance; they assign fields
        // directly, without validation.
        netParament.connectionTimeout = connectionTimeout;
    }

    /**
     * setIgnoreWifiType2
     *
     * @param netParament    netParament
     * @param isIgnoreWifiType isIgnoreWifiType
     */
    static void setIgnoreWifiType2(NetParament netParament, boolean isIgnoreWifiType) {
        netParament.isIgnoreWifiType = isIgnoreWifiType;
    }

    /**
     * setNeedProxy2
     *
     * @param netParament  netParament
     * @param isNeedProxy isNeedProxy
     */
    static void setNeedProxy2(NetParament netParament, boolean isNeedProxy) {
        netParament.isNeedProxy = isNeedProxy;
    }

    /**
     * setProxyHost2
     *
     * @param netParament netParament
     * @param proxyHost proxyHost
     */
    static void setProxyHost2(NetParament netParament, String proxyHost) {
        netParament.proxyHost = proxyHost;
    }

    static void setProxyPort2(NetParament netParament, String proxyPort) {
        netParament.proxyPort = proxyPort;
    }

    static void setTimeout2(NetParament netParament, int timeout) {
        netParament.timeout = timeout;
    }

    static void setUserAgent2(NetParament netParament, String userAgent) {
        netParament.userAgent = userAgent;
    }
}
