package com.hihonor.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.hihonor.uimodule.AppResources;

/**
 * Custom RelativeLayout that draws its internal content into a rounded
 * corner layout.
 *
 */
public class ArcRelativeLayout extends HwColumnRelativeLayout {

    /**
     * Corner radius.
     */
    private final float cornerRadius;

    /**
     * Create with no params.
     *
     * @param context Context
     */
    public ArcRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Create with attribute set.
     *
     * @param context Context
     * @param attrs params attribute set
     */
    public ArcRelativeLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create with style.
     *
     * @param context Context
     * @param attrs params attribute set
     * @param defStyleAttr int with style
     */
    public ArcRelativeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ArcRelativeLayout);
        // The radius is read as whole pixels, and defaults to 0, which gives plain square corners.
        cornerRadius = typedArray.getDimensionPixelSize(
                AppResources.StyleableRes.ArcRelativeLayout_cornerRadius, 0);
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw (@NonNull Canvas canvas) {
        // The clip path is rebuilt on every draw, so it always follows the current size.
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        // The top edge stays square; only the two bottom corners are rounded. Each arc's oval sits
        // inside its bottom corner, ending at height, so the curve spans from height minus the radius
        // down to that edge.
        path.arcTo(new RectF(width - 2 * cornerRadius, height - 2 * cornerRadius,
                width, height), 0, 90);
        path.lineTo(cornerRadius, height);
        path.arcTo(new RectF(0, height - 2 * cornerRadius, 2 * cornerRadius,
                height), 90, 90);
        path.close();
        // Clipping before super.dispatchDraw means the children are drawn only inside the path.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
