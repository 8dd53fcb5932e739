/*
 * Thin watch-package subclass of the shared progress bar: each constructor passes its arguments
 * directly to the matching base constructor, with no added state or behaviour.
 */
package com.hihonor.uikit.watch.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * Support progress bar.
 *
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
}
