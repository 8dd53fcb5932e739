/*
 * Maps an integer dialog code to one of two watch dialog styles. Codes found in the fixed list get
 * the style without a bottom button, and every other code, unknown ones included, falls back to
 * the oval bottom button style.
 */
package com.hihonor.tallavex.mvp.widget.dialog.builder;

public class WatchStyle {
    // Dialog codes shown without a bottom button
    private static int[] withoutBottomButtonCodes = new int[] {
            204,
            203,
            205,
            302,
            303,
            314,
            315,
            105,
            113,
            106,
            107,
            104,
            1003,
            1004
    };

    public static WatchDialogStyle getDialogStyle(int code) {
        return containsCode(code, withoutBottomButtonCodes)
                ? WatchDialogStyle.WITHOUT_BOTTOM_BUTTON_STYLE
                : WatchDialogStyle.OVAL_BOTTOM_BUTTON_STYLE;
    }

    /**
     * Linear scan that stops at the first match, so duplicate entries are harmless and an empty
     * array gives false.
     */
    private static boolean containsCode(int code, int[] codes) {
        boolean isContains = false;
        for (int codeTmp : codes) {
            if (code == codeTmp) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    public enum WatchDialogStyle {
        OVAL_BOTTOM_BUTTON_STYLE,

        WITHOUT_BOTTOM_BUTTON_STYLE,
    }
}
