/*
 * Receives failure text from network calls, prefixed by one of these constants.
 */
package com.hihonor.basemodule.report;

public interface ErrorCallback {
    String XML_ERROR_PREFIX = "get xml error:";
    String NEW_VERSION_ERROR_PREFIX = "check new version error:";

    void onError(String string);
}
