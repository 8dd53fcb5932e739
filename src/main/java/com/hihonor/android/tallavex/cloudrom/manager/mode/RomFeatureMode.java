/*
 * Inherits the LfApp step sequence unchanged and reports mode 5.
 */
package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;

/**
 * RomFeature的操作模式
 *
 */
@Keep
public class RomFeatureMode extends LfAppMode {
    @Override
    public int getMode() {
        return 5;
    }
}
