/*
 * Holds a failure count, a long first-time value and a version id string, read and written only
 * through getters and setters. @Keep stops code shrinking from renaming or removing these members,
 * so name-based mapping such as JSON conversion still finds them.
 */
package com.hihonor.characterupdateservice.bean;

import androidx.annotation.Keep;

/**
 * json-bean
 *
 */
@Keep
public class HistoryFailInfo {
    private int count;

    private long firstTime;

    private String versionId;

    public int getCount() {
        return this.count;
    }

    public long getFirstTime() {
        return this.firstTime;
    }

    public String getVersionId() {
        return this.versionId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
