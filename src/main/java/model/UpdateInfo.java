/*
 * Mutable holder for one update batch. It is filled through setters and does no checking of its
 * own.
 */
package model;

import mivalor.BetaVersionInfo;

import java.util.List;

/**
 * One character update batch: the main package it belongs to (title), its trigger priority,
 * whether it holds strong dependencies (enabled) and the versions to fetch and install.
 */
public class UpdateInfo {
    private String title;

    private String displayName;

    private int priority;

    private boolean enabled;

    private List<BetaVersionInfo> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The name tasks are keyed by; the main package name unless set otherwise.
     */
    public String getDisplayName() {
        // Only a null displayName falls back to title. Any other value is returned as it is.
        return displayName != null ? displayName : title;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<BetaVersionInfo> getItems() {
        return items;
    }

    public void setItems(List<BetaVersionInfo> items) {
        // The list itself is stored, not a copy, so later changes made by the caller show through
        // getItems.
        this.items = items;
    }
}
