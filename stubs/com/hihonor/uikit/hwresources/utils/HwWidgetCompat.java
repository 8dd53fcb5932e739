// Stand-in for the UI kit's theme helper (com.hihonor.uikit.hwresources.utils.HwWidgetCompat),
// which the tree holds under no name: wraps a context with the widget's theme.
package com.hihonor.uikit.hwresources.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** Stand-in for the UI kit's theme helper. */
public final class HwWidgetCompat {
    private HwWidgetCompat() {
    }

    /** Wraps the context with the widget theme unless a default style attribute is given. */
    public static Context wrapContext(Context context, int defStyleAttr, int themeResId) {
        if (defStyleAttr != 0 || themeResId == 0) {
            return context;
        }
        return new ContextThemeWrapper(context, themeResId);
    }
}
