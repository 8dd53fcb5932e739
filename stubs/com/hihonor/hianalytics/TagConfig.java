// Stand-in for the vendor analytics SDK's tag config com.hihonor.hianalytics.TagConfig: the settings
// of one reporting tag and its items by event type.
package com.hihonor.hianalytics;

import java.util.HashMap;
import java.util.Map;

public class TagConfig {
    private final Map<String, ConfigItem> items = new HashMap<>();

    private String value = "";

    private String name = "";

    private String key = "";

    private String type = "";

    private String mode = "";

    private String data = "";

    public ConfigItem getItem(String type) {
        return items.get(type);
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setData(String data) {
        this.data = data;
    }
}
