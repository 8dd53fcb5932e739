// Stand-in for the vendor analytics SDK's A/B test holder com.hihonor.hianalytics.PrivacyCssBuilder:
// the experiments read from the cache and the load state.
package com.hihonor.hianalytics;

import java.util.HashMap;
import java.util.Map;

public final class PrivacyCssBuilder {
    private static final PrivacyCssBuilder INSTANCE = new PrivacyCssBuilder();

    private volatile Map<String, String> experiments = new HashMap<>();

    private volatile boolean cacheLoaded;

    private volatile boolean loading;

    private PrivacyCssBuilder() {
    }

    public static PrivacyCssBuilder getInstance() {
        return INSTANCE;
    }

    public void setExperiments(Map<String, String> experiments) {
        this.experiments = experiments;
    }

    public void setCacheLoaded(boolean cacheLoaded) {
        this.cacheLoaded = cacheLoaded;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
