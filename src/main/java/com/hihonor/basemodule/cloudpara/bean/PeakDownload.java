/*
 * Holds the "peakDownload" cloud parameter as a list of PeakDownloadPolicy entries. A default
 * policy list is kept as a JSON string constant.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PeakDownload {
    /**
     * JSON array of two objects whose keys match PeakDownloadPolicy's fields. The second object's
     * check window runs from "17:00" to "1:00", which crosses midnight, so readers cannot assume
     * the start is earlier than the end.
     */
    public static final String DEFAULT_POLICY_ARRAY =
            "[{\"checkStartTime\": \"6:00\",\"checkEndTime\": \"17:00\",\"downloadPercentage\": 80,\"peakStartTime\": \"1:00\","
                    + "\"peakEndTime\": \"4:00\"},{\"checkStartTime\": \"17:00\",\"checkEndTime\": \"1:00\",\"downloadPercentage\": "
                    + "60,\"peakStartTime\": \"1:00\",\"peakEndTime\": \"4:00\"}]";
    public static final String FEATURE_NAME = "peakDownload";

    /**
     * Null until set; nothing in this class fills it from DEFAULT_POLICY_ARRAY.
     */
    private List<PeakDownloadPolicy> peakDownloadPolicyArray;

    public List<PeakDownloadPolicy> getPeakDownloadPolicyArray() {
        return peakDownloadPolicyArray;
    }

    public void setPeakDownloadPolicyArray(List<PeakDownloadPolicy> peakDownloadPolicyArray) {
        this.peakDownloadPolicyArray = peakDownloadPolicyArray;
    }
}
