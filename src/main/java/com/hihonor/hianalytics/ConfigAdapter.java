/*
 * Adapts an AnalyticsEvent to ContextInitializer: buildSnapshot copies eight of the event's fields
 * into a new OvmodeStateReader, and isInRange passes the event id and bounds to IoUtils. Each call
 * reads the source afresh, so results reflect the event at call time.
 */
package com.hihonor.hianalytics;

/**
 * ConfigAdapter
 */
public class ConfigAdapter implements ContextInitializer {
    private AnalyticsEvent source;

    /**
     * ConfigAdapter constructor
     *
     * @param source config source
     */
    public ConfigAdapter(AnalyticsEvent source) {
        this.source = source;
    }

    /**
     * buildSnapshot
     *
     * @return OvmodeStateReader
     */
    @Override
    public OvmodeStateReader buildSnapshot() {
        // A new reader is built on every call, and the source event itself is not modified.
        OvmodeStateReader result = new OvmodeStateReader();
        result.setSessionId(source.getSessionId());
        result.setTag(source.getTag());
        result.setEventId(source.getEventId());
        result.setContent(source.getContent());
        result.setCategory(source.getCategory());
        result.setSource(source.getSource());
        result.setEventName(source.getEventName());
        result.setAppId(source.getAppId());
        return result;
    }

    /**
     * isInRange
     *
     * @param min lower bound
     * @param max upper bound
     * @return boolean
     */
    @Override
    public boolean isInRange(long min, long max) {
        return IoUtils.isInRange(source.getEventId(), min, max);
    }
}
