// Stand-in for the UI kit's column linear layout (com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout), which the tree holds under no name:
// a plain android.widget.LinearLayout so the screens that use it lay out and run.
package com.hihonor.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's column linear layout. */
public class HwColumnLinearLayout extends android.widget.LinearLayout {
    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
