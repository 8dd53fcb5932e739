/*
 * The mode is chosen inside a runnable posted to the decor view, so the listener runs later on the
 * UI thread rather than inside requestDisplayMode, and sees DisplayUtils.isTabletDevice as it is
 * at that moment.
 */
package com.hihonor.nps.util;

import android.app.Activity;

/**
 * Asks, once the screen is laid out, which display mode the survey screens use: padding on a
 * tablet, none elsewhere.
 */
public final class DisplayModeHelper {
    static final int MODE_NONE = 1;

    private DisplayModeHelper() {
    }

    public interface ModeListener {
        void onMode(int mode);
    }

    public static void requestDisplayMode(Activity activity, ModeListener listener) {
        activity.getWindow().getDecorView().post(() -> listener.onMode(
                DisplayUtils.isTabletDevice() ? DisplayUtils.MODE_PADDING : MODE_NONE));
    }
}
