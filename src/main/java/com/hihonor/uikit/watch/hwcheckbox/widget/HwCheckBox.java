/*
 * Thin watch-package subclass of the shared check box: each constructor passes its arguments
 * directly to the matching base constructor and adds nothing else.
 */
package com.hihonor.uikit.watch.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * Support check box.
 *
 */
public class HwCheckBox extends com.hihonor.uikit.hwcheckbox.widget.HwCheckBox {
    public HwCheckBox(@NonNull Context context) {
        super(context);
    }

    public HwCheckBox(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCheckBox(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
