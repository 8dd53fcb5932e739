// Stand-in for the UI kit's rounded-corner helper
// (com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils), which the tree holds under no
// name: plain circular corners.
package com.hihonor.uikit.hncurvatureround.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/** Stand-in for the UI kit's rounded-corner helper. */
public final class HnCurvatureRoundUtils {
    private HnCurvatureRoundUtils() {
    }

    /** The corner type of a widget; this stand-in has only the circular one (0). */
    public static int getWidgetsRoundType(View view) {
        return 0;
    }

    /** Sets the path to the rounded rectangle and clips the canvas to it. */
    public static void clipCanvasWithType(Context context, Canvas canvas, Path path, int type, RectF bounds,
            float[] radii) {
        path.reset();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.clipPath(path);
    }
}
