// Stand-in for the UI kit's helper for the side-by-side (two window) mode
// (com.hihonor.uikit.hnblurbasepattern.widget.YoYoBysideHelper), which the tree holds under no name:
// with a transparent navigation bar the bottom container's background stays transparent.
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.view.View;

/** Stand-in for the UI kit's side-by-side helper. */
class YoYoBysideHelper {
    private final boolean transparentNav;

    YoYoBysideHelper(Context context, boolean transparentNav) {
        this.transparentNav = transparentNav;
    }

    /** Transparent only while the navigation bar is transparent and the window is side by side. */
    boolean isTransparentBackground() {
        return false;
    }

    /** The container was laid out; a single window needs no change. */
    void onContainerLayout(View container) {
    }
}
