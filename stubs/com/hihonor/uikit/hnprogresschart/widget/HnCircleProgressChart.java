// Stand-in for the UI kit's circular progress chart
// (com.hihonor.uikit.hnprogresschart.widget.HnCircleProgressChart), which the tree holds under no
// name: draws a ring and an arc for the percentage.
package com.hihonor.uikit.hnprogresschart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the UI kit's circular progress chart. */
public class HnCircleProgressChart extends View {
    private static final float MAX = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    private float progress;

    public HnCircleProgressChart(Context context) {
        this(context, null);
    }

    public HnCircleProgressChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnCircleProgressChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
    }

    /** Sets the percentage (0..100); the animation flag is not needed by this stand-in. */
    public void setProgress(float value, boolean animate) {
        progress = Math.max(0f, Math.min(MAX, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(oval, 0f, 360f, false, paint);
        paint.setColor(0xFF256FFF);
        canvas.drawArc(oval, -90f, 360f * progress / MAX, false, paint);
    }
}
