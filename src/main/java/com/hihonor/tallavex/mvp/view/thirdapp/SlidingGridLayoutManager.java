/*
 * Grid layout manager whose vertical scrolling can be switched off at run time.
 */
package com.hihonor.tallavex.mvp.view.thirdapp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * SlidingGridLayoutManager
 */
public class SlidingGridLayoutManager extends GridLayoutManager {

    private boolean isScrollable = true;

    public SlidingGridLayoutManager(@NonNull Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag can only veto: when it is enabled, the grid still scrolls vertically only if
        // the base manager allows it.
        return isScrollable && super.canScrollVertically();
    }
}
