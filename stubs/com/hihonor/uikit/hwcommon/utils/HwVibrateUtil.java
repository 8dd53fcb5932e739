// Stand-in for the UI kit's vibration helper (com.hihonor.uikit.hwcommon.utils.HwVibrateUtil),
// which the tree holds under no name: plays the view's haptic feedback.
package com.hihonor.uikit.hwcommon.utils;

import android.view.HapticFeedbackConstants;
import android.view.View;

/** Stand-in for the UI kit's vibration helper. */
public final class HwVibrateUtil {
    private HwVibrateUtil() {
    }

    /** Plays a short tick on the view; the type and flags of the vendor effect are not needed. */
    public static boolean vibratorEx(View view, int type, int flags) {
        return view != null && view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }
}
