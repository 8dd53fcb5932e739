/*
 * Plain mutable holder for a name, tag, string value and timestamp, with no validation or
 * behaviour beyond getters and setters.
 */
package com.hihonor.hianalytics;

public class ValueRecord {
    private String name;
    private String tag;
    /**
     * Starts at 0 until setTimestamp is called, while the string fields stay null until set.
     */
    private long timestamp = 0;
    private String value;

    public String getValue() {
        return this.value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
