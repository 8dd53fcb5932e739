/*
 * Holds one peak-download policy: a check window and a peak window, each as start and end strings,
 * plus an integer download percentage. Times stay as unparsed text such as "6:00" in the default
 * policy. @Keep keeps the field names stable for name-based mapping.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class PeakDownloadPolicy {
    /**
     * Window ends may be earlier than their starts, as in the default policy's "17:00" to "1:00"
     * check window.
     */
    private String checkEndTime;
    private String checkStartTime;
    /**
     * The default policy uses values 80 and 60; this class applies no range check to what is
     * stored.
     */
    private int downloadPercentage;
    private String peakEndTime;
    private String peakStartTime;

    public String getCheckEndTime() {
        return checkEndTime;
    }

    public String getCheckStartTime() {
        return checkStartTime;
    }

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getPeakEndTime() {
        return peakEndTime;
    }

    public String getPeakStartTime() {
        return peakStartTime;
    }

    public void setCheckEndTime(String checkEndTime) {
        this.checkEndTime = checkEndTime;
    }

    public void setCheckStartTime(String checkStartTime) {
        this.checkStartTime = checkStartTime;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setPeakEndTime(String peakEndTime) {
        this.peakEndTime = peakEndTime;
    }

    public void setPeakStartTime(String peakStartTime) {
        this.peakStartTime = peakStartTime;
    }
}
