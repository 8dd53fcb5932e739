// Stand-in for the vendor analytics SDK's config item com.hihonor.hianalytics.ConfigItem: one event
// type's settings within a tag (oper, maint, preins, diffprivacy).
package com.hihonor.hianalytics;

import java.util.Map;

public class ConfigItem {
    private final ConfigValue configValue = new ConfigValue();

    private String value = "";

    private String name = "";

    private String type = "";

    private String source = "";

    private String extra = "";

    private String raw = "";

    private String url = "";

    private String label = "";

    private String data = "";

    private Map<String, String> map;

    private int level = 7;

    private int priority = 10;

    private long timestamp;

    private boolean enabled = true;

    private boolean optional;

    private boolean required;

    public ConfigValue getConfigValue() {
        return configValue;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getExtra() {
        return extra;
    }

    public String getRaw() {
        return raw;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public int getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }

    public long getTime() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isRequired() {
        return required;
    }
}
