/*
 * Widens an image span by fixed margins and shifts its drawing right by the start margin, leaving
 * the end margin as blank space after the picture.
 */
package com.hihonor.tallavex.tv.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span with blank space before and after the picture, used for the key icons inside the
 * download hint text.
 */
public class MarginImageSpan extends ImageSpan {
    private final int marginStart;

    private final int marginEnd;

    public MarginImageSpan(Drawable drawable, int marginStart, int marginEnd) {
        super(drawable);
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: margins of 8 and 12 around a 40 px wide image reserve 60 px.
        return marginStart + super.getSize(paint, text, start, end, fm) + marginEnd;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        // Only x moves, by the start margin. The end margin just widens the span and is never
        // drawn into, and vertical placement stays as in ImageSpan.
        super.draw(canvas, text, start, end, x + marginStart, top, y, bottom, paint);
    }
}
