/*
 * Applies three configurable layer colors to an HnIconVectorDrawable shown by this image view,
 * when the color-change attribute is set in XML. The constructor reads the switch and colors once,
 * then recolors the inflated drawable. Later, setImageDrawable recolors the new drawable before
 * the superclass stores it, and setImageResource recolors the drawable after the superclass has
 * loaded it. All three layers are recolored together, and only when at least one configured color
 * differs from the library defaults.
 */
package com.hihonor.uikit.tv.hwimageview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hniconvectordrawable.widget.HnIconVectorDrawable;
import com.hihonor.uikit.tv.hwimageview.R;

/**
 * ImageView supporting some special functions
 * <p>
 * Users can use this class to set icon vector drawable color.
 */
public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {
    private static final int LAYER_INDEX_FIRST = 1;

    private static final int LAYER_INDEX_SECOND = 2;

    private static final int LAYER_INDEX_THIRD = 3;

    private int firstLayerColor;

    private int secondLayerColor;

    private int thirdLayerColor;

    private boolean colorChangeEnabled;

    public HwImageView(@NonNull Context context) {
        this(context, null);
    }

    public HwImageView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.HwImageView, defStyleAttr, 0);
        // Off by default. During the superclass constructor this field is still false, so an XML
        // drawable set there is not recolored by the setImageDrawable override. The call at the
        // end of this constructor covers that drawable.
        colorChangeEnabled = typedArray.getBoolean(R.styleable.HwImageView_hnIconVectorDrawableColorChange, false);
        // Each color falls back to the matching DEFAULT_COLOR_VALUE entry, which applyLayerColors
        // treats as "leave unchanged".
        firstLayerColor = typedArray.getColor(R.styleable.HwImageView_hnIconVectorDrawableFirstLayerColor,
            HnIconVectorDrawable.DEFAULT_COLOR_VALUE[0]);
        secondLayerColor = typedArray.getColor(R.styleable.HwImageView_hnIconVectorDrawableSecondLayerColor,
            HnIconVectorDrawable.DEFAULT_COLOR_VALUE[1]);
        thirdLayerColor = typedArray.getColor(R.styleable.HwImageView_hnIconVectorDrawableThirdLayerColor,
            HnIconVectorDrawable.DEFAULT_COLOR_VALUE[2]);
        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used after recycling.
        typedArray.recycle();
        if (colorChangeEnabled) {
            applyLayerColors(getDrawable());
        }
    }

    @Override
    public String getHonorWidgetName() {
        return HwImageView.class.getName();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Recoloring before handing the drawable to the superclass means the first draw already
        // uses the layer colors.
        if (colorChangeEnabled) {
            applyLayerColors(drawable);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (colorChangeEnabled) {
            // Recolor the drawable instance the superclass loaded and displays.
            applyLayerColors(getDrawable());
        }
    }

    /**
     * Checks whether any configured color differs from its default. For example, if only
     * thirdLayerColor was customized, all three layers are still set, with layers 1 and 2
     * receiving their default values. Layer indexes passed to setLayerColor are 1-based.
     */
    private void applyLayerColors(Drawable drawable) {
        // 判断是否需要进行颜色设置
        boolean shouldChangeColor = (firstLayerColor != HnIconVectorDrawable.DEFAULT_COLOR_VALUE[0])
            || (secondLayerColor != HnIconVectorDrawable.DEFAULT_COLOR_VALUE[1])
            || (thirdLayerColor != HnIconVectorDrawable.DEFAULT_COLOR_VALUE[2]);

        // The instanceof test also rejects a null drawable, so clearing the image is a no-op here.
        if (drawable instanceof HnIconVectorDrawable && shouldChangeColor) {
            HnIconVectorDrawable hnIconVectorDrawable = (HnIconVectorDrawable) drawable;
            hnIconVectorDrawable.setLayerColor(firstLayerColor, LAYER_INDEX_FIRST);
            hnIconVectorDrawable.setLayerColor(secondLayerColor, LAYER_INDEX_SECOND);
            hnIconVectorDrawable.setLayerColor(thirdLayerColor, LAYER_INDEX_THIRD);
        }
    }
}
