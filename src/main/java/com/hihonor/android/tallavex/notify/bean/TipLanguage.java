/*
 * Six texts for one language: a check tip, and a short tip plus a detail for both download and
 * install. NotifyTipHelper reads the install tip for restart dialogs and the download tip for the
 * others, and counts a null or empty text as no tip.
 */
package com.hihonor.android.tallavex.notify.bean;

/**
 * The tip texts of one language.
 */
public class TipLanguage {
    private String languageName;

    private String checkTip;

    /**
     * A null or empty value here means non-restart dialogs get no tip for this language.
     */
    private String downloadTip;

    private String downloadTipDetail;

    /**
     * A null or empty value here means restart dialogs get no tip for this language.
     */
    private String installTip;

    private String installTipDetail;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getCheckTip() {
        return checkTip;
    }

    public void setCheckTip(String checkTip) {
        this.checkTip = checkTip;
    }

    public String getDownloadTip() {
        return downloadTip;
    }

    public void setDownloadTip(String downloadTip) {
        this.downloadTip = downloadTip;
    }

    public String getDownloadTipDetail() {
        return downloadTipDetail;
    }

    public void setDownloadTipDetail(String downloadTipDetail) {
        this.downloadTipDetail = downloadTipDetail;
    }

    public String getInstallTip() {
        return installTip;
    }

    public void setInstallTip(String installTip) {
        this.installTip = installTip;
    }

    public String getInstallTipDetail() {
        return installTipDetail;
    }

    public void setInstallTipDetail(String installTipDetail) {
        this.installTipDetail = installTipDetail;
    }
}
