/*
 * Receives the list of parsed changelog entries when a background fetch finishes.
 */
package com.hihonor.searchmodule.changelog;

import com.hihonor.basemodule.changelog.ChangeLogDetail;

import java.util.List;

/**
 * ChangelogCallback
 *
 */
public interface ChangelogCallback {
    void onLoaded(List<ChangeLogDetail> result);
}
