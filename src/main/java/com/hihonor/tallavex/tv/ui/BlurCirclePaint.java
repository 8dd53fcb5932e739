/*
 * Builds a white, anti-aliased stroke paint with a solid blur mask so that circles drawn with it
 * glow. The constructor prepares the host view for the blur, and getGlowWidth reports how far the
 * glow reaches, which is 1.4 times the blur radius.
 */
package com.hihonor.tallavex.tv.ui;

import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.hihonor.ouc.R;

import java.util.Objects;

/**
 * 设置光晕
 */
public class BlurCirclePaint extends Paint {
    /** 模糊半径与绘制宽度线的比例 */
    protected static final float blurScale = 1.4f;

    protected int glowWidth;

    public BlurCirclePaint(View view) {
        Objects.requireNonNull(view);
        // Blur mask filters are not applied under hardware acceleration, so the view has to draw
        // through a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 设置光晕的颜色
        setColor(Color.WHITE);
        Resources resources = view.getResources();
        // 设置光晕的模糊半径
        int glowWidthBase = resources.getDimensionPixelSize(R.dimen.blur_circle_width);
        setMaskFilter(new BlurMaskFilter(glowWidthBase, BlurMaskFilter.Blur.SOLID));
        // Example: a 10 px blur radius gives a glow width of 14 px, truncated to an int.
        glowWidth = (int) (glowWidthBase * blurScale);

        setStyle(Paint.Style.STROKE);
        setAntiAlias(true);
        setStrokeWidth(resources.getDimensionPixelSize(R.dimen.blur_circle_stroke_width));
    }

    public int getGlowWidth() {
        return glowWidth;
    }
}
