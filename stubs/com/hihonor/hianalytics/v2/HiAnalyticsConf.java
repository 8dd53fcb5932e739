// Stand-in for the vendor analytics SDK's configuration (com.hihonor.hianalytics.v2): keeps the
// app id and collect URLs that HiAnalytics uses.
package com.hihonor.hianalytics.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class HiAnalyticsConf {
    static volatile HiAnalyticsConf current;

    final String appId;

    final Map<Integer, String> collectUrls;

    private HiAnalyticsConf(Builder builder) {
        this.appId = builder.appId;
        this.collectUrls = new HashMap<>(builder.collectUrls);
    }

    /** Collects the settings; create() makes them the ones in use. */
    public static final class Builder {
        private final Map<Integer, String> collectUrls = new HashMap<>();

        private String appId;

        public Builder(Context context) {
        }

        public Builder setCollectURL(int type, String url) {
            collectUrls.put(type, url);
            return this;
        }

        public Builder setAppID(String appId) {
            this.appId = appId;
            return this;
        }

        public void create() {
            current = new HiAnalyticsConf(this);
        }
    }
}
