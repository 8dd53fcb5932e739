/*
 * Runnable that loads cached experiment JSON from the "abtest" store under "exp_data", parses it
 * with the identifier from ReportStateStore, and hands the result to the PrivacyCssBuilder
 * singleton, then flags loading as finished.
 */
package com.hihonor.hianalytics;

import android.content.Context;

import com.hihonor.hianalytics.util.SdkUtil;

import org.json.JSONException;

/**
 * ABTestCacheReader
 */
public class ABTestCacheReader implements Runnable {
    private Context context;

    /**
     * ABTestCacheReader constructor
     * 
     * @param context context
     */
    public ABTestCacheReader(Context context) {
        this.context = context;
    }

    /**
     * Load experiment data from the cache
     */
    @Override
    public void run() {
        HaLog.info("ABTest/ReadCacheDataTask", "read cache task running");
        String expCache = SdkUtil.getString("abtest", "exp_data", "");
        try {
            PrivacyCssBuilder.getInstance().setExperiments(ExperimentParser.parse(expCache,
                    ReportStateStore.getInstance(this.context).getIdentifier()));
        } catch (JSONException e) {
            HaLog.error("ABTest/ReadCacheDataTask", "experiment data error");
        }
        // These flags are set after the try, so they are set even when parsing throws
        // JSONException; in that case setExperiments is skipped.
        PrivacyCssBuilder.getInstance().setCacheLoaded(true);
        PrivacyCssBuilder.getInstance().setLoading(false);
    }
}
