// Stand-in for the UI kit's check box (com.hihonor.uikit.hwcheckbox.widget.HwCheckBox), which the tree holds under no name:
// a plain android.widget.CheckBox so the screens that use it lay out and run.
package com.hihonor.uikit.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's check box. */
public class HwCheckBox extends android.widget.CheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
