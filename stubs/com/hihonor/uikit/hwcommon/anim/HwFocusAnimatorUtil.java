// Stand-in for the UI kit's focus outline helper (com.hihonor.uikit.hwcommon.anim.HwFocusAnimatorUtil),
// which the tree holds under no name: the outline is the view's rounded bounds.
package com.hihonor.uikit.hwcommon.anim;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Stand-in for the UI kit's focus outline helper. */
public final class HwFocusAnimatorUtil {
    private static final float RADIUS_DP = 8f;

    private HwFocusAnimatorUtil() {
    }

    /** Sets the bounds to the view's size and the path to their rounded outline. */
    public static void resetOutlinePath(Context context, ViewOutlineProvider provider, View view, Rect bounds,
            Path path) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        float radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        path.reset();
        path.addRoundRect(new RectF(bounds), radius, radius, Path.Direction.CW);
    }
}
