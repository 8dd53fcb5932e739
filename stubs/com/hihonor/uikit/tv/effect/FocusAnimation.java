// Stand-in for the UI kit's TV focus effect (com.hihonor.uikit.tv.effect.FocusAnimation), which the
// tree holds under no name: draws the focus outline, fading in when the effect starts.
package com.hihonor.uikit.tv.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

/** Stand-in for the UI kit's TV focus effect. */
public class FocusAnimation {
    private static final float STROKE_DP = 2f;

    private final View view;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ValueAnimator fade;

    private float alpha = 1f;

    public FocusAnimation(Context context, View view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void startAnimation() {
        stopAnimation();
        fade = ValueAnimator.ofFloat(0f, 1f);
        fade.addUpdateListener(a -> {
            alpha = (float) a.getAnimatedValue();
            view.invalidate();
        });
        fade.start();
    }

    public void stopAnimation() {
        if (fade != null) {
            fade.cancel();
            fade = null;
        }
        alpha = 1f;
    }

    /** Draws the outline path in the given colour. */
    public void drawFocusAnimation(Canvas canvas, Path path, Rect bounds, int color) {
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * alpha));
        canvas.drawPath(path, paint);
    }
}
