// Stand-in for the UI kit's focus animation helper
// (com.hihonor.uikit.hwcommon.anim.HwFocusClickAnimatorUtil), which the tree holds under no name:
// a focused item grows a little, loses it on exit, and a click pulses it.
package com.hihonor.uikit.hwcommon.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/** Stand-in for the UI kit's focus animation helper. */
public final class HwFocusClickAnimatorUtil {
    private static final float FOCUSED_SCALE = 1.05f;

    private static final float PRESSED_SCALE = 0.95f;

    private static final long DURATION_MS = 200L;

    private HwFocusClickAnimatorUtil() {
    }

    public static ValueAnimator getEnterFocusedAnimator(View view) {
        return scaleTo(view, FOCUSED_SCALE);
    }

    public static ValueAnimator getExitFocusedAnimator(View view) {
        return scaleTo(view, 1f);
    }

    /** Press then release back to the focused size. */
    public static AnimatorSet getClickAnimatorSet(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(scaleTo(view, PRESSED_SCALE), scaleTo(view, FOCUSED_SCALE));
        return set;
    }

    private static ValueAnimator scaleTo(View view, float scale) {
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale), PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
        animator.setDuration(DURATION_MS);
        return animator;
    }
}
