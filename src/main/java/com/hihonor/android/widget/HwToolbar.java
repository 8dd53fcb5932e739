package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * HwToolbar
 *
 */
public class HwToolbar extends Toolbar {
    /**
     * HwToolbar
     *
     * @param context context
     */
    public HwToolbar(@NonNull Context context) {
        // Delegates with a null attribute set, so a toolbar built in code gets only the theme's
        // default styling.
        this(context, null);
    }

    /**
     * HwToolbar
     *
     * @param context context
     * @param attrs attrs
     */
    public HwToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HwToolbar
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * HwToolbar
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public HwToolbar(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the fully qualified name of this class rather than getClass().getName(), so a
     * subclass still reports this class's name.
     */
    public String getHonorWidgetName() {
        return HwToolbar.class.getName();
    }

    /**
     * reset State
     *
     */
    public void resetState() {
    }

    /**
     * setViewBlurEnable
     *
     * @param enable enable
     */
    public void setViewBlurEnable(boolean enable) {
    }

    /**
     * updateLayoutState
     * @param enable enable
     * @param keyboardHeight keyboardHeight
     * @param isFlod isFlod
     */
    public void updateLayoutState(boolean enable, int keyboardHeight, boolean isFlod) {
    }

    /**
     * setImmersiveEffectEnable
     * @param enable enable
     */
    public void setImmersiveEffectEnable(boolean enable) {
    }

    /**
     * getIconLayout
     *
     * @return View
     */
    public View getIconLayout() {
        // Always returns null here, so callers must check for null before using the icon layout.
        return null;
    }

    /**
     * setInnerAlpha
     * @param alpha alpha
     */
    public void setInnerAlpha(float alpha) {
    }

    /**
     * setBubbleCount
     *
     * @param count count of bubble
     */
    public void setBubbleCount(int count) {
    }
}
