package com.hihonor.dataupdate.resupdate.search;

/**
 * Implementations are held statically by ResSearchManager until cleared.
 */
public interface SearchCallback {
    /**
     * notify the event that search is finished.
     */
    void onFinish();
}
