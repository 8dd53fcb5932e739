/*
 * Watch switch that re-applies thumb and track drawables from the XML attributes, falling back to
 * defStyle and then the package default style. In onMeasure it uses reflection to force the
 * platform Switch's private mSwitchWidth to the minimum switch width. When the parent does not fix
 * the width, it shrinks the measured width to match. init runs once, after the base constructor;
 * onMeasure adjusts the base measurement after it has been computed.
 */
package com.hihonor.uikit.watch.hwswitch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.watch.hwswitch.R;

/**
 * 这个类代表可用的开关按钮，用于提供修改开关样式的能力。
 */
public class HwSwitch extends com.hihonor.uikit.hwswitch.widget.HwSwitch {
    //对应的AttrSet中drawable的个数
    private static final int EXPECTED_DRAWABLE_COUNT = 2;
    private static final int DEFAULT_STATE = 0x00000000;
    private static final int CHECKED_STATE = 0x00000001;

    /**
     * 构造函数，实例化HwSwitch类。
     *
     * @param context 上下文
     */
    public HwSwitch(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数，实例化HwSwitch类。
     *
     * @param context 上下文
     * @param attrs   属性配置集
     */
    public HwSwitch(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSwitchStyle);
    }

    /**
     * 构造函数，实例化HwSwitch类。
     *
     * @param context  上下文
     * @param attrs    属性配置集
     * @param defStyle 默认样式
     */
    public HwSwitch(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The array order sets the TypedArray indices: 0 is thumb and 1 is track.
        int[] attrSet = new int[]{
            android.R.attr.thumb,
            android.R.attr.track
        };
        // Values come from attrs first, then the defStyle theme attribute, then the fallback style
        // resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, attrSet, defStyle,
                R.style.Widget_Magic_HwSwitch);
        // getIndexCount counts only attributes that resolved to a value, so drawables are applied
        // only when both thumb and track are defined.
        if (ta.getIndexCount() == EXPECTED_DRAWABLE_COUNT) {
            Drawable thumb = ta.getDrawable(0);
            Drawable track = ta.getDrawable(1);
            if (thumb != null) {
                setThumbDrawable(thumb);
            }
            if (track != null) {
                setTrackDrawable(track);
            }
        }
        // The TypedArray is a shared resource and must be recycled after the reads.
        ta.recycle();
    }

    /**
     * 测量开关的宽度和高度。
     *
     * @param widthMeasureSpec  参考父视图确定宽度
     * @param heightMeasureSpec 参考父视图确定高度
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement runs first, so mSwitchWidth and the measured size exist before they
        // are adjusted.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 利用反射读取mSwitchWidth值，并将其更新为最小宽度。
        Object objOldSwitchWidth = HwReflectUtil.getObject(this, "mSwitchWidth", Switch.class);
        // A lookup that fails or returns a non-Integer leaves the base measurement unchanged.
        if (!(objOldSwitchWidth instanceof Integer)) {
            return;
        }
        int oldSwitchWidth = (int) objOldSwitchWidth;
        int switchMinWidth = getSwitchMinWidth();

        // 如果与最小宽度不一致，更新mSwitchWidth
        if (oldSwitchWidth != switchMinWidth) {
            HwReflectUtil.setObject("mSwitchWidth", this, switchMinWidth, Switch.class);
            // 重新设置measureWidth
            int measuredWidth = getMeasuredWidth();
            // 非EXACTLY模式时，需要同步调整所占的measureWidth。
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                // Example: old width 60, minimum 48, measured width 80 gives 80 - 12 = 68. Under
                // EXACTLY, the width the parent fixed is kept.
                measuredWidth -= oldSwitchWidth - switchMinWidth;
            }
            setMeasuredDimension(measuredWidth, getMeasuredHeight());
            // 同步设置开关宽度为switchMinWidth
            setSwitchWidth(switchMinWidth);
        }
    }
}
