/*
 * Keeps the last status reported with the new-version prefix; for example, "check new version
 * error:404" stores 404. Other messages leave errorCode unchanged.
 */
package com.hihonor.basemodule.report;

import android.text.TextUtils;

import com.hihonor.basemodule.utils.StringUtils;

public class ErrorHolder implements ErrorCallback {
    private int errorCode;

    @Override
    public void onError(String string) {
        if (!TextUtils.isEmpty(string) && string.startsWith(NEW_VERSION_ERROR_PREFIX)) {
            String errorCodeStr = string.replace(NEW_VERSION_ERROR_PREFIX, "");
            errorCode = StringUtils.parseIntOrDefault(errorCodeStr);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
