// Stand-in for the UI kit's gradient animation listener
// (com.hihonor.uikit.hwcommon.anim.HwFocusColorGradientAnimListener), which the tree holds under no
// name: redraws the view while its background colour fades.
package com.hihonor.uikit.hwcommon.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Stand-in for the UI kit's gradient animation listener. */
public class HwFocusColorGradientAnimListener extends AnimatorListenerAdapter {
    private final View view;

    /** The second view, if given, is redrawn as well. */
    private final View other;

    public HwFocusColorGradientAnimListener(View view, View other) {
        this.view = view;
        this.other = other;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.invalidate();
        if (other != null) {
            other.invalidate();
        }
    }
}
