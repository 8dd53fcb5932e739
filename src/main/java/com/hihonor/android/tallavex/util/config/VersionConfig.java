/*
 * Holds the target version's base id and fusion flag in memory for this process only; nothing is
 * persisted.
 */
package com.hihonor.android.tallavex.util.config;

/**
 * What this process knows of the version being updated to: the id of its base package (set when
 * a check finds it) and whether it is a fusion version.
 */
public class VersionConfig {
    /**
     * volatile, so readers on other threads see the latest value set. The setter stores null as
     * empty, so this field is never null.
     */
    private volatile String baseVersionId = "";

    private volatile boolean isFusionVersion;

    public String getBaseVersionId() {
        return baseVersionId;
    }

    public void setBaseVersionId(String baseVersionId) {
        this.baseVersionId = baseVersionId == null ? "" : baseVersionId;
    }

    public boolean isFusionVersion() {
        return isFusionVersion;
    }
}
