// Stand-in for the UI kit's scroll bar view (com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarView),
// which the tree holds under no name: draws a thumb for the scroll position of a bound view.
package com.hihonor.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the UI kit's scroll bar: a thumb whose place follows the bound view. */
public class HwScrollbarView extends View {
    private static final long HIDE_DELAY_MS = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float fraction;

    private float visibleFraction = 1f;

    private float extraLength;

    private boolean thumbShown;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0x66000000);
    }

    public String getHonorWidgetName() {
        return HwScrollbarView.class.getName();
    }

    /** Moves the thumb: scrolled fraction (0..1) and the fraction of the content that is visible. */
    void onScrolled(float scrolled, float visible) {
        fraction = Math.max(0f, Math.min(1f, scrolled));
        visibleFraction = Math.max(0.05f, Math.min(1f, visible));
        showThumb();
        postSmoothHideThumb();
    }

    /** Lengthens the thumb by the given pixels (used while it is pressed). */
    public void updateThumbLength(float extra) {
        extraLength = extra;
        invalidate();
    }

    public void showThumb() {
        thumbShown = true;
        invalidate();
    }

    public void postSmoothHideThumb() {
        postDelayed(() -> {
            thumbShown = false;
            invalidate();
        }, HIDE_DELAY_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!thumbShown || visibleFraction >= 1f) {
            return;
        }
        float length = getHeight() * visibleFraction + extraLength;
        float top = (getHeight() - length) * fraction;
        canvas.drawRect(0, top, getWidth(), top + length, paint);
    }
}
