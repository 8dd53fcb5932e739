/*
 * Gives a LinearLayout TV focus feedback: scaling, elevation change, an animated outline path, a
 * click bounce on Enter, and an optional tinted gradient background. Effective focus is view focus
 * combined with window focus. Scale and elevation ignore window focus when windowFocusSensitive is
 * false, but the outline animation always requires it. The focused and windowFocused fields hold
 * the last seen states; hasEffectiveFocusChanged compares against them before each callback
 * overwrites them. Wrapping the background installs the gradient listener, which switches
 * elevation changes to a delayed restore timed by the focus animator.
 */
package com.hihonor.uikit.tv.hwlistpattern.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwcommon.anim.HwFocusAnimatorUtil;
import com.hihonor.uikit.hwcommon.anim.HwFocusClickAnimatorUtil;
import com.hihonor.uikit.hwcommon.anim.HwFocusColorGradientAnimListener;
import com.hihonor.uikit.hwcommon.anim.HwGradientAnimatorMgr;
import com.hihonor.uikit.hwcommon.drawable.HwDrawableWrapper;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.tv.effect.FocusAnimation;
import com.hihonor.uikit.tv.hwlistpattern.R;

/**
 * LinearLayout with focus scale, elevation, outline and gradient animations
 */
public class HwFocusGradientLinearLayout extends LinearLayout {
    /**
     * Applied instantly on focus when scale animation is disabled; with animation enabled, the
     * enter/exit animators handle scaling instead.
     */
    private static final float FOCUSED_SCALE = 1.05f;

    private static final float NORMAL_SCALE = 1.0f;

    private ValueAnimator enterFocusAnimator;

    private ValueAnimator exitFocusAnimator;

    private AnimatorSet clickAnimatorSet;

    private FocusAnimation focusAnimation;

    private Path focusOutlinePath = new Path();

    private Rect focusBounds = new Rect();

    /**
     * A value of 0 disables both drawing and animating the focus outline.
     */
    private int focusedPathColor;

    private boolean focusedElevationEnabled;

    private boolean focusedScaleAnimEnabled;

    private boolean focusedItemClickAnimEnabled;

    /**
     * When true, losing window focus counts as losing focus for scale and elevation.
     */
    private boolean windowFocusSensitive = true;

    /**
     * Last window-focus state seen; it is compared against before being replaced in
     * onWindowFocusChanged.
     */
    private boolean windowFocused;

    private boolean focused;

    private int focusedElevation;

    private int normalElevation;

    /**
     * Pending delayed elevation restore. It is cancelled on detach and before every new elevation
     * change, so at most one is queued.
     */
    private Runnable elevationRunnable;

    private HwGradientAnimatorMgr gradientAnimatorMgr = new HwGradientAnimatorMgr();

    /**
     * Null until a gradient background has been installed; its presence makes animateElevation
     * drop elevation first and restore it after a delay.
     */
    private HwFocusColorGradientAnimListener gradientAnimListener;

    private boolean focusedGradientAnimEnabled;

    public HwFocusGradientLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwFocusGradientLinearLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwFocusGradientLinearLayoutStyle);
    }

    public HwFocusGradientLinearLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the widget theme before super, so super.getContext() below
        // resolves attributes against that theme.
        super(wrapContextWithStyle(context, defStyleAttr), attrs, defStyleAttr);
        readAttributes(super.getContext(), attrs, defStyleAttr);
    }

    public String getHonorWidgetName() {
        return HwFocusGradientLinearLayout.class.getName();
    }

    private static Context wrapContextWithStyle(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr,
            R.style.Theme_Magic_HwFocusGradientLinearLayout);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.HwFocusGradientLinearLayout, defStyleAttr,
                R.style.Widget_Magic_HwFocusGradientLinearLayout);
        focusedPathColor = typedArray.getColor(R.styleable.HwFocusGradientLinearLayout_hwFocusedPathColor, 0);
        focusedElevationEnabled = typedArray.getBoolean(R.styleable.HwFocusGradientLinearLayout_hwFocusedElevationEnabled,
            false);
        focusedScaleAnimEnabled = typedArray.getBoolean(R.styleable.HwFocusGradientLinearLayout_hwFocusedScaleAnimEnabled,
            false);
        focusedItemClickAnimEnabled = typedArray.getBoolean(R.styleable.HwFocusGradientLinearLayout_hwFocusedItemClickAnimEnabled,
            false);
        focusedGradientAnimEnabled = typedArray.getBoolean(R.styleable.HwFocusGradientLinearLayout_hwFocusedGradientAnimEnabled, false);
        // The dimension is read in pixels as a float and truncated to int.
        focusedElevation =
            (int) typedArray.getDimension(R.styleable.HwFocusGradientLinearLayout_hwFocusGradientFocusedElevation, 0);
        normalElevation =
            (int) typedArray.getDimension(R.styleable.HwFocusGradientLinearLayout_hwFocusGradientNormalElevation, 0);
        typedArray.recycle();
        // The animators are created here and are never reassigned, which applyFocusState relies on
        // because it dereferences them without null checks.
        focusAnimation = new FocusAnimation(getContext(), this);
        enterFocusAnimator = HwFocusClickAnimatorUtil.getEnterFocusedAnimator(this);
        exitFocusAnimator = HwFocusClickAnimatorUtil.getExitFocusedAnimator(this);
        clickAnimatorSet = HwFocusClickAnimatorUtil.getClickAnimatorSet(this);
        // The background present at inflation is wrapped once here; later calls to
        // setBackgroundTintList wrap the same background again with the new tint.
        updateGradientBackground(getBackgroundTintList());
    }

    /**
     * Stops every running focus or click animator so the next one starts from a clean state
     * instead of fighting a running one.
     */
    private void cancelAnimators() {
        if (enterFocusAnimator != null && enterFocusAnimator.isRunning()) {
            enterFocusAnimator.cancel();
        }
        if (exitFocusAnimator != null && exitFocusAnimator.isRunning()) {
            exitFocusAnimator.cancel();
        }
        if (clickAnimatorSet != null && clickAnimatorSet.isRunning()) {
            clickAnimatorSet.cancel();
        }
    }

    public boolean isFocusedItemClickAnimEnabled() {
        return focusedItemClickAnimEnabled;
    }

    public boolean isFocusedScaleAnimEnabled() {
        return focusedScaleAnimEnabled;
    }

    /**
     * Set scale focus anim.
     *
     * @param focusedScaleAnimEnabled the value containing whether focused anim enabled
     */
    public void setFocusedScaleAnimEnabled(boolean focusedScaleAnimEnabled) {
        this.focusedScaleAnimEnabled = focusedScaleAnimEnabled;
    }

    public void setFocusedItemClickAnimEnabled(boolean focusedItemClickAnimEnabled) {
        this.focusedItemClickAnimEnabled = focusedItemClickAnimEnabled;
    }

    public boolean isWindowFocusSensitive() {
        return windowFocusSensitive;
    }

    public void setWindowFocusSensitive(boolean windowFocusSensitive) {
        this.windowFocusSensitive = windowFocusSensitive;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Without a parent, the clipping change and the initial focus sync are both skipped.
        if (parent == null) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }
        // Syncs the stored states on attach. Here both effects require window focus, whatever
        // windowFocusSensitive is set to.
        focused = hasFocus();
        windowFocused = hasWindowFocus();
        boolean hasFocus = focused && windowFocused;
        applyFocusState(hasFocus);
        updateFocusAnimation(hasFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Prevents a queued elevation restore from running after detach.
        removeCallbacks(elevationRunnable);
        if (focusAnimation != null) {
            focusAnimation.stopAnimation();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The outline path and bounds are rebuilt from the outline provider on every draw, so size
        // changes are picked up.
        if (hasFocus() && focusedPathColor != 0 && hasWindowFocus()) {
            HwFocusAnimatorUtil.resetOutlinePath(getContext(), getOutlineProvider(), this, focusBounds,
                focusOutlinePath);
            focusAnimation.drawFocusAnimation(canvas, focusOutlinePath, focusBounds, focusedPathColor);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Example: with the flag false and the window unfocused, gaining focus gives current false
        // and new true, so scale and elevation update. The second check with true gives false both
        // times, so the outline does not start.
        if (hasEffectiveFocusChanged(gainFocus, windowFocused, windowFocusSensitive)) {
            applyFocusState(gainFocus);
        }
        if (hasEffectiveFocusChanged(gainFocus, windowFocused, true)) {
            updateFocusAnimation(gainFocus);
        }
        // Stored last, because hasEffectiveFocusChanged reads the previous value from this field.
        focused = gainFocus;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key event is still passed to super after the click animation starts.
        if (focusedItemClickAnimEnabled
            && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            cancelAnimators();
            clickAnimatorSet.start();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A change can occur only while focused is true, so the new effective state equals
        // hasWindowFocus. That is why hasWindowFocus is passed on.
        if (hasEffectiveFocusChanged(focused, hasWindowFocus, windowFocusSensitive)) {
            applyFocusState(hasWindowFocus);
        }
        if (hasEffectiveFocusChanged(focused, hasWindowFocus, true)) {
            updateFocusAnimation(hasWindowFocus);
        }
        windowFocused = hasWindowFocus;
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // Each new tint rewraps the background so the gradient follows it.
        super.setBackgroundTintList(tint);
        updateGradientBackground(tint);
    }

    /**
     * Elevation timing uses the duration of the animator chosen here, so the delayed elevation
     * restore lines up with the scale animation.
     */
    private void applyFocusState(boolean focusState) {
        ValueAnimator animator = focusState ? enterFocusAnimator : exitFocusAnimator;
        animateElevation(focusState, animator.getDuration());

        if (focusedScaleAnimEnabled) {
            cancelAnimators();
            animator.start();
        } else {
            if (focusState) {
                setScaleX(FOCUSED_SCALE);
                setScaleY(FOCUSED_SCALE);
            } else {
                setScaleX(NORMAL_SCALE);
                setScaleY(NORMAL_SCALE);
            }
        }
    }

    /**
     * The parameters are the candidate states and the this. fields are the stored ones. When the
     * sensitive argument is false, window focus drops out of both sides.
     */
    private boolean hasEffectiveFocusChanged(boolean focused, boolean windowFocused, boolean windowFocusSensitive) {
        boolean currentState = this.focused && (this.windowFocused || !windowFocusSensitive);
        boolean changeState = focused && (windowFocused || !windowFocusSensitive);
        return currentState != changeState;
    }

    /**
     * Starting needs a nonzero outline color, but stopping is unconditional so a previously
     * started animation always ends.
     */
    private void updateFocusAnimation(boolean hasFocus) {
        if (hasFocus) {
            if (focusedPathColor != 0) {
                focusAnimation.startAnimation();
            }
        } else {
            focusAnimation.stopAnimation();
        }
    }

    /**
     * Example: focusedElevation 8 and a 200 ms animator with the gradient listener present give
     * elevation 0 at once, then 8 after 200 ms. Without the listener, 8 is set immediately.
     */
    private void animateElevation(boolean focused, long duration) {
        if (!focusedElevationEnabled) {
            return;
        }
        removeCallbacks(elevationRunnable);
        final float elevation = focused ? focusedElevation : normalElevation;

        if (gradientAnimListener == null) {
            super.setElevation(elevation);
        } else {
            // With the gradient listener active, drop the elevation and restore it after the animator duration
            super.setElevation(0);
            elevationRunnable = new Runnable() {
                @Override
                public void run() {
                    HwFocusGradientLinearLayout.super.setElevation(elevation);
                }
            };
            postDelayed(elevationRunnable, duration);
        }
    }

    /**
     * Created at most once and registered with the manager so gradient state changes reach it.
     */
    private void ensureGradientListener() {
        if (gradientAnimListener == null) {
            gradientAnimListener = new HwFocusColorGradientAnimListener(this, null);
            gradientAnimatorMgr.setOnAnimatorListener(gradientAnimListener);
        }
    }

    /**
     * Unwraps an existing wrapper so repeated tint changes wrap the underlying drawable instead of
     * nesting wrappers. A null tint or null background leaves the background untouched.
     */
    private void updateGradientBackground(ColorStateList tint) {
        if (!focusedGradientAnimEnabled) {
            return;
        }
        Drawable background = getBackground();
        if (background instanceof HwDrawableWrapper) {
            background = ((HwDrawableWrapper) background).getDrawable();
        }
        if (background != null && tint != null) {
            HwDrawableWrapper hwDrawableWrapper = new HwDrawableWrapper(background, tint);

            // Background state changes are forwarded to the manager, which drives the gradient
            // listener.
            hwDrawableWrapper.setOnStateChangedListener(gradientAnimatorMgr);

            setBackground(hwDrawableWrapper);
            ensureGradientListener();
        }
    }
}
