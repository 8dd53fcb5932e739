// Stand-in for the UI kit's press animation helper
// (com.hihonor.uikit.hwclickanimation.anim.HwClickAnimationUtils), which the tree holds under no
// name: a view shrinks a little while pressed and grows back when released.
package com.hihonor.uikit.hwclickanimation.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Stand-in for the UI kit's press animation helper. */
public final class HwClickAnimationUtils {
    private static final float PRESSED_SCALE = 0.95f;

    private static final long DURATION_MS = 100L;

    private HwClickAnimationUtils() {
    }

    /** Press: scale down. The type of the kit's effect is not needed here. */
    public static AnimatorSet getActionDownAnimation(View view, int type) {
        return scaleTo(view, PRESSED_SCALE);
    }

    /** Release: scale back to normal. */
    public static AnimatorSet getActionUpAnimation(View view, int type) {
        return scaleTo(view, 1f);
    }

    private static AnimatorSet scaleTo(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(DURATION_MS);
        return set;
    }
}
