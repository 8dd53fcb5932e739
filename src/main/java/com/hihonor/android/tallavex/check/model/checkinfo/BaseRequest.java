/*
 * Holds what every check request shares: the DependCheckInfo it reads from, a target url that
 * subclasses assign, and the enabled and retry flags. Each subclass turns the info into a request
 * body through buildPayload.
 */
package com.hihonor.android.tallavex.check.model.checkinfo;

import java.util.Collections;
import java.util.Map;

/**
 * 基础body
 */
public abstract class BaseRequest {
    protected String url;

    /**
     * Starts true and retry starts false, so a new request is active and not retried until a
     * setter changes it.
     */
    private boolean enabled = true;

    private boolean needRetry = false;

    protected DependCheckInfo info;

    public BaseRequest(DependCheckInfo info) {
        this.info = info;
    }

    public abstract String buildPayload();

    /**
     * 如果请求有其他需要续写方法，都可放到这里，目前没有
     *
     * @return Map<String, String>
     */
    public Map<String, String> getExtraParams() {
        // Collections.emptyMap is immutable, so callers must not add entries to the map returned
        // here.
        return Collections.emptyMap();
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }
}
