// Stand-in for the UI kit's layered icon drawable
// (com.hihonor.uikit.hniconvectordrawable.widget.HnIconVectorDrawable), which the tree holds under no
// name: a layer drawable whose layers can be tinted one by one.
package com.hihonor.uikit.hniconvectordrawable.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** Stand-in for the UI kit's layered icon drawable. */
public class HnIconVectorDrawable extends LayerDrawable {
    /** Colours of the three layers when none is set. */
    public static final int[] DEFAULT_COLOR_VALUE = {0xFF000000, 0xFF000000, 0xFF000000};

    public HnIconVectorDrawable(Drawable[] layers) {
        super(layers);
    }

    /** Tints one layer; an index past the last layer is ignored. */
    public void setLayerColor(int color, int index) {
        if (index >= 0 && index < getNumberOfLayers()) {
            getDrawable(index).setTint(color);
        }
    }
}
