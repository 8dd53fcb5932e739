/*
 * A FrameLayout used as a bottom bar that can clip itself to rounded corners, draw a divider strip
 * and switch its blur mask color depending on whether it holds content. The owning code must call
 * setBlurControllers before the first layout or draw, because onLayout and dispatchDraw use the
 * primary controller without a null check. setBottomCornerRadius and setDivider shape what
 * dispatchDraw draws. Background requests pass through setBackground and setBackgroundColor, which
 * substitute a transparent background while YoYoBysideHelper reports transparency, and onLayout
 * hands each layout to that helper.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;

public class HnBlurBottomContainer extends FrameLayout {
    protected final Drawable mTransparentBackground;
    protected Drawable mOriginalBackground;
    protected Drawable mBlurredBackground;
    private float mBottomCornerRadius;

    private int mCardBlurMaskColor;
    private int mToolbarBlurMaskColor;
    protected int mCountableBlurState;
    private boolean mAddToolbarMenu;
    private HnBlurController mPrimaryBlurController;
    private HnBlurController mSecondaryBlurController;
    private Path mClipPath;
    private Drawable mDivider;
    private RectF mClipBounds;
    private Rect mDividerBounds;
    private YoYoBysideHelper mYoYoBysideHelper;

    public HnBlurBottomContainer(Context context) {
        this(context, null);
    }

    public HnBlurBottomContainer(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    /**
     * mYoYoBysideHelper is created last, after setBackground may already have run from the super
     * constructor and from the default-background branch, which is why both background overrides
     * check it for null.
     */
    public HnBlurBottomContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCountableBlurState = 0;
        // Shared fully transparent drawable that setBackground installs in place of any requested
        // background while the helper asks for transparency.
        this.mTransparentBackground = new ColorDrawable(0);
        this.mClipPath = new Path();
        this.mClipBounds = new RectF();
        this.mDividerBounds = new Rect();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HnBlurBottomContainer,
            defStyle, 0);
        boolean transparentNav = typedArray.getBoolean(R.styleable.HnBlurBottomContainer_hnTransparentNav, true);
        this.mAddToolbarMenu = typedArray.getBoolean(R.styleable.HnBlurBottomContainer_hnAddToolbarMenu, true);
        typedArray.recycle();
        // getBackground returns whatever the style or XML set during super construction; the
        // toolbar color is installed only when none was set.
        this.mOriginalBackground = getBackground();
        this.mBlurredBackground = new ColorDrawable(0);
        if (this.mOriginalBackground == null) {
            this.mOriginalBackground = new ColorDrawable(getResources().getColor(R.color.magic_toolbar_bg));
            setBackground(this.mOriginalBackground);
        }
        // A clickable view consumes touches, so taps on the bar do not reach views behind it.
        setClickable(true);
        this.mCardBlurMaskColor = getResources().getColor(R.color.magic_color_bg_cardview);
        this.mToolbarBlurMaskColor = getResources().getColor(R.color.magic_toolbar_bg);
        this.mYoYoBysideHelper = new YoYoBysideHelper(context, transparentNav);
    }

    Drawable getOriginalBackground() {
        return this.mOriginalBackground;
    }

    void setOriginalBackground(Drawable drawable) {
        this.mOriginalBackground = drawable;
    }

    @SuppressLint("NewApi")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        this.mClipPath.reset();
        // A zero radius skips clipping entirely and leaves the outline settings as they were.
        if (Float.compare(this.mBottomCornerRadius, 0.0f) != 0) {
            float radius = this.mBottomCornerRadius;
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            this.mClipBounds.set(0.0f, 0.0f, measuredWidth, measuredHeight);
            // The clip path is rebuilt on each frame from the measured size. The first four radii
            // entries carry the radius and the last four are zero, and the same path then becomes
            // the view outline.
            HnCurvatureRoundUtils.clipCanvasWithType(
                getContext(), canvas, this.mClipPath,
                HnCurvatureRoundUtils.getWidgetsRoundType(this), this.mClipBounds,
                new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setPath(HnBlurBottomContainer.this.mClipPath);
                }
            });
            setClipToOutline(true);
        }
        // Children draw inside the clip, and the divider is drawn after them so it lies on top.
        super.dispatchDraw(canvas);
        // With no secondary controller only the primary decides; otherwise a request from either
        // controller draws the divider.
        if (this.mSecondaryBlurController == null) {
            if (this.mPrimaryBlurController.isDrawBottomDivider()) {
                drawBottomDivider(canvas);
            }
        } else if (this.mPrimaryBlurController.isDrawBottomDivider()
                || this.mSecondaryBlurController.isDrawBottomDivider()) {
            drawBottomDivider(canvas);
        }
        // Restores the save taken at entry so the clip does not carry over to later drawing.
        canvas.restore();
    }

    public String getHonorWidgetName() {
        return HnBlurBottomContainer.class.getName();
    }

    YoYoBysideHelper getYoYoBysideHelper() {
        return this.mYoYoBysideHelper;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the normal layout, the mask color is chosen. A height equal to the vertical
        // padding leaves no room for content; for example, padding 8 and 8 with height 16 selects
        // the card color, as having no children does.
        super.onLayout(changed, left, top, right, bottom);
        // a container with visible content takes the toolbar mask color
        if (getChildCount() != 0 && getHeight() != getPaddingTop() + getPaddingBottom()) {
            this.mPrimaryBlurController.setBottomBlurMaskColor(this.mToolbarBlurMaskColor, false);
        }
        else {this.mPrimaryBlurController.setBottomBlurMaskColor(this.mCardBlurMaskColor, false);}
        this.mYoYoBysideHelper.onContainerLayout(this);
    }

    public boolean isAddToolbarMenu() {
        return this.mAddToolbarMenu;
    }

    protected void invalidateDivider() {
        // Repaints only the top strip where the divider sits: the full width and the divider's
        // intrinsic height. setDivider must have been called first.
        invalidate(0, 0, getMeasuredWidth(), this.mDivider.getIntrinsicHeight());
    }

    @Override
    public void setBackground(Drawable background) {
        // While the helper reports transparency, the requested drawable is neither shown nor
        // stored and the transparent one is used instead.
        if (this.mYoYoBysideHelper != null && this.mYoYoBysideHelper.isTransparentBackground()) {
            super.setBackground(this.mTransparentBackground);
        }
        else {super.setBackground(background);}
    }

    @Override
    public void setBackgroundColor(int color) {
        if (this.mYoYoBysideHelper != null && this.mYoYoBysideHelper.isTransparentBackground()) {
            super.setBackgroundColor(0);
        }
        else {super.setBackgroundColor(color);}
    }

    /**
     * The secondary controller may be null, in which case dispatchDraw consults only the primary.
     */
    protected void setBlurControllers(HnBlurController primaryBlurController, HnBlurController secondaryBlurController) {
        this.mPrimaryBlurController = primaryBlurController;
        this.mSecondaryBlurController = secondaryBlurController;
    }

    protected void setBottomCornerRadius(float f) {
        this.mBottomCornerRadius = f;
    }

    protected void setDivider(Drawable drawable) {
        this.mDivider = drawable;
    }

    private void drawBottomDivider(Canvas canvas) {
        if (this.mDivider != null) {
            // The strip is inset by the corner radius on both sides so it stops short of the
            // rounded corners. For example, a width of 1080 and a radius of 24 give left 24 and
            // right 1056, running from top 0 down to the divider's intrinsic height.
            this.mDividerBounds.left = (int) this.mBottomCornerRadius;
            this.mDividerBounds.right = (int) ((getRight() - getLeft()) - this.mBottomCornerRadius);
            this.mDividerBounds.top = 0;
            this.mDividerBounds.bottom = this.mDivider.getIntrinsicHeight();
            this.mDivider.setBounds(this.mDividerBounds);
            this.mDivider.draw(canvas);
        }
    }
}
