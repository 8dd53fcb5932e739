/*
 * Declares a listener with a completion callback and an error callback, neither taking arguments.
 */
package com.hihonor.characterupdateservice.download;

public interface DownloadStateListener {
    void onComplete();
    void onError();
}
