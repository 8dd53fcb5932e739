/*
 * Plain mutable holder for one install session's parameters, filled by setters and read back
 * unchanged by getters. No setter validates its value, so priority, for example, may hold any int,
 * not only 1 to 3. The lists and the map are stored and returned by reference, so a caller that
 * changes them after setting also changes what this holder returns.
 */
package app.settings;

import java.util.List;
import java.util.Map;

/**
 * The parameters of one APK install session: the package (title), the install flags (version),
 * the action (priority: 1 install, 2 uninstall splits, 3 uninstall splits urgently), the
 * originating uid (limit), rollback (enabled), the split names (tags), the APK files (names) and
 * the expected version of each split (counters).
 */
public class ConfigHolder {
    private String title;

    private int version;

    private int priority;

    private int limit;

    private boolean enabled;

    private List<String> tags;

    private List<String> names;

    /**
     * Holds a Long per split name. A split missing from the map yields null from get, not 0.
     */
    private Map<String, Long> counters;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public Map<String, Long> getCounters() {
        return counters;
    }

    public void setCounters(Map<String, Long> counters) {
        this.counters = counters;
    }
}
