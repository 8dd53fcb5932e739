// Stand-in for the UI kit's card view (com.hihonor.uikit.phone.hwcardview.widget.HwCardView), which the tree holds under no name:
// a plain android.widget.FrameLayout so the screens that use it lay out and run.
package com.hihonor.uikit.phone.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's card view. */
public class HwCardView extends android.widget.FrameLayout {
    public HwCardView(Context context) {
        super(context);
    }

    public HwCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
