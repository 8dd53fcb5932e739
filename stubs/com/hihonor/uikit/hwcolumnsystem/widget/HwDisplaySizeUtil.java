// Stand-in for the UI kit's display helper (com.hihonor.uikit.hwcolumnsystem.widget.HwDisplaySizeUtil),
// which the tree holds under no name: the device here has no cut-out, so the safe insets are empty.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.graphics.Rect;

/** Stand-in for the UI kit's display helper. */
public final class HwDisplaySizeUtil {
    private HwDisplaySizeUtil() {
    }

    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
