// Stand-in for the UI kit's pattern helper (com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper),
// which the tree holds under no name: lets a scrolling view run under the pattern's bars by
// padding it with their heights.
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for the UI kit's pattern helper. */
public final class HnPatternHelper {
    private HnPatternHelper() {
    }

    public static void bindScrollView(ScrollView view, HnBlurBasePattern pattern) {
        bind(view, pattern);
    }

    public static void bindRecyclerView(RecyclerView view, HnBlurBasePattern pattern) {
        bind(view, pattern);
    }

    public static void bindListView(ListView view, HnBlurBasePattern pattern) {
        bind(view, pattern);
    }

    private static void bind(ViewGroup view, HnBlurBasePattern pattern) {
        if (view == null || pattern == null) {
            return;
        }
        view.setClipToPadding(false);
        pattern.post(() -> {
            View top = pattern.getTopContainer();
            View bottom = pattern.getBottomContainer();
            view.setPadding(view.getPaddingLeft(), top == null ? view.getPaddingTop() : top.getHeight(),
                    view.getPaddingRight(), bottom == null ? view.getPaddingBottom() : bottom.getHeight());
        });
    }
}
