/*
 * Adapts the base switch for TV by swapping its track and thumb drawables according to the checked
 * and enabled state. The superclass hands the track and thumb state lists to getTrackDrawableLayer
 * and getDisabledThumbDrawable, which cache their per-state children and layers.
 * setTrackAndThumbTv then picks either alpha-based drawables or dedicated disabled drawables.
 * setTrackColor retints the overlay layer of the opposite state's track. The disable-with-alpha
 * style attribute decides the disabled look only while unchecked; when checked, alpha mode is
 * always on.
 */
package com.hihonor.uikit.tv.hwswitch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hihonor.uikit.tv.hwswitch.R;

/**
 * HwSwitch 开关控件
 */
public class HwSwitch extends com.hihonor.uikit.hwswitch.widget.HwSwitch {

    /**
     * int类型全部不透明
     */
    private static final int FULL_ALPHA = 0xff;

    /**
     * int类型前八个bit位用于存储透明度的值，所以右移24位获取透明度值
     */
    private static final int ALPHA_SHIFT = 24;

    /**
     * 最大alpha值
     */
    private static final int MAX_ALPHA = 255;
    /**
     * 变化后的颜色值
     */
    private static final int CHANGED_COLOR = 0x256FFF;
    /**
     * 不透明的黑色值
     */
    private static final int OPAQUE_BLACK = 0xFF000000;
    /**
     * Indexes into the track StateListDrawable. States 2 and 3 must be LayerDrawables with a
     * background layer at index 0 and an overlay at index 1.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_UNCHECKED = 2;
    private static final int STATE_CHECKED = 3;
    /**
     * Style attribute, default true. disableWithAlphaActive starts from it and is reset to it
     * whenever the switch is unchecked.
     */
    private final boolean disableWithAlphaAttr;
    /**
     * Dedicated disabled drawables, loaded once here and installed instead of the alpha variants
     * when disableWithAlphaActive is false.
     */
    private final Drawable disabledTrackOff;
    private final Drawable disabledTrackOpen;
    private final Drawable disabledThumbOff;
    private final Drawable disabledThumbOpen;

    private Drawable trackStateDrawable;
    private Drawable checkedTrackBackground;
    private Drawable checkedTrackOverlay;
    private Drawable uncheckedTrackBackground;
    private Drawable uncheckedTrackOverlay;
    /**
     * 上次控件是否为打开状态
     */
    private boolean lastChecked;
    /**
     * 上次控件是否为可用状态
     */
    private boolean lastEnabled;
    /**
     * 是否为初次刷新界面
     */
    private boolean firstUpdate = true;
    private boolean disableWithAlphaActive;
    private Drawable alphaThumbOn;
    private Drawable alphaThumbOff;
    private Drawable alphaTrackOn;
    private Drawable alphaTrackOff;

    private Drawable thumbStateDrawable;
    private Drawable checkedTrackDrawable;
    private Drawable uncheckedTrackDrawable;

    public HwSwitch(@NonNull Context context) {
        this(context, null);
    }

    public HwSwitch(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSwitchStyle);
    }

    public HwSwitch(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwSwitch,
                defStyleAttr, R.style.Widget_Magic_HwSwitch);
        disableWithAlphaAttr = array.getBoolean(R.styleable.HwSwitch_hwSwitchDisableWithAlpha, true);
        array.recycle();

        disableWithAlphaActive = disableWithAlphaAttr;
        disabledTrackOff = getResources().getDrawable(R.drawable.hwswitch_bg_off_disable_without_alpha);
        disabledTrackOpen = getResources().getDrawable(R.drawable.hwswitch_bg_open_disable_without_alpha);
        disabledThumbOff = getResources().getDrawable(R.drawable.hwswitch_thumb_disable_off_without_alpha);
        disabledThumbOpen = getResources().getDrawable(R.drawable.hwswitch_thumb_disable_open_without_alpha);
        lastChecked = isChecked();
        lastEnabled = isEnabled();
    }

    @Override
    protected boolean isTv() {
        return true;
    }

    @Override
    protected int getDotDisableOpenColor(int activeColor, int disabledColor) {
        return disableWithAlphaActive ? activeColor : disabledColor;
    }

    @Override
    protected int getDotDisableOffColor(int activeColor, int disabledColor) {
        return disableWithAlphaActive ? activeColor : disabledColor;
    }

    @Override
    protected int getChangedColor() {
        return CHANGED_COLOR;
    }

    @Override
    protected void drawRoundRectTv(Canvas canvas, RectF colorRect, float radius, Paint paint) {
        // Nothing is drawn for a disabled, checked switch. When disabled outside alpha mode, the
        // caller's paint is recoloured to mOffPaintColor and keeps that colour after this call.
        if (!isEnabled() && isChecked()) {
            return;
        }

        if (!disableWithAlphaActive && !isEnabled()) {
            paint.setColor(mOffPaintColor);
        }
        canvas.drawRoundRect(colorRect, radius, radius, paint);
    }

    @Override
    protected void getDisabledThumbDrawable(Drawable drawable) {
        if (!isTv()) {
            return;
        }

        // Requires the thumb to be a StateListDrawable, or the cast throws ClassCastException. In
        // alpha mode, state 0 is installed for an unchecked enabled switch and state 1 for an
        // unchecked disabled one.
        thumbStateDrawable = getThumbDrawable();
        alphaThumbOn = ((StateListDrawable) thumbStateDrawable).getStateDrawable(0);
        alphaThumbOff = ((StateListDrawable) thumbStateDrawable).getStateDrawable(1);
    }

    @Override
    protected void getTrackDrawableLayer(Drawable drawable) {
        if (!isTv()) {
            return;
        }

        // The track must be a StateListDrawable. States 0 and 1 serve the unchecked alpha-mode
        // track. The layers of states 3 and 2 are cached for the alpha and tint changes in
        // updateTrackAndThumb and setTrackColor. Those methods use the layers without null checks,
        // so this must run first.
        trackStateDrawable = drawable;
        checkedTrackDrawable = ((StateListDrawable) drawable).getStateDrawable(3);
        uncheckedTrackDrawable = ((StateListDrawable) drawable).getStateDrawable(2);

        checkedTrackBackground =
                ((LayerDrawable) (
                        (StateListDrawable) drawable)
                        .getStateDrawable(STATE_CHECKED)).getDrawable(0);
        checkedTrackOverlay =
                ((LayerDrawable) ((StateListDrawable) drawable)
                        .getStateDrawable(STATE_CHECKED)).getDrawable(1);

        uncheckedTrackBackground =
                ((LayerDrawable) ((StateListDrawable) drawable)
                        .getStateDrawable(STATE_UNCHECKED)).getDrawable(0);
        uncheckedTrackOverlay =
                ((LayerDrawable) ((StateListDrawable) drawable)
                        .getStateDrawable(STATE_UNCHECKED)).getDrawable(1);

        alphaTrackOn = ((StateListDrawable) drawable).getStateDrawable(0);
        alphaTrackOff = ((StateListDrawable) drawable).getStateDrawable(1);
    }

    @Override
    protected void setThumbDrawableBounds(int left, int top, int right, int bottom, Drawable.Callback callback) {
        // One rect sizes all four thumb variants, so whichever one updateTrackAndThumb installs
        // already has the current bounds.
        Rect rect = new Rect(left, top, right, bottom);
        setDrawableBounds(alphaThumbOn, callback, rect);
        setDrawableBounds(alphaThumbOff, callback, rect);
        setDrawableBounds(disabledThumbOpen, callback, rect);
        setDrawableBounds(disabledThumbOff, callback, rect);
    }

    private void setDrawableBounds(Drawable drawable, Drawable.Callback callback, Rect rect) {
        if (drawable == null) {
            return;
        }
        // The callback is detached while the bounds change and then set to the given one, so
        // afterwards the drawable reports invalidations to that callback.
        drawable.setCallback(null);
        drawable.setBounds(rect);
        drawable.setCallback(callback);
    }

    @Override
    protected void setTrackAndThumbTv(boolean checked, boolean enabled) {
        if (!isTv()) {
            return;
        }
        // Checked switches always use alpha mode. Unchecked ones fall back to the style attribute,
        // and false selects the dedicated disabled drawables.
        disableWithAlphaActive = checked ? true : disableWithAlphaAttr;
        updateTrackAndThumb(checked, enabled);
    }

    private void updateTrackAndThumb(boolean checked, boolean enabled) {
        // The first call always applies drawables. Later calls compare against the pair stored by
        // the previous call (checked in lastEnabled, enabled in lastChecked), so repeating the
        // same pair returns early.
        if (firstUpdate) {
            firstUpdate = false;
        } else if (checked == lastEnabled && enabled == lastChecked) {
            return;
        }
        lastEnabled = checked;
        lastChecked = enabled;
        // When checked, the full track and thumb state lists are reinstalled. If enabled, the
        // unchecked background and overlay and the checked overlay become fully opaque, and the
        // unchecked overlay is tinted with mTrackColor. If disabled, the checked background is
        // shown and the checked overlay is hidden at alpha 0.
        if (checked) {
            if (enabled) {
                if (trackStateDrawable != null) {
                    mTrackDrawable = trackStateDrawable;
                    setTrackDrawable(trackStateDrawable);
                }
                setThumbDrawable(thumbStateDrawable);
                uncheckedTrackBackground.setAlpha(MAX_ALPHA);
                uncheckedTrackOverlay.setAlpha(MAX_ALPHA);
                uncheckedTrackOverlay.setTint(mTrackColor);
                checkedTrackOverlay.setAlpha(MAX_ALPHA);
            } else {
                if (trackStateDrawable != null) {
                    mTrackDrawable = trackStateDrawable;
                    setTrackDrawable(trackStateDrawable);
                }
                setThumbDrawable(thumbStateDrawable);
                checkedTrackBackground.setAlpha(MAX_ALPHA);
                checkedTrackOverlay.setAlpha(0);
            }
        } else {
            // When unchecked, the dedicated disabled drawables are used outside alpha mode, and
            // the cached state-list children are used in alpha mode. Enabled picks the open or on
            // variant, and disabled picks the off variant.
            if (!disableWithAlphaActive) {
                if (enabled) {
                    setTrackDrawable(disabledTrackOpen);
                    setThumbDrawable(disabledThumbOpen);
                } else {
                    setTrackDrawable(disabledTrackOff);
                    setThumbDrawable(disabledThumbOff);
                }
            } else {
                if (enabled) {
                    setThumbDrawable(alphaThumbOn);
                    setTrackDrawable(alphaTrackOn);
                } else {
                    setTrackDrawable(alphaTrackOff);
                    setThumbDrawable(alphaThumbOff);
                }
            }
        }
    }

    @Override
    public String getHonorWidgetName() {
        return HwSwitch.class.getName();
    }

    @Override
    protected void setTrackColor(int mTrackColor) {
        if (isTv()) {
            // The parameter shadows the field, so alpha comes from the argument and the tint from
            // the field. Arithmetic >> sign-extends, which makes the final mask necessary:
            // 0x80FFFFFF & 0xFF000000 is 0x80000000, shifting right by 24 gives -128, and & 0xFF
            // gives 128.
            int alpha = ((mTrackColor & OPAQUE_BLACK) >> ALPHA_SHIFT) & FULL_ALPHA;

            if (isChecked()) {
                uncheckedTrackOverlay.setAlpha(alpha);
                uncheckedTrackOverlay.setTint(this.mTrackColor);
            } else {
                checkedTrackOverlay.setAlpha(alpha);
                checkedTrackOverlay.setTint(this.mTrackColor);
            }
        } else {
            mTrackDrawable.setTint(mTrackColor);
        }
    }
}
