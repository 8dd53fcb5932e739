/*
 * Callback for the picture list fetch; describe is empty on success.
 */
package com.hihonor.android.tallavex.deviceicon;

/**
 * Result of fetching the cloud picture list: 1 fetched, 2 unreadable list, 3 not reachable.
 */
public interface Accessory3dCallback {
    void onResult(int code, String describe);
}
