// Stand-in for the UI kit's radio button (com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton), which the tree holds under no name:
// a plain android.widget.RadioButton so the screens that use it lay out and run.
package com.hihonor.uikit.phone.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's radio button. */
public class HwRadioButton extends android.widget.RadioButton {
    public HwRadioButton(Context context) {
        super(context);
    }

    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
