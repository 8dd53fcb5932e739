// Stand-in for the UI kit's button (com.hihonor.uikit.hwbutton.widget.HwButton), which the tree holds under no name:
// a text view styled as a button (the code hands it to text-view helpers), so the screens that use it lay out and run.
package com.hihonor.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's button. */
public class HwButton extends com.hihonor.uikit.hwtextview.widget.HwTextView {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean clickAnimationEnabled;

    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    /** Whether pressing the button plays the kit's press animation. */
    public void setClickAnimationEnabled(boolean enabled) {
        clickAnimationEnabled = enabled;
    }
}
