/*
 * Receives a task id, its overall outcome and the per-version results keyed by version id.
 */
package com.hihonor.accessory.model.unzip;

import java.util.HashMap;

public interface UnzipCallback {

    void onResult(int taskId, boolean isUpdateZipSuccess, HashMap<String, UnzipInfo> resultMap);
}
