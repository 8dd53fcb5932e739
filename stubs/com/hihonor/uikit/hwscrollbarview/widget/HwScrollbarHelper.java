// Stand-in for the UI kit's scroll bar helper (com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper),
// which the tree holds under no name: ties a scroll view to a scroll bar view.
package com.hihonor.uikit.hwscrollbarview.widget;

import android.view.View;
import android.widget.ScrollView;

/** Stand-in for the UI kit's scroll bar helper. */
public final class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    /** Makes the scroll bar follow the scroll view. */
    public static void bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView) {
        if (scrollView == null || scrollbarView == null) {
            return;
        }
        scrollView.setOnScrollChangeListener((View v, int x, int y, int oldX, int oldY) -> {
            View child = scrollView.getChildAt(0);
            int range = child == null ? 0 : child.getHeight() - scrollView.getHeight();
            float visible = child == null || child.getHeight() == 0
                    ? 1f : (float) scrollView.getHeight() / child.getHeight();
            scrollbarView.onScrolled(range <= 0 ? 0f : (float) y / range, visible);
        });
    }
}
