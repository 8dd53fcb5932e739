// Stand-in for the UI kit's colour gradient animator
// (com.hihonor.uikit.hwcommon.anim.HwGradientAnimatorMgr), which the tree holds under no name: when a
// wrapped background changes colour it fades the tint from the old colour to the new one.
package com.hihonor.uikit.hwcommon.anim;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

import com.hihonor.uikit.hwcommon.drawable.HwDrawableWrapper;

/** Stand-in for the UI kit's colour gradient animator. */
public class HwGradientAnimatorMgr implements HwDrawableWrapper.OnStateChangedListener {
    private static final long DURATION_MS = 200L;

    private HwFocusColorGradientAnimListener listener;

    public void setOnAnimatorListener(HwFocusColorGradientAnimListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(HwDrawableWrapper drawable, int fromColor, int toColor) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(a -> drawable.setTint((Integer) a.getAnimatedValue()));
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
