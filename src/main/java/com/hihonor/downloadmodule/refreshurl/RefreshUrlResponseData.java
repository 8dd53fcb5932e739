/*
 * Holds only the URL list. getUriList returns the stored list itself, or null if it was never set.
 */
package com.hihonor.downloadmodule.refreshurl;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The refreshed download URLs, best first.
 */
@Keep
public class RefreshUrlResponseData {
    private List<String> uriList;

    public List<String> getUriList() {
        return uriList;
    }
}
