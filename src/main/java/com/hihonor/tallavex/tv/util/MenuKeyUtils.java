/*
 * Turns the long-press Menu key behaviour off and on by writing the secure setting
 * "ecota_disable_menu_key" through the application's content resolver: disable writes
 * VALUE_DISABLED (0), enable writes VALUE_ENABLED (1).
 */
package com.hihonor.tallavex.tv.util;

import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;

/**
 * menu鍵工具
 */
public class MenuKeyUtils {
    private static final String SETTING_DISABLE_MENU_KEY = "ecota_disable_menu_key";
    private static final int VALUE_ENABLED = 1;
    private static final int VALUE_DISABLED = 0;

    private MenuKeyUtils() {
    }

    /**
     * 禁用长按Menu键事件
     */
    public static void disableMenuKeyLongClick() {
        LogUtil.logInfo("HnUpdateService", "disableMenuKeyLongClickEvent");
        // Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission; without it putInt
        // throws SecurityException, which is not caught here.
        Settings.Secure.putInt(TallaVexApplication.getInstance().getContentResolver(),
                SETTING_DISABLE_MENU_KEY, VALUE_DISABLED);
    }

    /**
     * 启用长按Menu键事件
     */
    public static void enableMenuKeyLongClick() {
        LogUtil.logInfo("HnUpdateService", "enableMenuKeyLongClickEvent");
        Settings.Secure.putInt(TallaVexApplication.getInstance().getContentResolver(),
                SETTING_DISABLE_MENU_KEY, VALUE_ENABLED);
    }
}
