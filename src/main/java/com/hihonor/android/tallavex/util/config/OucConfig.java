/*
 * Reads the delivered service configuration out of the shared ConfigStore. Every getter prefixes
 * its key and returns a built-in default until that key is written. It keeps no values of its own,
 * so instances are cheap and always reflect the store's current contents.
 */
package com.hihonor.android.tallavex.util.config;

/**
 * The update service's delivered configuration (network timeouts, COTA download limits, report
 * url), kept in the config store under "ouc_config.*" keys; each value has a default until the
 * configuration arrives.
 */
public class OucConfig {
    /**
     * Keeps these keys apart from ConfigStore's own; for example, "valid" is stored as
     * "ouc_config.valid".
     */
    private static final String PREFIX = "ouc_config.";

    private final ConfigStore store;

    public OucConfig(ConfigStore store) {
        this.store = store;
    }

    /**
     * @return true once a configuration was delivered
     */
    public boolean isConfigValid() {
        return store.getBoolean(PREFIX + "valid", false);
    }

    public int getConnectionTimeout() {
        return store.getInt(PREFIX + "connection_timeout", 30000);
    }

    public int getSocketTimeout() {
        return store.getInt(PREFIX + "socket_timeout", 30000);
    }

    /**
     * @return the port of the carrier's free-download proxy, "" when none
     */
    public String getFreeDownloadProxyPort() {
        return store.getString(PREFIX + "free_download_proxy_port", "");
    }

    public boolean isForcedWifiForCota() {
        return store.getBoolean(PREFIX + "forced_wifi_cota", false);
    }

    /**
     * @return the COTA volume (MiB) that may be downloaded over mobile data, 0 when none
     */
    public int getDownloadLimitSizeCota() {
        return store.getInt(PREFIX + "download_limit_size_cota", 0);
    }

    /**
     * @return hours between COTA/para checks
     */
    public int getUpdateCotaParaInterval() {
        // 24 when not delivered, so one check a day.
        return store.getInt(PREFIX + "update_cota_para_interval", 24);
    }

    public String getUpdateReportUrl() {
        return store.getString(PREFIX + "update_report_url", "");
    }

    /**
     * Space kept free beside a download, in MB.
     */
    public long getReservedSpaceMb() {
        // 100 when not delivered.
        return store.getLong(PREFIX + "reserved_space_mb", 100L);
    }
}
