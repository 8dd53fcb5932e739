/*
 * A callback pair for a changelog fetch: onStart before it begins, onFinish when it ends.
 */
package com.hihonor.accessory.model.changelog;

/**
 * Told when fetching the changelog of a new version starts and when it is done.
 */
public interface ChangelogListener {
    void onStart();

    void onFinish();
}
