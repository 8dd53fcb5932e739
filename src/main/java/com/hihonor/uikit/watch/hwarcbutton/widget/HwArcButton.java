/*
 * Thin watch-package subclass of the shared arc button: each constructor passes its arguments
 * straight to the matching base constructor, adding no state or behaviour.
 */
package com.hihonor.uikit.watch.hwarcbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * Support arc Button.
 *
 */
public class HwArcButton extends com.hihonor.uikit.hwarcbutton.widget.HwArcButton {
    public HwArcButton(@NonNull Context context) {
        super(context);
    }

    public HwArcButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwArcButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
