// Stand-in for the UI kit's tinting background wrapper
// (com.hihonor.uikit.hwcommon.drawable.HwDrawableWrapper), which the tree holds under no name: wraps
// a background, tints it by state and tells a listener when the tint colour changes.
package com.hihonor.uikit.hwcommon.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Stand-in for the UI kit's tinting background wrapper. */
public class HwDrawableWrapper extends DrawableWrapper {
    /** Told the old and new tint colour when the state changes it. */
    public interface OnStateChangedListener {
        void onStateChanged(HwDrawableWrapper drawable, int fromColor, int toColor);
    }

    private final ColorStateList tint;

    private int color;

    private OnStateChangedListener listener;

    public HwDrawableWrapper(Drawable drawable, ColorStateList tint) {
        super(drawable);
        this.tint = tint;
        color = tint.getDefaultColor();
        drawable.setTint(color);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        int next = tint.getColorForState(state, tint.getDefaultColor());
        if (next == color) {
            return changed;
        }
        int from = color;
        color = next;
        if (listener != null) {
            listener.onStateChanged(this, from, next);
        } else {
            setTint(next);
        }
        return true;
    }
}
