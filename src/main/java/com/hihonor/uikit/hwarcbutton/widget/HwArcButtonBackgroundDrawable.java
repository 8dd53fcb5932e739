/*
 * Draws the filled arc shape of the button. It is the lower cap of a circle as wide as the given
 * width, intersected with a wider oval whose top edge lies at y = 0. The constructor derives all
 * sizes from the width, and onBoundsChange builds the path and the matching touch Region. draw
 * fills the path in the current color, and onStateChange picks that color from the tint list for
 * the view's state.
 */
package com.hihonor.uikit.hwarcbutton.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * HwArcButton Background Drawable
 */
public class HwArcButtonBackgroundDrawable extends Drawable {
    private static final float BASE_SCALE = 1.0f;

    /**
     * The oval is 1.116 times the width, so it overhangs each side by 5.8 % of the width.
     */
    private static final float WIDTH_RATIO = 1.116f;
    /**
     * Oval height as a fraction of the width; half of that height is the intrinsic height.
     */
    private static final float HEIGHT_RATIO = 0.4f;

    private static final float TOP_PADDING_RATIO = 0.034f;
    private static final float SIDE_PADDING_RATIO = 0.24f;

    private static final float DIVISOR = 2.0f;

    private Paint paint;
    private Path path;
    private Region arcRegion;

    private ColorStateList tintList;
    private int currentColor;

    private float width;
    private float outerWidth;
    private float arcHeight;
    private float intrinsicHeight;

    /**
     * Constructor of HwArcButton background drawable.
     *
     * @param tintList tintList
     * @param width width
     */
    public HwArcButtonBackgroundDrawable(ColorStateList tintList, int width) {
        // Anti-aliasing & Background color & Fill the inside
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws the paint over whatever the destination already holds.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setStyle(Paint.Style.FILL);

        path = new Path();

        arcRegion = new Region();

        this.tintList = tintList;
        // The tint list must be non-null, and its default color is used until a state change picks
        // another.
        currentColor = tintList.getDefaultColor();
        this.width = width;
        // With width 454 this gives outerWidth ≈ 506.7, arcHeight 181.6 and intrinsicHeight 90.8,
        // which getIntrinsicHeight truncates to 90.
        outerWidth = width * WIDTH_RATIO;
        arcHeight = width * HEIGHT_RATIO;
        intrinsicHeight = arcHeight / DIVISOR;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setColor(currentColor);
        canvas.drawPath(path, paint);
    }

    public Region getArcRegion() {
        return arcRegion;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        // With width 454 this gives side padding 108 and top padding 15, with no bottom padding.
        int sidePadding = (int) (width * SIDE_PADDING_RATIO);
        int topPadding = (int) (width * TOP_PADDING_RATIO);
        padding.set(sidePadding, topPadding, sidePadding, 0);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The shape ignores the bounds passed in and is sized only from the constructor width.
        path.reset();
        Path subtractedShapePath = new Path();

        float radius = width / DIVISOR;
        // The circle centre is lifted by radius minus intrinsicHeight so that its lowest point
        // sits at y = intrinsicHeight. With width 454 the radius is 227 and the centre y is
        // -136.2.
        float diffY = radius - intrinsicHeight;

        path.addCircle(radius, -diffY, radius, Path.Direction.CW);

        float diffX = (outerWidth - width) / DIVISOR;

        // The oval spans x from -diffX to width + diffX and y from 0 to arcHeight, and the
        // intersection keeps only the area shared with the circle's cap.
        subtractedShapePath.addOval(-(diffX), 0, width + diffX, arcHeight, Path.Direction.CW);
        path.op(subtractedShapePath, Path.Op.INTERSECT);

        // The region is clipped to the drawable's intrinsic box, and HwArcButton uses it for touch
        // hit testing.
        arcRegion.setPath(path, new Region(0, 0, (int) width, (int) intrinsicHeight));
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Falls back to the current color when the tint list has no entry for these states. It
        // returns true only on a real change, so an unchanged color causes no redraw.
        int tmpColor = tintList.getColorForState(states, currentColor);
        if (currentColor != tmpColor) {
            currentColor = tmpColor;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, so the drawable is never treated as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes HwArcButton forward its drawable state to this drawable.
        return true;
    }
}
