/*
 * Passes all three constructors straight to the base HwProgressBar and changes only
 * getHonorWidgetName, which reports this subclass's fully qualified name instead of the base
 * class's.
 */
package com.hihonor.uikit.tv.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * TV variant of the HwProgressBar widget
 */
public class HwProgressBar extends com.hihonor.uikit.hwprogressbar.widget.HwProgressBar {
    public HwProgressBar(@NonNull Context context) {
        super(context);
    }

    public HwProgressBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getHonorWidgetName() {
        // Uses this class literal, so the name differs from the one the base widget reports.
        return HwProgressBar.class.getName();
    }
}
