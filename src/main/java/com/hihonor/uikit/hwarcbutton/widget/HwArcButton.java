/*
 * Text button drawn on an arc-shaped background that spans the full screen width. init() creates
 * an HwArcButtonBackgroundDrawable from the view's background tint and the screen width. Measuring
 * forces the width to the screen width and the height to the drawable's intrinsic height, layout
 * copies the drawable's padding, and each draw installs the drawable as the background again. A
 * touch that starts outside the arc region is rejected, and a pressed color filter covers the
 * background while the finger stays inside the arc.
 */
package com.hihonor.uikit.hwarcbutton.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwarcbutton.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwresources.utils.HwWidgetInstantiator;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * HwArcButton widget
 */
public class HwArcButton extends HwTextView {

    private static final String TAG = "HwArcButton";

    /**
     * Type id passed to HwWidgetInstantiator when it picks a device-specific class.
     */
    private static final int WIDGET_TYPE = 8;

    private HwArcButtonBackgroundDrawable backgroundDrawable;

    /**
     * Starts at Integer.MIN_VALUE and is replaced in init() by the display width in pixels.
     */
    private int screenWidth = Integer.MIN_VALUE;

    private Rect paddingRect;
    private ColorFilter pressedColorFilter;

    /**
     * Constructor of HwArcButton.
     *
     * @param context context
     */
    public HwArcButton(@NonNull Context context) {
        // Chains through the two- and three-argument constructors, each of which also calls
        // init(), so init() runs three times here. The drawable, padding rect and filter from the
        // last call are the ones kept.
        this(context, null);
        init(context);
    }

    /**
     * Constructor of HwArcButton.
     *
     * @param context context
     * @param attrs attributes
     */
    public HwArcButton(@NonNull Context context, AttributeSet attrs) {
        // Supplies hwArcButtonStyle as the default style attribute. init() runs twice here, once
        // inside the three-argument constructor and once on the next line.
        this(context, attrs, R.attr.hwArcButtonStyle);
        init(context);
    }

    /**
     * Constructor of HwArcButton.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr the default style attribute.
     */
    public HwArcButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the HwArcButton theme before it reaches the superclass,
        // while init() reads resources from the unwrapped context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        init(context);
    }

    /**
     * Needs a non-null background tint list, because the drawable constructor calls
     * getDefaultColor() on it. setWillNotDraw(false) makes onDraw run, and setCallback lets the
     * drawable's invalidateSelf() redraw this view.
     */
    private void init(Context context) {
        setWillNotDraw(false);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ColorStateList bgList = getBackgroundTintList();
        backgroundDrawable = new HwArcButtonBackgroundDrawable(bgList, screenWidth);
        backgroundDrawable.setCallback(this);
        paddingRect = new Rect();
        pressedColorFilter =
                new PorterDuffColorFilter(
                        context.getColor(R.color.hwarcbutton_pressed_layer_color_dark),
                        PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Touch event pressed
     *
     * @param isSet isSet
     */
    private void updatePressedFilter(boolean isSet) {
        // Acts on whatever getBackground() returns; after the first onDraw that is the arc
        // drawable, which passes the filter on to its paint.
        if (isSet) {
            getBackground().setColorFilter(pressedColorFilter);
        } else {
            getBackground().clearColorFilter();
        }
        invalidate();
    }

    /**
     * Instantiate HwArcButton.
     *
     * @param context context
     */
    @Nullable
    public static HwArcButton instantiate(@NonNull Context context) {
        // Asks HwWidgetInstantiator for a device-specific class of this widget type and returns
        // null when the result is not an HwArcButton.
        final Object result = HwWidgetInstantiator.instantiate(context,
                HwWidgetInstantiator.getDeviceClassName(context, HwArcButton.class,
                HwWidgetInstantiator.getCurrentType(context, WIDGET_TYPE, WIDGET_TYPE)), HwArcButton.class);
        if (result instanceof HwArcButton) {
            return (HwArcButton) result;
        }
        return null;
    }

    /**
     * Wrap context.
     *
     * @param context context
     * @param defStyleAttr the default style attribute.
     */
    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwArcButton);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pushes the view's state set into the drawable so its onStateChange can choose the tint
        // color for states such as pressed.
        if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
            backgroundDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sets the background on every draw, so the arc drawable replaces any background applied
        // from attributes or by callers.
        setBackground(backgroundDrawable);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Gravity and padding are forced on every layout pass, so values set by callers are
        // overwritten. The text sits horizontally centred near the top of the arc.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        backgroundDrawable.getPadding(paddingRect);
        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's modes but replaces both sizes: the width becomes the screen width and
        // the height becomes half the arc height. For example, a screen 454 px wide gives width
        // 454 and height (int)(454 × 0.4 / 2) = 90.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = MeasureSpec.makeMeasureSpec(backgroundDrawable.getIntrinsicHeight(), heightMode);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(screenWidth, widthMode);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // When the bounds differ from the old ones, setBounds triggers the drawable's
        // onBoundsChange, which rebuilds the arc path and the touch region.
        backgroundDrawable.setBounds(0, 0, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            HnLogger.warning(TAG, "onTouchEvent: MotionEvent motionEvent is null!");
            return false;
        }
        // A disabled button skips the arc check and the pressed overlay.
        if (!isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }
        // Coordinates are truncated to int and tested against the region built from the arc path.
        boolean isInArcRegion = isInArcRegion((int) motionEvent.getX(), (int) motionEvent.getY());
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN means this view gets no further events of the
                // gesture, so touches in the corners beside the arc never press the button.
                if (!isInArcRegion) {
                    return false;
                }
                updatePressedFilter(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the arc only drops the overlay, and moving back inside does not restore
                // it.
                if (!isInArcRegion) {
                    updatePressedFilter(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updatePressedFilter(false);
                break;
            default:
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Lets invalidateSelf() from the arc drawable, registered through setCallback, be accepted
        // as coming from this view's drawable.
        return super.verifyDrawable(who) || who == backgroundDrawable;
    }

    /**
     * isInArcRegion.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     */
    private boolean isInArcRegion(int x, int y) {
        return backgroundDrawable.getArcRegion().contains(x, y);
    }
}
