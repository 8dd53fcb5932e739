/*
 * Reuses the RomFeature and LfApp step sequence unchanged, reporting mode 3.
 */
package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;

/**
 * 语言包的操作模式
 *
 */
@Keep
public class LanguageMode extends RomFeatureMode {
    @Override
    public int getMode() {
        return 3;
    }
}
