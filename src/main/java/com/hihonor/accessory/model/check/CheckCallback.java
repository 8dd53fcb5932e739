package com.hihonor.accessory.model.check;

import com.hihonor.searchmodule.accessory.NewVersionInfo;

import java.util.List;

/**
 * Result of a search for new accessory firmware.
 */
public interface CheckCallback {
    /**
     * @param resultCode 30 when new versions were found, 40 otherwise
     * @param pollingCycle days until the next search the server asks for, -1 for none
     * @param newVersionInfos the new versions, null or empty when none
     */
    void onCheckResult(int resultCode, int pollingCycle, List<NewVersionInfo> newVersionInfos);
}
