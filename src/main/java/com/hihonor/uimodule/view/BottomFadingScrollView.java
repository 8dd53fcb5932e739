package com.hihonor.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

/**
 * 底部边缘渐变的ScrowView
 *
 */

public class BottomFadingScrollView extends HwScrollView {
    /**
     * Constructs a new scroll view with a default style.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public BottomFadingScrollView (Context context) {
        super(context);
    }

    /**
     * Constructs a new scroll view with a default style.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     */
    public BottomFadingScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new scroll view with a default style.
     *
     * @param context   The Context the view is running in, through which it can
     *                  access the current theme, resources, etc.
     * @param attrs     The attributes of the XML tag that is inflating the view.
     * @param defStyle  An attribute in the current theme that contains a
     *                  reference to a style resource that supplies default values for
     *                  the view. Can be 0 to not look for defaults.
     */
    public BottomFadingScrollView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getTopFadingEdgeStrength () {
        // Always returning 0 removes the top fade; only the bottom edge fades.
        return 0;
    }

    @Override
    protected float getBottomFadingEdgeStrength () {
        // Keeps the standard bottom fade strength worked out by the parent.
        return super.getBottomFadingEdgeStrength();
    }

}
