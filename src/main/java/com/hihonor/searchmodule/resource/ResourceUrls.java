/*
 * Builds the last-failure entries that go into check requests, one per stored failed resource
 * install.
 */
package com.hihonor.searchmodule.resource;

import com.hihonor.basedata.bl.request.LastFailStatus;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The last-failure part of the resource (type 18) and parameter (type 15) check requests, taken
 * from the stored install failures.
 */
public class ResourceUrls {
    private static final int TYPE_RESOURCE = 18;

    private ResourceUrls() {
    }

    /** One status per failed resource install record. */
    public static List<LastFailStatus> getResourceUrl() {
        List<LastFailStatus> statuses = new ArrayList<>();
        // An empty record list gives an empty list, not null.
        for (InstallFailedRecordUtil.FailedMode mode : InstallFailedRecordUtil.getFailedModelsType18()) {
            LastFailStatus status = new LastFailStatus();
            status.setBlVersionType(TYPE_RESOURCE);
            // Each record counts as one failure, so errCount is always 1, and the record's type
            // becomes the item id.
            status.setItemId(mode.getType());
            status.setErrCount(1);
            statuses.add(status);
        }
        return statuses;
    }

    /** Parameter installs keep no failure records, so none are sent. */
    public static List<LastFailStatus> getParamCheckUrl() {
        // Returns null rather than an empty list, so callers have to handle null.
        return null;
    }
}
