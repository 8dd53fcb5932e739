/*
 * Plain data holder for one list row, filled by the presenter and read by ParaListAdapter. All
 * fields start null, and a null changelog hides that row's changelog text.
 */
package com.hihonor.android.tallavex.para.ui.versionlist;

/**
 * One row of the parameter version list: module title, version and changelog text.
 */
public class ParaVersionItem {
    private String title;

    private String version;

    private String changelog;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }
}
