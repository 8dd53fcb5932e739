/*
 * Decides, for a dialog number, whether the current language of NotifyTipManager has a tip: the
 * install tip for restart dialogs, the download tip for the others.
 */
package com.hihonor.android.tallavex.notify.utils;

import android.text.TextUtils;

import com.hihonor.android.tallavex.notify.bean.TipLanguage;
import com.hihonor.android.tallavex.notify.manager.NotifyTipManager;

/**
 * Whether a published notify tip replaces the details button of an update dialog.
 */
public final class NotifyTipHelper {
    private NotifyTipHelper() {
    }

    /**
     * The restart dialogs (5-7, 10, 12, 13, 19-21, 23-25) show the install tip; the others the
     * download tip. A tip is needed when one stands for the current language.
     */
    public static boolean isTipNeededForDialog(int dialogValue) {
        TipLanguage language = NotifyTipManager.getInstance().getCurrentLanguage();
        // With no current language there is no tip, whatever the dialog.
        if (language == null) {
            return false;
        }
        String tip = isInstallDialog(dialogValue) ? language.getInstallTip() : language.getDownloadTip();
        // TextUtils.isEmpty is true for both null and an empty string. For example, dialog 6 with
        // no install tip gives false even when a download tip exists.
        return !TextUtils.isEmpty(tip);
    }

    private static boolean isInstallDialog(int dialogValue) {
        // Any number not listed, including unknown ones, uses the download tip.
        switch (dialogValue) {
            case 5: case 6: case 7: case 10: case 12: case 13:
            case 19: case 20: case 21: case 23: case 24: case 25:
                return true;
            default:
                return false;
        }
    }
}
