// Stand-in for the UI kit's view pager (com.hihonor.uikit.hwviewpager.widget.HwViewPager), which the
// tree holds under no name: the androidx ViewPager without the spring effect.
package com.hihonor.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Stand-in for the UI kit's view pager. */
public class HwViewPager extends ViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The spring animation at the ends is not available here; paging is plain. */
    public void setDynamicSpringAnimaitionEnabled(boolean enabled) {
    }
}
