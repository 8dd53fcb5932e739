/*
 * Filled by JSON parsing; @Keep stops the shrinker from renaming data, so a name-based parser
 * still finds the field.
 */
package com.hihonor.nps.util;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The language map file: its list of languages.
 */
@Keep
public class LanguageInfo {
    private List<LanguageModel> data;

    public List<LanguageModel> getData() {
        return data;
    }
}
