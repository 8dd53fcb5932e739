/*
 * Lazily created singleton that holds cached events, grouped first by a storage key and then by
 * tag. setUpgradeData installs the map and an appId and must be called before upgrade; otherwise
 * upgrade only logs a warning. upgrade turns a tag into one or more storage keys. For each key
 * with data, it queues an UpgradeEventsTask through IoUtils.execute and then removes that key from
 * the map. Each task sends one report per tag list through ReportSender.
 */
package com.hihonor.hianalytics;

import java.util.List;
import java.util.Map;

public class UpgradeDataManager {

    private static UpgradeDataManager instance;

    private Map<String, Map<String, List<AnalyticsEvent>>> upgradeData;
    private String appId;

    /**
     * The first check has no lock. ensureInstance checks again while holding the class lock, so
     * concurrent first callers still get a single instance.
     */
    public static UpgradeDataManager getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    /**
     * A missing or empty entry is only logged and the map stays unchanged. Otherwise the task
     * keeps a reference to the inner map, so removing the outer key afterwards does not take data
     * away from the queued task.
     */
    private void removeSpKeyData(String spKey, Map<String, String> requestProperty) {
        Map<String, List<AnalyticsEvent>> instanceData = upgradeData.get(spKey);
        if (instanceData == null || instanceData.size() <= 0) {
            HaLog.info("UpgradeDataManager", "instanceData is null，not have this spKey data,"
                    + "or instanceData size == 0," + spKey);
            return;
        }

        // The stored appId goes into the task's sdkVersion parameter, which the task forwards to
        // ReportSender in that position.
        IoUtils.execute(new UpgradeEventsTask(instanceData, spKey, appId, requestProperty));
        HaLog.info("UpgradeDataManager", "remove instance data , spkey: " + spKey);
        upgradeData.remove(spKey);
    }

    /**
     * Stores the caller's map reference and replaces any earlier map. Later upgrade calls remove
     * keys from this same map.
     */
    public void setUpgradeData(Map<String, Map<String, List<AnalyticsEvent>>> upgradeData, String appId) {
        this.upgradeData = upgradeData;
        HaLog.info("UpgradeDataManager", "upgradeData size: " + upgradeData.size());
        this.appId = appId;
    }

    // Sends and drops the cached data stored under each event-type key of the given tag.
    public synchronized void upgrade(String spKey, Map<String, String> requestProperty) {
        if (upgradeData == null) {
            HaLog.warn("UpgradeDataManager", "upgradeData is null");
            return;
        }

        // For example, spKey "abc" processes "abc-oper", then "abc-maint", then "abc-diffprivacy".
        // The key "_default_config_tag" is processed as-is, with no suffix.
        if (!"_default_config_tag".equals(spKey)) {
            removeSpKeyData(spKey + "-oper", requestProperty);

            removeSpKeyData(spKey + "-maint", requestProperty);

            removeSpKeyData(spKey + "-diffprivacy", requestProperty);
            return;
        }
        removeSpKeyData("_default_config_tag", requestProperty);
    }

    /**
     * Runs through IoUtils.execute with data that upgrade has already taken out of the shared map.
     */
    public static class UpgradeEventsTask implements ReadTask {
        private Map<String, List<AnalyticsEvent>> instanceData;
        private String spKey;
        private String sdkVersion;
        private Map<String, String> requestProperty;

        UpgradeEventsTask(Map<String, List<AnalyticsEvent>> instanceData, String spKey,
                          String sdkVersion, Map<String, String> requestProperty) {
            this.instanceData = instanceData;
            this.spKey = spKey;
            this.sdkVersion = sdkVersion;
            this.requestProperty = requestProperty;
        }

        @Override
        public void run() {

            HaLog.info("UpgradeDataManager", "UpgradeEventsTask is running");
            // Each entry is a tag and its event list. The list is copied into an array of the same
            // size, and a separate ReportSender is built and sent for each tag.
            for (Map.Entry<String, List<AnalyticsEvent>> tmpEntry : this.instanceData.entrySet()) {
                AnalyticsEvent[] eventArray = new AnalyticsEvent[tmpEntry.getValue().size()];
                new ReportSender(AppInfoDelegate.getContext(), this.spKey, tmpEntry.getValue().toArray(eventArray),
                        this.sdkVersion, "", requestProperty).send();
            }
        }
    }

    /**
     * The class lock plus this second null check ensure that only one instance is ever assigned.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new UpgradeDataManager();
        }
    }
}
