/*
 * Abstract base for an analytics event: it holds the event's string fields and a creation time.
 * The static addEvent groups events into a map under a tag key, creating each list on first use.
 * copyTo copies the string fields into another event.
 */
package com.hihonor.hianalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AnalyticsEvent {

    protected String eventId;

    protected String sessionId;

    protected String tag;

    protected String content;

    protected String category;

    protected String eventName;

    protected String source;

    protected String appId;

    protected long createTime;

    /**
     * createTime starts at 0. No setter is declared here, so only code that can reach the
     * protected field can change it.
     */
    protected AnalyticsEvent() {
        this.createTime = 0L;
    }

    /**
     * Appends the event to the list under fromTag. If no list exists yet, a new one is created,
     * and the put stores it. For example, adding e1 then e2 under "t" to an empty map gives {"t":
     * [e1, e2]}. When the list already exists, the put just stores the same list again.
     */
    public static void addEvent(Map<String, List<AnalyticsEvent>> storeData, AnalyticsEvent event, String fromTag) {
        List<AnalyticsEvent> list = storeData.get(fromTag);
        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(event);
        storeData.put(fromTag, list);
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Copies the eight string fields, including tag, but not createTime, so the target keeps its
     * own creation time. A null target is ignored.
     */
    public void copyTo(AnalyticsEvent event) {
        if (event == null) {
            return;
        }

        event.setEventId(getEventId());
        event.setEventName(getEventName());
        event.setSource(getSource());
        event.setContent(getContent());
        event.setSessionId(getSessionId());
        event.setTag(getTag());
        event.setCategory(getCategory());
        event.setAppId(getAppId());
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return this.eventName;
    }
}
