/*
 * A mutable holder of three report strings (category, event id and result), each with a getter and
 * a setter and no other logic.
 */
package com.hihonor.accessory.model.report;

/**
 * 上报数据类
 */
public class ReportInfo {
    /**
     * These fields are plain strings with no checks; a field that was never set returns null.
     */
    private String category;

    private String eventId;

    /**
     * Kept as text rather than a code, so no range is enforced.
     */
    private String result;

    public String getCategory() {
        return category;
    }

    public String getEventId() {
        return eventId;
    }

    public String getResult() {
        return result;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
