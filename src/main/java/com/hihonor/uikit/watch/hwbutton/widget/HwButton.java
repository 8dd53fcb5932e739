/*
 * Adds a press animation to the base button. On ACTION_DOWN it cancels any running release
 * animation and starts a press animation. On ACTION_UP or ACTION_CANCEL it cancels the press
 * animation and starts a release animation. Both animations come from HwClickAnimationUtils, and
 * the two AnimatorSet fields keep the latest of each so that one phase can stop the other. A flag
 * controls all of this; it is read once from the hwClickAnimationEnabled styled attribute during
 * construction and can be changed later through the setter. Every non-null event then goes to the
 * base class, and its result is returned.
 */
package com.hihonor.uikit.watch.hwbutton.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwclickanimation.anim.HwClickAnimationUtils;
import com.hihonor.uikit.watch.hwbutton.R;

/**
 * HwButton is inherited from Button.<br>
 * Based on Button, HwButton added hwClickAnimationEnabled.
 * hwClickAnimationEnabled is used to control whether the Button has clicked animation.
 *
 */
public class HwButton extends com.hihonor.uikit.hwbutton.widget.HwButton {
    private static final String TAG = "HwButton";

    private AnimatorSet actionDownAnimator = null;

    private AnimatorSet actionUpAnimator = null;

    /**
     * The constructor always replaces this initial true with the styled attribute, which defaults
     * to false when no XML, style or theme sets it.
     */
    private boolean clickAnimationEnabled = true;

    public HwButton(@NonNull Context context) {
        this(context, null);
    }

    public HwButton(@NonNull Context context, AttributeSet attrs) {
        // Passing R.attr.hwButtonStyle as defStyleAttr lets a theme supply this button's defaults
        // when no explicit style is given.
        this(context, attrs, R.attr.hwButtonStyle);
    }

    public HwButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers have already run by this point, so the attribute value read here
        // overrides them.
        initAttributes(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * initAttributes.
     *
     * @param context   context{@link Context}
     * @param attrs     attrs{@link AttributeSet}
     * @param defStyle  defStyle{@link int}
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // add <declare-styleable> to resource file, so you can visit attributes defined
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.HwButton, defStyle, 0);
        // get the clickAnimationEnabled that is defined in attrs.xml
        clickAnimationEnabled = typedArray.getBoolean(
            R.styleable.HwButton_hwClickAnimationEnabled, false);
        // After recycle the TypedArray goes back to the pool, so it must not be read again.
        typedArray.recycle();
    }

    @Override
    public boolean isClickAnimationEnabled() {
        return this.clickAnimationEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A null event is logged and reported as unhandled, and it never reaches the base class.
        if (motionEvent == null) {
            HnLogger.warning(TAG, "onTouchEvent: MotionEvent motionEvent is null!");
            return false;
        }
        if (this.clickAnimationEnabled && isEnabled()) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stopping the release animation first means a touch that starts during a
                    // release does not leave two animations driving the view at once.
                    if (actionUpAnimator != null) {
                        actionUpAnimator.cancel();
                    }
                    actionDownAnimator = HwClickAnimationUtils.getActionDownAnimation(
                        this, 2);
                    actionDownAnimator.start();
                    break;
                case MotionEvent.ACTION_UP:
                    // continue to CANCEL
                case MotionEvent.ACTION_CANCEL:
                    // This is still null if the release arrives before any press was animated, for
                    // example when the flag was turned on in the middle of a gesture.
                    if (actionDownAnimator != null) {
                        actionDownAnimator.cancel();
                    }
                    actionUpAnimator = HwClickAnimationUtils.getActionUpAnimation(
                        this, 2);
                    actionUpAnimator.start();
                    break;
                default:
                    break;
            }
            // The animation does not change event handling; both branches return the base class
            // result.
            return super.onTouchEvent(motionEvent);
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    @Override
    public void setClickAnimationEnabled(boolean clickAnimationEnabled) {
        // Only the flag changes. An animation that is already running continues, and the new value
        // applies from the next touch event onward.
        if (this.clickAnimationEnabled != clickAnimationEnabled) {
            this.clickAnimationEnabled = clickAnimationEnabled;
        }
    }
}
