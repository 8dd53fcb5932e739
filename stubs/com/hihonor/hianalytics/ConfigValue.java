// Stand-in for the vendor analytics SDK's config value com.hihonor.hianalytics.ConfigValue: the
// value of one config item and its flags.
package com.hihonor.hianalytics;

public class ConfigValue {
    private String value = "";

    private String name = "";

    private String description = "";

    private String category = "";

    private boolean enabled;

    private boolean active;

    private boolean visible;

    private boolean deprecated;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDeprecated() {
        return deprecated;
    }
}
