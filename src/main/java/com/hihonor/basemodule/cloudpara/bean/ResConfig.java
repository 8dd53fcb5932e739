/*
 * Holds the "resConfig" cloud parameter, a single int searchLimit that defaults to 0 until set.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class ResConfig {
    public static final String FEATURE_NAME = "resConfig";

    private int searchLimit;

    public int getSearchLimit() {
        return searchLimit;
    }

    public void setSearchLimit(int searchLimit) {
        this.searchLimit = searchLimit;
    }
}
