/*
 * Holds three strings, lang, src and tag, with a getter and setter each and no other logic; @Keep
 * stops code shrinkers from removing or renaming the class.
 */
package com.hihonor.nps.util;

import androidx.annotation.Keep;

@Keep
public class LanguageModel {

    private String lang;

    private String src;

    private String tag;

    public String getLang() {
        return lang;
    }

    public String getSrc() {
        return src;
    }

    public String getTag() {
        return tag;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
