/*
 * Computes its verdict once in the constructor from an UpdateInfo and exposes it through getters.
 * The checks run in order. Missing or empty items fail first. A batch whose items are all
 * downloaded gives 2 even offline. Only then is the network checked, giving 1 when it is
 * available.
 */
package com.hihonor.characterupdateservice.utils;

import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import model.UpdateInfo;
import ouc.update.UpdateServiceHelper;

/**
 * Decides what a character batch needs next: 2 install (all downloaded), 1 download, or -1 with
 * a status and message when it can do neither.
 */
public class UpdateCheckResult {
    private int result;

    private int status;

    private String message;

    public UpdateCheckResult(UpdateInfo updateInfo) {
        if (updateInfo == null || !SystemInfoUtils.isListNotEmpty(updateInfo.getItems())) {
            // Both failure cases use status -2 and differ only in message. Status stays 0 and
            // message stays null when the result is 1 or 2.
            fail(-2, "The parameter is incorrect.");
        } else if (updateInfo.getItems().stream().allMatch(DorreNoUtils::isDownloadFinished)) {
            // allMatch runs on a non-empty list here, because the empty case was caught above.
            result = 2;
        } else if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            fail(-2, "no network");
        } else {
            result = 1;
        }
    }

    private void fail(int failStatus, String failMessage) {
        result = -1;
        status = failStatus;
        message = failMessage;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
