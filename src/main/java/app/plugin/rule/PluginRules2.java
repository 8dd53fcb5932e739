/*
 * Holds a primary and a secondary list of plugin rules, set and read as given, and merges them
 * into one list on request.
 */
package app.plugin.rule;

import com.hihonor.basedata.bl.request.plugin.PluginRule;

import java.util.ArrayList;
import java.util.List;

public class PluginRules2 {
    private List<PluginRule> primaryRules;
    private List<PluginRule> secondaryRules;

    public List<PluginRule> getAllRules() {

        // A new list is built on each call, primary rules first and then secondary. A null list is
        // skipped, so with both null the result is empty rather than null.
        List<PluginRule> allRules = new ArrayList<>();
        List<PluginRule> tmpRule = getPrimaryRules();
        if (tmpRule != null) {
            allRules.addAll(tmpRule);
        }

        tmpRule = getSecondaryRules();
        if (tmpRule != null) {
            allRules.addAll(tmpRule);
        }
        return allRules;
    }

    public List<PluginRule> getPrimaryRules() {
        return primaryRules;
    }

    public List<PluginRule> getSecondaryRules() {
        return secondaryRules;
    }

    public void setPrimaryRules(List<PluginRule> primaryRules) {
        this.primaryRules = primaryRules;
    }

    public void setSecondaryRules(List<PluginRule> secondaryRules) {
        this.secondaryRules = secondaryRules;
    }

}
