/*
 * A bean with getters only; nothing shown sets the fields, so errorCode stays 0 and the others
 * stay null until the fields are populated.
 */
package com.hihonor.downloadmodule.refreshurl;

import androidx.annotation.Keep;

/**
 * Answer of the download URL refresh request: error code (0 success), message and the new URLs.
 */
@Keep
public class RefreshUrlResponse {
    private int errorCode;

    private String errorMessage;

    private RefreshUrlResponseData data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public RefreshUrlResponseData getData() {
        return data;
    }
}
