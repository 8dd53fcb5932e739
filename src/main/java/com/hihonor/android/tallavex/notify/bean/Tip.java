/*
 * A holder whose fields are set and read back unchanged. The colour, order and version list stay
 * as strings, and getLanguages returns the stored list itself rather than a copy.
 */
package com.hihonor.android.tallavex.notify.bean;

import java.util.List;

/**
 * A notify tip: its order, colour, default language and texts by language, and the versions it was saved for.
 */
public class Tip {
    private String order;

    private String color;

    private String defaultLanguage;

    private List<TipLanguage> languages;

    private String versionList;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<TipLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<TipLanguage> languages) {
        this.languages = languages;
    }

    public String getVersionList() {
        return versionList;
    }

    public void setVersionList(String versionList) {
        this.versionList = versionList;
    }
}
