/*
 * Declares the callback through which an NPS check reports its outcome.
 */
package com.hihonor.nps.question;

import com.hihonor.nps.bean.response.NpsInfo;

public interface NpsCallback {
    void onResult(boolean hasBatch, boolean needPop, String url, NpsInfo npsInfo, String retryTime);
}
