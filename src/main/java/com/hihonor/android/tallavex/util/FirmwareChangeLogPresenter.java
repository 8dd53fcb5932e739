package com.hihonor.android.tallavex.util;

import java.util.Locale;

/**
 * Which language the firmware texts (changelog, tips, beta profile) are shown in.
 */
public final class FirmwareChangeLogPresenter {
    private static final FirmwareChangeLogPresenter INSTANCE = new FirmwareChangeLogPresenter();

    private FirmwareChangeLogPresenter() {
    }

    public static FirmwareChangeLogPresenter getInstance() {
        return INSTANCE;
    }

    /**
     * The device language as the texts name theirs: "en-US", "zh-CN".
     */
    public String chooseLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
